/*
 * A remote folder mounted from a cloud source, with cached tracks; CloudStore persists these.
 */
package com.selmetec.launcher.cloud

import com.selmetec.launcher.model.SourceType

data class MountedCloudAlbum(
    val id: String,
    val sourceId: String,
    val sourceType: SourceType,
    val name: String,
    val remoteFolderId: String,
    val tracks: List<CachedCloudTrack> = emptyList()
)
