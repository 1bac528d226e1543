/*
 * One playable track, linked to its album by name and path, with an optional remote source.
 */
package com.selmetec.launcher.model

data class StoryTrack(
    val id: String,
    val title: String,
    val filePath: String,
    val albumName: String,
    val albumPath: String,
    val index: Int,
    val durationMs: Long = 0,
    val sourceType: SourceType = SourceType.LOCAL,
    val sourceId: String = "",
    val remoteFileId: String = ""
)
