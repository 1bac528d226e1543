package com.selmetec.launcher.cloud

import java.io.StringReader
import java.net.URI
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object WebDavClient {
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    private const val PROPFIND_BODY =
        """<?xml version="1.0" encoding="utf-8"?>
<d:propfind xmlns:d="DAV:">
  <d:prop>
    <d:displayname/>
    <d:getcontentlength/>
    <d:resourcetype/>
  </d:prop>
</d:propfind>"""

    fun listFolder(config: CloudSourceConfig, folderUrl: String): List<CloudFileItem> {
        val url = ensureTrailingSlash(folderUrl.ifBlank { config.baseUrl })
        val request = Request.Builder()
            .url(url)
            .header("Depth", "1")
            .method("PROPFIND", PROPFIND_BODY.toRequestBody("application/xml; charset=utf-8".toMediaType()))
            .apply { authHeader(config)?.let { header("Authorization", it) } }
            .build()

        http.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (resp.code !in 200..299) {
                throw Exception("WebDAV 请求失败 (${resp.code})，请检查地址和账号密码")
            }
            return parsePropfindXml(url, body)
        }
    }

    fun resolvePlayableStream(config: CloudSourceConfig, fileUrl: String): PlayableStream {
        val headers = mutableMapOf<String, String>()
        authHeader(config)?.let { headers["Authorization"] = it }
        return PlayableStream(
            url = fileUrl,
            headers = headers,
            cacheKey = "${fileUrl.hashCode()}"
        )
    }

    private fun authHeader(config: CloudSourceConfig): String? {
        if (config.username.isBlank() && config.password.isBlank()) return null
        return Credentials.basic(config.username, config.password)
    }

    private fun ensureTrailingSlash(url: String): String = if (url.endsWith("/")) url else "$url/"

    /** 解析 PROPFIND 的 Multi-Status XML,提取 response 列表 */
    private fun parsePropfindXml(requestUrl: String, xml: String): List<CloudFileItem> {
        val items = mutableListOf<CloudFileItem>()
        val baseUri = URI(requestUrl)
        // 用解码后的路径做比较(href 里的路径可能是百分比编码)
        val reqPathNorm = decodePath(baseUri.rawPath).trimEnd('/')

        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var inResponse = false
        var href = ""
        var displayName = ""
        var isCollection = false
        var contentLength = 0L
        var currentTag = ""

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    currentTag = parser.name.lowercase(Locale.ROOT)
                    when (currentTag) {
                        "response" -> {
                            inResponse = true
                            href = ""; displayName = ""; isCollection = false; contentLength = 0L
                        }
                        "collection" -> if (inResponse) isCollection = true
                    }
                }
                XmlPullParser.TEXT -> if (inResponse) {
                    val txt = (parser.text ?: "").trim()
                    if (txt.isNotEmpty()) {
                        when (currentTag) {
                            "href" -> href += txt
                            "displayname" -> displayName += txt
                            "getcontentlength" -> contentLength = txt.toLongOrNull() ?: 0L
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name.lowercase(Locale.ROOT) == "response" && inResponse) {
                        inResponse = false
                        if (href.isNotBlank()) {
                            val fullUrl = try { baseUri.resolve(href).toString() } catch (_: Exception) { href }
                            val hrefPath = try {
                                decodePath(URI(fullUrl).rawPath).trimEnd('/')
                            } catch (_: Exception) {
                                href.trimEnd('/')
                            }
                            // 跳过当前请求的目录本身
                            if (hrefPath == reqPathNorm) {
                                // skip
                            } else {
                                val name = displayName.ifBlank {
                                    hrefPath.substringAfterLast('/')
                                }
                                if (name.isNotBlank()) {
                                    val folder = isCollection || href.endsWith("/")
                                    items.add(CloudFileItem(fullUrl, name, folder, contentLength))
                                }
                            }
                        }
                    }
                    currentTag = ""
                }
            }
            event = parser.next()
        }
        return items.sortedWith(compareBy({ !it.isFolder }, { it.name }))
    }

    private fun decodePath(raw: String?): String {
        if (raw.isNullOrEmpty()) return ""
        return try { URLDecoder.decode(raw, "UTF-8") } catch (_: Exception) { raw }
    }
}
