/*
 * Stand-in for the Quark and Baidu cloud drive servers, for runs and tests on this machine. One
 * HTTP server on 127.0.0.1 serves a local folder through the calls that QuarkClient and
 * BaiduPanClient make:
 *  - Quark (cookie): GET /1/clouddrive/file/sort (folder listing, paged), POST
 *    /1/clouddrive/file/download (download URL), and the file bytes at /dl/quark/<fid>.
 *  - Baidu: GET /api/list (web list, cookie), GET /rest/2.0/xpan/file?method=list and
 *    /rest/2.0/xpan/multimedia?method=filemetas (open API, access token), GET
 *    /rest/2.0/pcs/file?method=download (PCS download, cookie), and the dlink bytes at /dl/baidu.
 * A Quark fid is the path below the folder ("0" is the root); a Baidu fs_id is derived from the
 * path. Every call checks the cookie or token it is given. Point the clients at it with the system
 * properties selmetec.quark.host, selmetec.baidu.host and selmetec.baidu.pcs.host = base.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder

class DriveServer(
    private val root: File,
    private val quarkCookie: String,
    private val baiduCookie: String,
    private val baiduToken: String,
    port: Int = 0,
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            try { route(ex) } catch (e: Exception) { json(ex, 500, mapOf("message" to e.toString())) }
        }
        server.start()
    }

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        val q = query(ex)
        val cookie = ex.requestHeaders.getFirst("Cookie") ?: ""
        when {
            path == "/1/clouddrive/file/sort" -> {
                if (cookie != quarkCookie) return json(ex, 401, mapOf("status" to 401, "message" to "需要登录"))
                val dir = fileOf(q["pdir_fid"].let { if (it == null || it == "0") "" else it })
                    ?: return json(ex, 200, mapOf("status" to 404, "message" to "目录不存在"))
                val page = q["_page"]?.toInt() ?: 1
                val size = q["_size"]?.toInt() ?: 50
                val list = children(dir).drop((page - 1) * size).take(size).map {
                    mapOf("fid" to rel(it), "file_name" to it.name, "dir" to it.isDirectory,
                        "file_type" to if (it.isDirectory) 0 else 1, "size" to it.length())
                }
                json(ex, 200, mapOf("status" to 200, "data" to mapOf("list" to list)))
            }
            path == "/1/clouddrive/file/download" && ex.requestMethod == "POST" -> {
                if (cookie != quarkCookie) return json(ex, 401, mapOf("status" to 401, "message" to "需要登录"))
                val fids = JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8))
                    .asJsonObject.getAsJsonArray("fids").map { it.asString }
                val data = fids.mapNotNull { fid -> fileOf(fid)?.takeIf { it.isFile }?.let {
                    mapOf("fid" to fid, "download_url" to "$base/dl/quark/${enc(fid)}") } }
                json(ex, 200, mapOf("status" to 200, "data" to data))
            }
            path.startsWith("/dl/quark/") -> {
                if (cookie != quarkCookie) return bytes(ex, 403, null)
                bytes(ex, 200, fileOf(dec(path.removePrefix("/dl/quark/"))))
            }
            path == "/api/list" -> {
                if (cookie != baiduCookie) return json(ex, 200, mapOf("errno" to -6))
                baiduList(ex, q["dir"] ?: "/")
            }
            path == "/rest/2.0/xpan/file" && q["method"] == "list" -> {
                if (q["access_token"] != baiduToken) return json(ex, 200, mapOf("errno" to -6))
                baiduList(ex, q["dir"] ?: "/")
            }
            path == "/rest/2.0/xpan/multimedia" && q["method"] == "filemetas" -> {
                if (q["access_token"] != baiduToken) return json(ex, 200, mapOf("errno" to -6))
                val ids = (q["fsids"] ?: "[]").trim('[', ']').split(',').map { it.trim() }
                val list = root.walk().filter { it.isFile && fsId(it).toString() in ids }.map {
                    mapOf("fs_id" to fsId(it), "path" to "/" + rel(it), "dlink" to "$base/dl/baidu?path=${enc("/" + rel(it))}")
                }.toList()
                json(ex, 200, mapOf("errno" to 0, "list" to list))
            }
            path == "/dl/baidu" -> {
                if (q["access_token"] != baiduToken) return bytes(ex, 403, null)
                bytes(ex, 200, fileOf(q["path"] ?: ""))
            }
            path == "/rest/2.0/pcs/file" && q["method"] == "download" -> {
                if (cookie != baiduCookie) return bytes(ex, 403, null)
                bytes(ex, 200, fileOf(q["path"] ?: ""))
            }
            else -> bytes(ex, 404, null)
        }
    }

    private fun baiduList(ex: HttpExchange, dirPath: String) {
        val dir = fileOf(dirPath) ?: return json(ex, 200, mapOf("errno" to -9))
        val list = children(dir).map {
            mapOf("fs_id" to fsId(it), "path" to "/" + rel(it), "server_filename" to it.name,
                "isdir" to if (it.isDirectory) 1 else 0, "size" to it.length())
        }
        json(ex, 200, mapOf("errno" to 0, "list" to list))
    }

    private fun children(dir: File) = dir.listFiles()!!.sortedBy { it.name }
    private fun rel(f: File) = f.relativeTo(root).invariantSeparatorsPath
    private fun fsId(f: File) = rel(f).hashCode().toLong() and 0xffffffffL
    private fun fileOf(relPath: String): File? {
        val f = File(root, relPath.trim('/')).canonicalFile
        return if (f.exists() && f.path.startsWith(root.canonicalPath)) f else null
    }
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=')) }

    private fun json(ex: HttpExchange, code: Int, body: Any) {
        val b = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, b.size.toLong())
        ex.responseBody.use { it.write(b) }
    }

    /** Sends a file, honouring a "Range: bytes=N-" request; null or a folder gives 404. */
    private fun bytes(ex: HttpExchange, code: Int, file: File?) {
        if (code != 200 || file == null || !file.isFile) {
            ex.sendResponseHeaders(if (code == 200) 404 else code, -1); ex.close(); return
        }
        val all = file.readBytes()
        // Only the start offset of the Range header is read; for "bytes=N-M" the end bound is
        // ignored and everything from N to the end of the file is sent, whereas HTTP range
        // handling limits the reply to the requested end.
        val from = Regex("bytes=(\\d+)-").find(ex.requestHeaders.getFirst("Range") ?: "")?.groupValues?.get(1)?.toInt() ?: 0
        if (from > 0) ex.responseHeaders.add("Content-Range", "bytes $from-${all.size - 1}/${all.size}")
        ex.responseHeaders.add("Content-Type", "audio/wav")
        ex.sendResponseHeaders(if (from > 0) 206 else 200, (all.size - from).toLong())
        ex.responseBody.use { it.write(all, from, all.size - from) }
    }

    override fun close() = server.stop(0)

    companion object {
        /** Runs it by hand: DriveServer <folder> <quarkCookie> <baiduCookie> <baiduToken> [port] */
        @JvmStatic fun main(args: Array<String>) {
            val s = DriveServer(File(args[0]), args[1], args[2], args[3], args.getOrNull(4)?.toInt() ?: 8766)
            println("drive stub: ${s.base}")
        }
    }
}
