/*
 * Sends folder listings and stream resolution to a per-provider client chosen by the config's
 * source type. It also turns a listing into a naturally sorted list of audio tracks. The object
 * holds no mutable state: the extension set and the comparator regex are fixed.
 */
package com.selmetec.launcher.cloud

import com.selmetec.launcher.data.StoryRepository
import com.selmetec.launcher.model.SourceType

object CloudManager {
    private val AUDIO_EXTS = setOf("mp3", "m4a", "wav", "ogg", "flac", "aac")

    fun isAudioFile(fileName: String): Boolean {
        // The empty default covers names without a dot, so "readme" is rejected, while "Song.MP3"
        // lowercases to "mp3" and passes.
        val ext = fileName.substringAfterLast('.', "").lowercase()
        return ext.isNotEmpty() && AUDIO_EXTS.contains(ext)
    }

    fun listFolder(config: CloudSourceConfig, folderId: String): List<CloudFileItem> {
        return when (config.type) {
            // Quark gets only the cookie, while WebDAV and Baidu receive the whole config; LOCAL
            // lists nothing instead of failing.
            SourceType.QUARK -> QuarkClient.listFolder(config.cookie, folderId)
            SourceType.WEBDAV -> WebDavClient.listFolder(config, folderId)
            SourceType.BAIDU -> BaiduPanClient.listFolder(config, folderId)
            SourceType.ALIYUN -> throw Exception("阿里云盘需在开放平台申请 ClientID 后激活（也可先通过 WebDAV / OpenList 挂载）")
            SourceType.LOCAL -> emptyList()
        }
    }

    @Throws(Exception::class)
    fun resolveStream(config: CloudSourceConfig, remoteFileId: String): PlayableStream {
        // Unlike listFolder, both ALIYUN and LOCAL throw here.
        return when (config.type) {
            SourceType.QUARK -> QuarkClient.resolveDownloadUrl(config.cookie, remoteFileId)
            SourceType.WEBDAV -> WebDavClient.resolvePlayableStream(config, remoteFileId)
            SourceType.BAIDU -> BaiduPanClient.resolvePlayableStream(config, remoteFileId)
            SourceType.ALIYUN -> throw Exception("阿里云盘尚未配置开放平台授权")
            SourceType.LOCAL -> throw Exception("本地文件无需解析云端直链")
        }
    }

    /**
     * Titles drop only the last extension before cleaning, so "a.b.mp3" becomes "a.b".
     */
    fun extractAudioTracks(items: List<CloudFileItem>): List<CachedCloudTrack> {
        return items
            .filter { !it.isFolder && isAudioFile(it.name) }
            .sortedWith(NaturalNameComparator)
            .map { item ->
                CachedCloudTrack(
                    remoteFileId = item.id,
                    title = StoryRepository.cleanTrackTitle(item.name.substringBeforeLast('.')),
                    sizeBytes = item.sizeBytes
                )
            }
    }

    // Orders names by comparing digit runs numerically and other runs as text.
    private object NaturalNameComparator : Comparator<CloudFileItem> {
        private val chunkRegex = Regex("(\\d+|\\D+)")
        override fun compare(a: CloudFileItem, b: CloudFileItem): Int {
            val c1 = chunkRegex.findAll(a.name).map { it.value }.toList()
            val c2 = chunkRegex.findAll(b.name).map { it.value }.toList()
            // For example, "ep10.mp3" splits into ["ep","10",".mp","3"] and "ep2.mp3" into
            // ["ep","2",".mp","3"]; at index 1 the values 10 and 2 compare as numbers, so ep2
            // sorts first.
            for (i in 0 until minOf(c1.size, c2.size)) {
                val n1 = c1[i].toLongOrNull()
                val n2 = c2[i].toLongOrNull()
                // A digit run opposite text, or one too long for a Long, falls back to string
                // comparison; "01" and "1" compare equal.
                val cmp = if (n1 != null && n2 != null) n1.compareTo(n2) else c1[i].compareTo(c2[i])
                if (cmp != 0) return cmp
            }
            // When all shared chunks tie, the name with fewer chunks comes first.
            return c1.size.compareTo(c2.size)
        }
    }
}
