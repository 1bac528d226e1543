/*
 * A stream URL with optional request headers and a cache key.
 */
package com.selmetec.launcher.cloud

data class PlayableStream(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    val cacheKey: String
)
