/*
 * Immutable album record holding its tracks, card colors, listening progress and optional remote
 * source.
 */
package com.selmetec.launcher.model

/**
 * The defaults describe a local album with no source ID and no remote folder ID.
 */
data class StoryAlbum(
    val name: String,
    val dirPath: String,
    val tracks: List<StoryTrack>,
    val emoji: String,
    val cardColorStart: Int,
    val cardColorEnd: Int,
    val accentColor: Int,
    val completedCount: Int = 0,  // 已听完集数
    val sourceType: SourceType = SourceType.LOCAL,
    val sourceId: String = "",
    val remoteFolderId: String = ""  // 远程文件夹 ID
)
