/*
 * Holds a cloud track's remote id, title and size, which defaults to zero.
 */
package com.selmetec.launcher.cloud

data class CachedCloudTrack(
    val remoteFileId: String,
    val title: String,
    val sizeBytes: Long = 0L
)
