package com.selmetec.launcher.cloud

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.launcher.R
import com.selmetec.launcher.SelmeTecApp
import com.selmetec.launcher.answerLatestDialog
import com.selmetec.launcher.data.StoryRepository
import com.selmetec.launcher.laidOut
import com.selmetec.launcher.model.SourceType
import com.selmetec.launcher.runUntil
import com.selmetec.launcher.startPlaybackService
import com.selmetec.launcher.texts
import com.selmetec.launcher.v
import com.selmetec.launcher.writeWav
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.DriveServer

@RunWith(RobolectricTestRunner::class)
class CloudTest {
    private val folder = File.createTempFile("drive", "").apply { delete(); mkdirs() }.also {
        writeWav(File(it, "故事/第2集.wav"), 600_000); writeWav(File(it, "故事/第1集.wav")); File(it, "故事/封面.txt").writeText("x")
        File(it, "故事/番外").mkdirs()
    }
    private val store get() = SelmeTecApp.instance.cloudStore
    private val closers = mutableListOf<() -> Unit>()
    @After fun stop() = closers.forEach { it() }

    private fun browse(sourceId: String, vararg openRows: Int): CloudBrowserActivity {
        val b = Robolectric.buildActivity(CloudBrowserActivity::class.java,
            Intent().putExtra("source_id", sourceId)).setup().get()
        val rv = b.v<RecyclerView>(R.id.rvCloudFiles)
        val status = b.v<View>(R.id.tvBrowserStatus)
        for (row in openRows) {
            runUntil { rv.visibility == View.VISIBLE || status.visibility == View.VISIBLE }
            rv.visibility = View.GONE
            rv.laidOut().getChildAt(row).performClick()
        }
        runUntil { rv.visibility == View.VISIBLE || status.visibility == View.VISIBLE }
        return b
    }

    private fun drive() = DriveServer(folder, "__pus=ok", "BDUSS=ok", "tok").also { s ->
        closers += { s.close() }
        listOf("selmetec.quark.host", "selmetec.baidu.host", "selmetec.baidu.pcs.host").forEach { System.setProperty(it, s.base) }
    }

