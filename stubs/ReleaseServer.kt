/*
 * Stand-in for the launcher's release server (the update feed and its APK download lines), for
 * runs and tests on this machine. It serves, on 127.0.0.1, a folder's APK file and a JSON feed
 * that describes it: GET /latest.json gives versionCode, versionName, notes, apkUrl, mirrorUrls
 * and the file's real SHA-256; GET /apk/<name> and /mirror/<name> give the bytes. Point
 * UpdateManager at it with the system property selmetec.update.feeds = "label|<feedUrl>".
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest

class ReleaseServer(
    private val apk: File,
    private val versionCode: Int,
    private val versionName: String,
    private val notes: String = "",
    port: Int = 0,
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}"
    val feedUrl: String get() = "$base/latest.json"
    /** Names of lines that answer 503 instead of the file, e.g. "apk" to force the mirror. */
    val brokenLines = mutableSetOf<String>()

    init {
        server.createContext("/latest.json") { ex ->
            val sha = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
            val json = """{"versionCode":$versionCode,"versionName":"$versionName","notes":"${notes.replace("\"", "\\\"")}",""" +
                """"apkUrl":"$base/apk/${apk.name}","mirrorUrls":["$base/mirror/${apk.name}"],"sha256":"$sha"}"""
            send(ex, 200, json.toByteArray(), "application/json")
        }
        for (line in listOf("apk", "mirror")) server.createContext("/$line/") { ex ->
            val name = ex.requestURI.path.substringAfterLast('/')
            if (line in brokenLines || name != apk.name) send(ex, if (line in brokenLines) 503 else 404, ByteArray(0), "text/plain")
            else send(ex, 200, apk.readBytes(), "application/vnd.android.package-archive")
        }
        server.start()
    }

    private fun send(ex: com.sun.net.httpserver.HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)

    companion object {
        /** Runs it by hand: ReleaseServer <apk> <versionCode> <versionName> [port] */
        @JvmStatic fun main(args: Array<String>) {
            val s = ReleaseServer(File(args[0]), args[1].toInt(), args[2], port = args.getOrNull(3)?.toInt() ?: 8765)
            println("feed: ${s.feedUrl}")
        }
    }
}
