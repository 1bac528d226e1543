/*
 * Lists Baidu Pan folders and turns a listed file into a playable URL with the request headers it
 * needs. Both public entry points, listFolder and resolvePlayableStream, use the token-based xpan
 * API when the config's accessToken is non-blank, and otherwise fall back to cookie-based web
 * endpoints. Listing encodes files as "fs_id|path" and folders as the bare path, and stream
 * resolution splits that id apart again, so the two must agree on the format. Every network
 * request goes through one shared OkHttpClient with execute(), so it blocks the calling thread.
 */
package com.selmetec.launcher.cloud

import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 百度网盘客户端
 *
 * 使用两种方式：
 * 1. OpenAPI（accessToken）：用于列目录 + 获取 dlink
 * 2. Web（cookie）：列目录走 pan.baidu.com/api/list，播放用 d.pcs.baidu.com/rest/2.0/pcs/file 下载
 *
 * 有 accessToken 时优先走 OpenAPI，否则使用 cookie。
 *
 * remoteFileId 格式：
 *   - 文件： "fs_id|/full/path/to/file"
 *   - 文件夹： "/full/path/to/folder"
 */
object BaiduPanClient {

    private const val PCS_UA = "netdisk;P2SP;3.0.0.8;netdisk;11.12.3;PC;PC-Windows"
    private const val WEB_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
    private const val OPEN_UA = "pan.baidu.com"

    /** Hosts; the system properties selmetec.baidu.host and selmetec.baidu.pcs.host point them elsewhere. */
    private val panHost: String get() = System.getProperty("selmetec.baidu.host", "https://pan.baidu.com")
    private val pcsHost: String get() = System.getProperty("selmetec.baidu.pcs.host", "https://d.pcs.baidu.com")

    /**
     * Shared by every listing and dlink request; redirects are followed, and connections time out
     * after 15 seconds and reads after 20.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    // ─── 列目录 ──────────────────────────────────────────────────────────────

    /**
     * 列举指定目录下的所有文件和文件夹。
     *
     * 策略：
     *   1. 优先使用 accessToken（OpenAPI）
     *   2. 若 accessToken 为空，走 Web 端 pan.baidu.com/api/list（cookie 鉴权）
     *   3. cookie 也为空则抛出异常
     */
    fun listFolder(config: CloudSourceConfig, dirPath: String = "/"): List<CloudFileItem> {
        // A blank path falls back to the root, so "" or "  " lists "/".
        val dir = dirPath.ifBlank { "/" }
        return when {
            // A non-blank token wins even when a cookie is also set; the cookie branch throws if
            // the cookie is blank as well.
            config.accessToken.isNotBlank() -> listFolderOpenApi(config.accessToken, dir)
            else -> listFolderWeb(config.cookie, dir)
        }
    }

