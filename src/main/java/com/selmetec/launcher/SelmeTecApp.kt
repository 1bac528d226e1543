/*
 * Holds the process-wide objects: onCreate sets instance, then creates prefs and cloudStore, while
 * the audio disk cache is built only on first access. Reading instance, prefs or cloudStore before
 * onCreate throws.
 */
package com.selmetec.launcher

import android.app.Application
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import com.selmetec.launcher.cloud.CloudStore
import com.selmetec.launcher.data.StoryPrefs
import java.io.File

/**
 * SelmeTecApp
 * ─────────────────────────────────────────────────────────────
 * 全局 Application 单例。负责管理：
 *   - 偏好设置与云端存储实例
 *   - ExoPlayer 磁盘音频缓存
 */
class SelmeTecApp : Application() {

    companion object {
        lateinit var instance: SelmeTecApp
            private set
    }

    lateinit var cloudStore: CloudStore
        private set

    lateinit var prefs: StoryPrefs
        private set

    /** 音频本地磁盘缓存实例（最大 512MB，LRU 淘汰） */
    val audioCache: SimpleCache by lazy {
        // The cacheDir on the right is still the Application property, since the local of the same
        // name only exists after this line.
        val cacheDir = File(cacheDir, "story_audio_cache")
        val evictor = LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024)
        SimpleCache(cacheDir, evictor, StandaloneDatabaseProvider(this))
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        prefs = StoryPrefs(this)
        cloudStore = CloudStore(this)
    }
}