    @Test fun webDavAddBrowseMountShowsAlbumOnHomeAndWrongPasswordFails() {
        val port = ServerSocket(0).use { it.localPort }
        val rclone = ProcessBuilder("rclone", "serve", "webdav", folder.path, "--addr", "127.0.0.1:$port",
            "--user", "u", "--pass", "p").redirectErrorStream(true).redirectOutput(File(folder.parent, "rclone.log")).start()
        closers += { rclone.destroy() }
        runUntil { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
        val sources = Robolectric.buildActivity(CloudSourcesActivity::class.java).setup().get()
        sources.v<View>(R.id.btnAddWebDav).performClick()
        answerLatestDialog("家里NAS", "ftp://x")
        assertEquals("请输入 http:// 或 https:// 开头的有效地址", ShadowToast.getTextOfLatestToast())
        sources.v<View>(R.id.btnAddWebDav).performClick()
        answerLatestDialog("家里NAS", "http://127.0.0.1:$port/", "u", "p")
        val id = shadowOf(sources).nextStartedActivity.getStringExtra("source_id")!!

        val b = browse(id, 0)
        assertEquals("根目录 / 故事", b.v<TextView>(R.id.tvBrowserPath).text)
        b.v<View>(R.id.btnMountCurrentFolder).performClick()
        answerLatestDialog()
        val album = StoryRepository.scanAlbums(SelmeTecApp.instance.prefs, store).single()
        assertEquals(listOf("第1集", "第2集"), album.tracks.map { it.title })
        assertEquals(SourceType.WEBDAV, album.sourceType)
        b.v<RecyclerView>(R.id.rvCloudFiles).laidOut().getChildAt(0).performClick()
        b.v<View>(R.id.btnMountCurrentFolder).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前文件夹内没有可播放"))
        b.v<View>(R.id.btnBrowserBack).performClick()
        b.v<View>(R.id.btnBrowserBack).performClick()
        runUntil { b.v<TextView>(R.id.tvBrowserPath).text == "根目录" }

        store.saveSource(store.getSourceById(id)!!.copy(id = "bad", password = "wrong"))
        val failed = browse("bad")
        assertEquals("加载失败：WebDAV 请求失败 (401)，请检查地址和账号密码", failed.v<TextView>(R.id.tvBrowserStatus).text)
    }

    @Test fun quarkManualCookieBrowseMountAndATrackStreams() {
        drive()
        val login = Robolectric.buildActivity(QuarkLoginActivity::class.java).setup().get()
        login.v<View>(R.id.btnManualCookie).performClick()
        answerLatestDialog("__pus=ok")
        var next: Intent? = null
        runUntil { next = shadowOf(login).nextStartedActivity; next != null }
        val b = browse(next!!.getStringExtra("source_id")!!, 0)
        b.v<View>(R.id.btnMountCurrentFolder).performClick()
        answerLatestDialog()
        val album = StoryRepository.scanAlbums(SelmeTecApp.instance.prefs, store).single()
        assertEquals(SourceType.QUARK, album.sourceType)
        val svc = startPlaybackService()
        svc.playPlaylist(album.tracks, 1)
        svc.pausePlayback()
        repeat(50) { Thread.sleep(40); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        assertFalse(svc.isPlaying)
        svc.togglePlayPause()
        runUntil { svc.isPlaying }
        assertEquals(600_000L, svc.durationMs)
    }

    @Test fun webDavListingWithoutDisplayNamesTakesNamesFromPaths() {
        val dav = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        dav.createContext("/") { ex ->
            fun entry(href: String, prop: String) = "<d:response><d:href>$href</d:href><d:propstat><d:prop>$prop</d:prop></d:propstat></d:response>"
            val dir = "<d:resourcetype><d:collection/></d:resourcetype>"
            val body = ("<?xml version=\"1.0\"?><d:multistatus xmlns:d=\"DAV:\">" + entry("/dav/stories", dir) +
                entry("/dav/stories/bears/", dir) + entry("/dav/stories/1.mp3", "<d:getcontentlength>5</d:getcontentlength>") +
                "</d:multistatus>").toByteArray()
            ex.sendResponseHeaders(207, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        dav.start()
        closers += { dav.stop(0) }
        val cfg = CloudSourceConfig("d", SourceType.WEBDAV, "NAS", baseUrl = "http://127.0.0.1:${dav.address.port}/dav/")
        val items = CloudManager.listFolder(cfg, "http://127.0.0.1:${dav.address.port}/dav/stories/")
        assertEquals(listOf("bears" to true, "1.mp3" to false), items.map { it.name to it.isFolder })
    }

    @Test fun baiduCookieAndTokenRoutesListAndResolve() {
        drive()
        val http = OkHttpClient()
        for (cfg in listOf(CloudSourceConfig("c", SourceType.BAIDU, "百度", cookie = "BDUSS=ok"),
                CloudSourceConfig("t", SourceType.BAIDU, "百度", accessToken = "tok"))) {
            val dir = CloudManager.listFolder(cfg, "/").single()
            assertEquals("故事", dir.name)
            val file = CloudManager.listFolder(cfg, dir.id).first { it.name == "第1集.wav" }
            val stream = CloudManager.resolveStream(cfg, file.id)
            val req = Request.Builder().url(stream.url).apply { stream.headers.forEach { (k, v) -> header(k, v) } }.build()
            val body = http.newCall(req).execute().use { it.body!!.bytes() }
            assertTrue(body.contentEquals(File(folder, "故事/第1集.wav").readBytes()))
        }
        val expired = runCatching { CloudManager.listFolder(CloudSourceConfig("x", SourceType.BAIDU, "百度", cookie = "BDUSS=old"), "/") }
        assertEquals("百度网盘登录已过期（errno=-6），请重新登录", expired.exceptionOrNull()!!.message)
    }

    @Test fun loginsSaveTheCookieTheWebViewHoldsOrAPastedTokenAndRefuseAWrongOne() {
        drive()
        android.webkit.CookieManager.getInstance().setCookie("https://pan.baidu.com", "BDUSS=ok")
        android.webkit.CookieManager.getInstance().setCookie("https://pan.quark.cn", "__pus=ok")
        val baidu = Robolectric.buildActivity(BaiduLoginActivity::class.java).setup().get()
        baidu.v<View>(R.id.btnBaiduExtract).performClick()
        runUntil { shadowOf(baidu).nextStartedActivity != null }
        assertEquals("BDUSS=ok", store.getSources().single().cookie)
        val again = Robolectric.buildActivity(BaiduLoginActivity::class.java).setup().get()
        again.v<View>(R.id.btnBaiduManual).performClick()
        answerLatestDialog("", "wrong")
        runUntil { again.v<TextView>(R.id.tvBaiduHint).text == "❌ 验证失败：百度 OpenAPI 错误 (errno=-6)" }
        val quark = Robolectric.buildActivity(QuarkLoginActivity::class.java).setup().get()
        quark.v<View>(R.id.btnExtractCookie).performClick()
        runUntil { shadowOf(quark).nextStartedActivity != null }
        assertEquals(listOf("BDUSS=ok", "__pus=ok"), store.getSources().map { it.cookie })
    }

    @Test fun sourcesScreenDeletesASourceWithItsMountsAndRemovesAMount() {
        store.saveSource(CloudSourceConfig("s1", SourceType.QUARK, "夸克", cookie = "c"))
        store.saveSource(CloudSourceConfig("s2", SourceType.WEBDAV, "NAS", baseUrl = "http://h/"))
        store.saveMountedAlbum(MountedCloudAlbum("m1", "s1", SourceType.QUARK, "甲", "f1"))
        store.saveMountedAlbum(MountedCloudAlbum("m2", "s2", SourceType.WEBDAV, "乙", "f2"))
        val a = Robolectric.buildActivity(CloudSourcesActivity::class.java).setup().get()
        val list = a.v<LinearLayout>(R.id.containerSources)
        (list.getChildAt(0) as LinearLayout).getChildAt(1).performClick()
        answerLatestDialog()
        assertEquals(listOf("s2"), store.getSources().map { it.id })
        assertEquals(listOf("m2"), store.getMountedAlbums().map { it.id })
        val mounts = a.v<LinearLayout>(R.id.containerMountedAlbums)
        (mounts.getChildAt(0) as LinearLayout).getChildAt(1).performClick()
        assertTrue(store.getMountedAlbums().isEmpty())
        assertTrue(mounts.texts().single().startsWith("暂未挂载"))

        a.v<View>(R.id.btnAddAliyun).performClick()
        answerLatestDialog("", "secret")
        assertEquals("请输入 App Key", ShadowToast.getTextOfLatestToast().replace(Regex("请输入 .*"), "请输入 App Key"))
        assertEquals(1, store.getSources().size)
    }
}
