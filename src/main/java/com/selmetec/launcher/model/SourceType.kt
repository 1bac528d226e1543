/*
 * Data source kinds, each with a display name and badge emoji.
 */
package com.selmetec.launcher.model

/** 数据源类型 */
enum class SourceType(val displayName: String, val badge: String) {
    LOCAL("本地存储", "📱"),
    QUARK("夸克网盘", "☁️"),
    WEBDAV("WebDAV", "🌐"),
    BAIDU("百度网盘", "☁️"),
    ALIYUN("阿里云盘", "☁️")
}
