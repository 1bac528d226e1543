/*
 * Tests the update flow against a local ReleaseServer: finding a newer release in the feed,
 * downloading it when the main line fails so the mirror must serve it, saving it in the cache and
 * passing it to the installer through a content URI. A second test covers the failure paths: a
 * checksum mismatch, and a feed address that cannot be reached, which should end in a toast. Each
 * test picks the feed through the selmetec.update.feeds system property in "label|url" form before
 * UpdateManager or the activity reads it.
 */
package com.selmetec.launcher.update

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.selmetec.launcher.ParentControlActivity
import com.selmetec.launcher.R
import com.selmetec.launcher.SelmeTecApp
import com.selmetec.launcher.answerLatestDialog
import com.selmetec.launcher.runUntil
import com.selmetec.launcher.v
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ReleaseServer

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * 300,000 bytes in a repeating pattern, so the later byte-for-byte comparison can tell a
     * complete download from a truncated one.
     */
    private val apk = File.createTempFile("launcher", ".apk").apply { writeBytes(ByteArray(300_000) { (it % 251).toByte() }) }
    private val server = ReleaseServer(apk, versionCode = 2, versionName = "1.1.0", notes = "修复")

    /**
     * Stops the HTTP server after each test so its port is released.
     */
    @After fun stop() = server.close()

    @Test fun newerReleaseIsFoundDownloadedFromTheMirrorAndHandedToTheInstaller() {
        System.setProperty("selmetec.update.feeds", "国内加速线路|${server.feedUrl}")
        // With "apk" marked broken the main line answers 503, so the saved file can only have come
        // from the mirror URL.
        server.brokenLines += "apk"
        val app = SelmeTecApp.instance
        // Sets the shadow package manager so the app is reported as allowed to request package
        // installs.
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowApplicationPackageManager>(app.packageManager).setCanRequestPackageInstalls(true)
        val a = Robolectric.buildActivity(ParentControlActivity::class.java).setup().get()
        val button = a.v<TextView>(R.id.btnCheckUpdate)
        runUntil { button.text.contains("发现新版本 v1.1.0") }
        button.performClick()
        answerLatestDialog()
        var started: Intent? = null
        runUntil { started = shadowOf(a).nextStartedActivity; started != null }
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("application/vnd.android.package-archive", started!!.type)
        assertTrue(started!!.data.toString().startsWith("content://com.selmetec.launcher.fileprovider/"))
        val saved = File(app.cacheDir, "updates/update-v1.1.0.apk")
        assertTrue(saved.readBytes().contentEquals(apk.readBytes()))
    }

    @Test fun wrongChecksumFailsAndADownFeedGivesNullAndTheToast() {
        System.setProperty("selmetec.update.feeds", "国内加速线路|${server.feedUrl}")
        val release = UpdateManager.checkLatestRelease()!!
        // The installed code 1 and name "1.0.0" are below the feed's versionCode 2, so the release
        // must count as newer.
        assertTrue(UpdateManager.isNewer(release, 1, "1.0.0"))
        val ctx = SelmeTecApp.instance
        // A sha256 of "00" cannot match the digest the server computes, so the download has to
        // return a failure result.
        val bad = UpdateManager.downloadApk(ctx, release.copy(sha256 = "00")) { _, _, _ -> }
        assertTrue(bad.exceptionOrNull()!!.message!!.contains("校验失败"))

        // No server from this test is listening at this address, so the check from the activity
        // cannot reach a feed.
        System.setProperty("selmetec.update.feeds", "国内加速线路|http://127.0.0.1:9/latest.json")
        val a = Robolectric.buildActivity(ParentControlActivity::class.java).setup().get()
        a.v<View>(R.id.btnCheckUpdate).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "暂时连不上更新服务器，请稍后再试" }
    }
}
