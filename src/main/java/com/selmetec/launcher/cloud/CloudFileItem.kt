/*
 * One file or folder entry from a cloud folder listing, with its size defaulting to zero.
 */
package com.selmetec.launcher.cloud

data class CloudFileItem(
    val id: String,
    val name: String,
    val isFolder: Boolean,
    val sizeBytes: Long = 0L
)
