/*
 * Builds the launcher's list of story albums, first from audio folders under a fixed
 * external-storage directory and then from albums a CloudStore reports as mounted. Local folders
 * are ordered by keyword priority and then by name, and their files are ordered by a numeric-aware
 * comparator. Each album's tracks carry stored durations and completion flags read from
 * StoryPrefs. One color counter runs across both passes, so cloud albums continue the palette
 * cycle where local ones stopped.
 */
package com.selmetec.launcher.data

import android.graphics.Color
import android.os.Environment
import com.selmetec.launcher.cloud.CloudStore
import com.selmetec.launcher.model.SourceType
import com.selmetec.launcher.model.StoryAlbum
import com.selmetec.launcher.model.StoryTrack
import java.io.File

object StoryRepository {

    /**
     * This is a getter, so the path is rebuilt from the current external storage directory on
     * every read.
     */
    val STORIES_ROOT: File
        get() = File(Environment.getExternalStorageDirectory(), "Music/Stories")
    /**
     * Extensions are lowercased before this check, so "Story.MP3" is accepted.
     */
    private val AUDIO_EXTS = setOf("mp3", "m4a", "wav", "ogg", "flac", "aac")

    /**
     * Each entry gives the cover background start, background end and icon tint for one album;
     * albums take entries in turn and wrap after the sixth.
     */
    private val PALETTE = listOf(
        Triple(Color.parseColor("#FFE4C8"), Color.parseColor("#FFD0A8"), Color.parseColor("#E67E22")),
        Triple(Color.parseColor("#FFDCE5"), Color.parseColor("#FFC2D4"), Color.parseColor("#E85D75")),
        Triple(Color.parseColor("#D8F3DC"), Color.parseColor("#B7E4C7"), Color.parseColor("#2D9A62")),
        Triple(Color.parseColor("#D6ECFF"), Color.parseColor("#B8DEFF"), Color.parseColor("#3B82F6")),
        Triple(Color.parseColor("#EDE0FF"), Color.parseColor("#D8C2FF"), Color.parseColor("#7C5CFA")),
        Triple(Color.parseColor("#FFF2B2"), Color.parseColor("#FFE580"), Color.parseColor("#D98A00")),
    )

    fun scanAlbums(prefs: StoryPrefs, cloudStore: CloudStore? = null): List<StoryAlbum> {
        val albums = mutableListOf<StoryAlbum>()
        var colorIdx = 0

        val root = STORIES_ROOT
        if (root.exists() && root.isDirectory) {
            // Dot-prefixed entries and plain files are skipped; if listFiles returns null, the
            // whole local pass adds nothing.
            root.listFiles { f -> f.isDirectory && !f.name.startsWith(".") }
                ?.sortedWith(compareBy({ sortPriority(it.name) }, { it.name }))
                ?.forEach { dir ->
                    val files = dir.listFiles { f ->
                        f.isFile && !f.name.startsWith(".") &&
                                f.extension.lowercase() in AUDIO_EXTS
                    }?.sortedWith(NaturalFileComparator) ?: emptyList()
                    // A folder without any matching audio file yields no album and does not
                    // advance the color counter.
                    if (files.isNotEmpty()) {
                        // Local tracks use the absolute path as id, filePath and prefs key;
                        // index is the position after natural sorting.
                        val tracks = files.mapIndexed { index, file ->
                            StoryTrack(
                                id = file.absolutePath,
                                title = cleanTrackTitle(file.nameWithoutExtension),
                                filePath = file.absolutePath,
                                albumName = dir.name,
                                albumPath = dir.absolutePath,
                                index = index,
                                durationMs = prefs.getTrackDuration(file.absolutePath),
                                sourceType = SourceType.LOCAL
                            )
                        }
                        val doneCount = tracks.count { prefs.isTrackCompleted(it.filePath) }
                        // Example: the seventh album added gets index 6 % 6 = 0, reusing the first
                        // palette entry.
                        val colors = PALETTE[colorIdx % PALETTE.size]
                        albums.add(
                            StoryAlbum(
                                name = dir.name,
                                dirPath = dir.absolutePath,
                                tracks = tracks,
                                emoji = pickEmoji(dir.name),
                                cardColorStart = colors.first,
                                cardColorEnd = colors.second,
                                accentColor = colors.third,
                                completedCount = doneCount,
                                sourceType = SourceType.LOCAL
                            )
                        )
                        colorIdx++
                    }
                }
        }

        // With no cloudStore, or a null result from it, only local albums are returned.
        cloudStore?.getMountedAlbums()?.forEach { mounted ->
            if (mounted.tracks.isEmpty()) return@forEach
            // This synthetic id is also stored as dirPath, and every track of the album points
            // back to it.
            val albumId = "cloud_album://${mounted.sourceId}/${mounted.remoteFolderId}"
            val tracks = mounted.tracks.mapIndexed { index, ct ->
                val fp = "cloud://${mounted.sourceId}/${ct.remoteFileId}"
                StoryTrack(
                    id = fp,
                    title = ct.title,
                    filePath = fp,
                    albumName = mounted.name,
                    albumPath = albumId,
                    index = index,
                    durationMs = prefs.getTrackDuration(fp),
                    sourceType = mounted.sourceType,
                    sourceId = mounted.sourceId,
                    remoteFileId = ct.remoteFileId
                )
            }
            val doneCount = tracks.count { prefs.isTrackCompleted(it.filePath) }
            val colors = PALETTE[colorIdx % PALETTE.size]
            albums.add(
                StoryAlbum(
                    name = mounted.name,
                    dirPath = albumId,
                    tracks = tracks,
                    emoji = pickEmoji(mounted.name),
                    cardColorStart = colors.first,
                    cardColorEnd = colors.second,
                    accentColor = colors.third,
                    completedCount = doneCount,
                    sourceType = mounted.sourceType,
                    sourceId = mounted.sourceId,
                    remoteFolderId = mounted.remoteFolderId
                )
            )
            colorIdx++
        }

        return albums
    }

