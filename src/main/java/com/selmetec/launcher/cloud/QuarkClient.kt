/*
 * Lists a cloud drive folder and turns a file id into a playable download address, sending a
 * caller-supplied cookie with each request. Both calls share one OkHttp client and send the same
 * cookie, referer and user-agent headers. Both block until the response arrives, so callers must
 * run them off the main thread. A failed HTTP call, an error status in the JSON or missing data is
 * raised as a plain Exception with a Chinese message.
 */
package com.selmetec.launcher.cloud

import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 夸克网盘 API 封装（Cookie 模式）
 */
object QuarkClient {
    /**
     * Both requests reuse this single client, with 15-second connect and 20-second read timeouts.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    const val QUARK_UA =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) quark-cloud-drive/2.5.20 Chrome/100.0.4896.160 Electron/18.3.5.4-b478491100 Safari/537.36 Channel/pckk_other_ch"

    const val QUARK_REFERER = "https://pan.quark.cn/"

    /** API host; the system property selmetec.quark.host points it elsewhere (tests, stubs/). */
    private val host: String get() = System.getProperty("selmetec.quark.host", "https://drive-pc.quark.cn")

    /**
     * Pages through the folder 100 entries at a time. It stops after page 5, on an empty page or
     * on a short page, so it returns at most 500 entries. For example, 230 entries take pages 1 to
     * 3, and page 3 holds 30 entries, which ends the loop.
     */
    fun listFolder(cookie: String, pdirFid: String = "0"): List<CloudFileItem> {
        // A blank id falls back to "0", the same value as the default parent.
        val fid = if (pdirFid.isBlank()) "0" else pdirFid
        val all = mutableListOf<CloudFileItem>()
        var page = 1
        var hasMore = true

        while (page <= 5 && hasMore) {
            val url = "$host/1/clouddrive/file/sort?" +
                "pr=ucpro&fr=pc&uc_param_str=&pdir_fid=$fid&_page=$page&_size=100&_fetch_total=1&_fetch_sub_dirs=0&_sort=file_type:asc,file_name:asc"

            val req = Request.Builder().url(url)
                .header("Cookie", cookie)
                .header("Referer", QUARK_REFERER)
                .header("User-Agent", QUARK_UA)
                .get().build()

            http.newCall(req).execute().use { resp ->
                val bodyStr = resp.body?.string() ?: throw Exception("夸克接口返回为空 (${resp.code})")
                if (!resp.isSuccessful) throw Exception("夸克请求失败 (${resp.code})，请重新登录夸克网盘")
                val json = JsonParser.parseString(bodyStr).asJsonObject
                // A missing status maps to -1, which fails the check below like any other status
                // that is not 200.
                val status = json.get("status")?.asInt ?: -1
                if (status != 200) {
                    throw Exception("夸克错误: ${json.get("message")?.asString ?: "登录已失效"}")
                }

                val data = json.getAsJsonObject("data")
                val list = data?.getAsJsonArray("list")
                if (list == null || list.size() == 0) {
                    hasMore = false
                } else {
                    for (el in list) {
                        val obj = el.asJsonObject
                        // Entries lacking an id or a name are skipped instead of failing the whole
                        // page.
                        val fileId = obj.get("fid")?.asString ?: continue
                        val fileName = obj.get("file_name")?.asString ?: continue
                        // An entry counts as a folder if its dir flag is true or its file_type is
                        // 0.
                        val isDir = obj.get("dir")?.asBoolean == true ||
                            obj.get("file_type")?.asInt == 0
                        val size = obj.get("size")?.asLong ?: 0L
                        all.add(CloudFileItem(fileId, fileName, isDir, size))
                    }
                    // A short page means there is nothing further to fetch
                    if (list.size() < 100) hasMore = false
                }
            }
            page++
        }
        return all
    }

    @Throws(Exception::class)
    fun resolveDownloadUrl(cookie: String, fid: String): PlayableStream {
        val url = "$host/1/clouddrive/file/download?pr=ucpro&fr=pc"
        val jsonBody = """{"fids":["$fid"]}"""
        val req = Request.Builder().url(url)
            .header("Cookie", cookie)
            .header("Referer", QUARK_REFERER)
            .header("User-Agent", QUARK_UA)
            .post(jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()

        http.newCall(req).execute().use { resp ->
            val bodyStr = resp.body?.string() ?: throw Exception("夸克直链获取失败")
            if (!resp.isSuccessful) throw Exception("获取播放地址失败 (${resp.code})")
            val json = JsonParser.parseString(bodyStr).asJsonObject
            
            val dataArr = json.getAsJsonArray("data")
            if (dataArr == null || dataArr.size() == 0) {
                val msg = json.get("message")?.asString ?: "无下载权限或 Cookie 失效"
                throw Exception("夸克直链错误: $msg")
            }
            // Only the first element of the data array is read. If it has no download_url, control
            // falls through to the final throw.
            val dUrl = dataArr.get(0).asJsonObject.get("download_url")?.asString
            if (dUrl != null) {
                // The returned stream carries the same cookie, referer and user-agent, so the
                // player's request for the download address is sent with the same headers as the
                // API call. The cache key is derived from the fid, so the same file always maps to
                // the same key.
                return PlayableStream(
                    url = dUrl,
                    headers = mapOf(
                        "Cookie" to cookie,
                        "Referer" to QUARK_REFERER,
                        "User-Agent" to QUARK_UA
                    ),
                    cacheKey = "quark_$fid"
                )
            }
            throw Exception("夸克未返回播放地址")
        }
    }
}
