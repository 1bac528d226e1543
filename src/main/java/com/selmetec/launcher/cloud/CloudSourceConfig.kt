/*
 * Holds one source's type and credentials. Fields a provider does not use stay as empty strings,
 * and CloudManager picks the client from type.
 */
package com.selmetec.launcher.cloud

import com.selmetec.launcher.model.SourceType

data class CloudSourceConfig(
    val id: String,
    val type: SourceType,
    val name: String,
    val cookie: String = "",           // Quark
    val baseUrl: String = "",
    val username: String = "",
    val password: String = "",
    val clientId: String = "",         // AliYun OpenPlatform
    val clientSecret: String = "",
    val accessToken: String = "",
    val refreshToken: String = ""
)