    /**
     * Compares names run by run over digit and non-digit runs, so "2.mp3" sorts before "10.mp3",
     * which plain string order would reverse.
     */
    private object NaturalFileComparator : Comparator<File> {
        private val chunk = Regex("(\\d+|\\D+)")
        override fun compare(a: File, b: File): Int {
            val c1 = chunk.findAll(a.name).map { it.value }.toList()
            val c2 = chunk.findAll(b.name).map { it.value }.toList()
            for (i in 0 until minOf(c1.size, c2.size)) {
                // Digit runs too long for a Long give null here and fall back to string
                // comparison.
                val n1 = c1[i].toLongOrNull()
                val n2 = c2[i].toLongOrNull()
                val cmp = when {
                    // Runs compare numerically only when both are numbers; a digit run against a
                    // text run compares as strings.
                    n1 != null && n2 != null -> n1.compareTo(n2)
                    else -> c1[i].compareTo(c2[i])
                }
                if (cmp != 0) return cmp
            }
            // When all shared runs are equal, fewer runs sort first: "track1" has 2 runs and
            // precedes "track1a" with 3, while "01" and "1" compare as equal.
            return c1.size.compareTo(c2.size)
        }
    }

    /**
     * The first matching branch wins, and the listed keywords sort in the order shown. All other
     * names share priority 10 and fall back to name order.
     */
    private fun sortPriority(name: String) = when {
        name.contains("西游") -> 0
        name.contains("睡前") -> 1
        name.contains("童话") -> 2
        name.contains("儿歌") -> 3
        name.contains("成语") -> 4
        else -> 10
    }

    /**
     * The earliest matching branch decides, so a name containing several keywords gets that
     * branch's emoji; unmatched names get the book.
     */
    private fun pickEmoji(name: String) = when {
        name.contains("西游") -> "🐵"
        name.contains("睡前") || name.contains("晚安") -> "🌙"
        name.contains("童话") || name.contains("公主") -> "🏰"
        name.contains("儿歌") || name.contains("音乐") -> "🎵"
        name.contains("成语") || name.contains("古诗") || name.contains("国学") -> "📜"
        name.contains("恐龙") || name.contains("动物") -> "🦕"
        name.contains("科普") || name.contains("宇宙") -> "🚀"
        name.contains("英语") -> "🔤"
        else -> "📖"
    }

    // Collapses a repeated leading number, e.g. "01 01 Title" -> "01 Title".
    fun cleanTrackTitle(raw: String): String {
        val trimmed = raw.trim()
        // The backreference needs the second number to repeat the first character for character,
        // so "01 02 Title" and "01 1 Title" stay unchanged. Trailing spaces are replaced by one,
        // so "3 3Title" becomes "3 Title".
        val dupPrefix = Regex("""^(\d+)\s+\1\s*""")
        return if (dupPrefix.containsMatchIn(trimmed))
            dupPrefix.replaceFirst(trimmed, "$1 ")
        else trimmed
    }
}
