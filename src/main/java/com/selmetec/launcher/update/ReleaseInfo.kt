/*
 * Read-only record of one release's version, download URLs, checksum, notes and source label.
 */
package com.selmetec.launcher.update

data class ReleaseInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val notes: String,
    val mirrorUrls: List<String>,
    val sourceLabel: String,
)