    /**
     * Web 端列目录（Cookie 鉴权，走 pan.baidu.com/api/list）。
     * 适合仅有浏览器 Cookie、没有 OAuth accessToken 的场景。
     */
    private fun listFolderWeb(cookie: String, dir: String): List<CloudFileItem> {
        if (cookie.isBlank()) throw Exception("百度网盘未登录，请重新登录")
        // URLEncoder form-encodes the whole path, so "/My Music" is sent as %2FMy+Music.
        val encoded = java.net.URLEncoder.encode(dir, "UTF-8")
        // Only page 1 with num=200 is requested, so a listing holds at most 200 entries.
        val url = "$panHost/api/list?dir=$encoded&order=name&desc=0&num=200&page=1&web=1&showempty=0"
        val req = Request.Builder()
            .url(url)
            .header("Cookie", cookie)
            .header("Referer", "https://pan.baidu.com/disk/main")
            .header("User-Agent", WEB_UA)
            .get()
            .build()
        // use closes the response whether parsing succeeds or throws.
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: throw Exception("百度网盘返回为空 (${resp.code})")
            if (!resp.isSuccessful) throw Exception("百度网盘请求失败 (${resp.code})")
            val json = JsonParser.parseString(body).asJsonObject
            // A missing errno counts as -1 and falls into the generic error message.
            val errno = json["errno"]?.asInt ?: -1
            if (errno != 0) {
                val msg = when (errno) {
                    -6 -> "百度网盘登录已过期（errno=-6），请重新登录"
                    -9 -> "目录不存在（errno=-9）"
                    else -> "百度网盘错误（errno=$errno）"
                }
                throw Exception(msg)
            }
            // A response with no list field is treated as an empty folder, not an error.
            val arr = json.getAsJsonArray("list") ?: return emptyList()
            // Folders come first because false sorts before true on !isFolder, then names follow
            // in case-sensitive String order.
            return arr.mapNotNull { el ->
                val obj = el.asJsonObject
                // Entries without fs_id or path are dropped, since neither id form can be built
                // without them.
                val fsId = obj["fs_id"]?.asString ?: return@mapNotNull null
                val path  = obj["path"]?.asString ?: return@mapNotNull null
                val name  = obj["server_filename"]?.asString ?: path.substringAfterLast('/')
                val isDir = (obj["isdir"]?.asInt ?: 0) == 1
                val size  = obj["size"]?.asLong ?: 0L
                // Folders keep the bare path so it can be passed back to listFolder as dirPath;
                // files become e.g. "42|/music/a.mp3".
                CloudFileItem(
                    id           = if (isDir) path else "$fsId|$path",
                    name         = name,
                    isFolder     = isDir,
                    sizeBytes    = size
                )
            }.sortedWith(compareBy({ !it.isFolder }, { it.name }))
        }
    }

    // ─── 获取播放直链 ────────────────────────────────────────────────────────

    /**
     * 根据 remoteFileId 解析出可播放的直链。
     *
     * 策略：
     *   1. 优先用 OpenAPI（需 accessToken）：multimedia filemetas dlink
     *   2. 否则用 Web PCS（需 cookie）：GET d.pcs.baidu.com/rest/2.0/pcs/file?method=download，
     *      带上 PCS UA 和 Cookie。
     */
    @Throws(Exception::class)
    fun resolvePlayableStream(config: CloudSourceConfig, remoteFileId: String): PlayableStream {
        // sep > 0 needs a non-empty part before the bar: "42|/a.mp3" gives fsId 42 and path
        // /a.mp3, while a folder path is taken whole as fsId with an empty path.
        val sep      = remoteFileId.indexOf('|')
        val fsId     = if (sep > 0) remoteFileId.substring(0, sep) else remoteFileId
        val fullPath = if (sep > 0) remoteFileId.substring(sep + 1) else ""

        // Uses the same credential order as listFolder.
        return if (config.accessToken.isNotBlank()) {
            resolveOpenApiStream(config.accessToken, fsId)
        } else {
            resolveWebPcsStream(config.cookie, fsId, fullPath)
        }
    }

    /**
     * Web PCS 直链：https://d.pcs.baidu.com/rest/2.0/pcs/file
     * method=download&app_id=<app_id>&path=<url-encoded-full-path>
     */
    @Throws(Exception::class)
    private fun resolveWebPcsStream(cookie: String, fsId: String, fullPath: String): PlayableStream {
        // An id with no path part, such as a folder path, cannot be resolved on the cookie route.
        if (fullPath.isBlank()) throw Exception("缺少百度网盘文件路径")
        val encodedPath = java.net.URLEncoder.encode(fullPath, "UTF-8")
        // No request is made here; the player must send the headers below for the cookie to
        // authenticate the download.
        val pcsUrl = "$pcsHost/rest/2.0/pcs/file" +
                "?method=download" +
                "&app_id=YOUR_APP_ID" +
                "&path=$encodedPath"
        // cacheKey is "baidu_" plus fs_id on both routes, so a file keeps the same key whichever
        // credentials resolve it.
        return PlayableStream(
            url     = pcsUrl,
            headers = mapOf(
                "Cookie"     to cookie,
                "User-Agent" to PCS_UA,
                "Referer"    to "https://pan.baidu.com/"
            ),
            cacheKey = "baidu_${fsId}"
        )
    }

    // ─── OpenAPI 实现 ────────────────────────────────────────────────────────

    private fun listFolderOpenApi(accessToken: String, dir: String): List<CloudFileItem> {
        val encoded = java.net.URLEncoder.encode(dir, "UTF-8")
        // The token travels in the query string, and limit=200 caps the listing as on the web
        // route.
        val url = "$panHost/rest/2.0/xpan/file" +
                "?method=list&dir=$encoded&order=name&limit=200&access_token=$accessToken"
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", OPEN_UA)
            .get()
            .build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: throw Exception("百度 OpenAPI 返回为空")
            val json = JsonParser.parseString(body).asJsonObject
            val errno = json["errno"]?.asInt ?: -1
            // The HTTP status is not checked on this route; the result rests on errno alone.
            if (errno != 0) throw Exception("百度 OpenAPI 错误 (errno=$errno)")
            val arr = json.getAsJsonArray("list") ?: return emptyList()
            // Maps and sorts entries the same way as listFolderWeb, so both routes yield the same
            // id formats.
            return arr.mapNotNull { el ->
                val obj = el.asJsonObject
                val fsId = obj["fs_id"]?.asString ?: return@mapNotNull null
                val path  = obj["path"]?.asString ?: return@mapNotNull null
                val name  = obj["server_filename"]?.asString ?: path.substringAfterLast('/')
                val isDir = (obj["isdir"]?.asInt ?: 0) == 1
                val size  = obj["size"]?.asLong ?: 0L
                CloudFileItem(
                    id           = if (isDir) path else "$fsId|$path",
                    name         = name,
                    isFolder     = isDir,
                    sizeBytes    = size
                )
            }.sortedWith(compareBy({ !it.isFolder }, { it.name }))
        }
    }

    /**
     * Asks filemetas for one file's download link, with fsids sent as a one-element bracketed
     * list, e.g. fsids=[42].
     */
    @Throws(Exception::class)
    private fun resolveOpenApiStream(accessToken: String, fsId: String): PlayableStream {
        val url = "$panHost/rest/2.0/xpan/multimedia" +
                "?method=filemetas&fsids=[$fsId]&dlink=1&access_token=$accessToken"
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", OPEN_UA)
            .get()
            .build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: throw Exception("获取百度直链失败")
            val json = JsonParser.parseString(body).asJsonObject
            val arr  = json.getAsJsonArray("list")
            // An absent or empty list is an error.
            if (arr == null || arr.size() == 0) throw Exception("百度 OpenAPI 未返回 dlink")
            // Only the first entry is read, matching the single fs_id requested.
            val dlink = arr[0].asJsonObject["dlink"]?.asString ?: throw Exception("百度 OpenAPI dlink 为空")
            // The token is appended with &, so the returned dlink must already carry a query
            // string.
            return PlayableStream(
                url      = "$dlink&access_token=$accessToken",
                headers  = mapOf("User-Agent" to OPEN_UA),
                cacheKey = "baidu_${fsId}"
            )
        }
    }
}
