package com.selmetec.launcher.data

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class StoryPrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("selmetec_prefs", Context.MODE_PRIVATE)

    // ===== 家长密码 =====
    var parentPin: String
        get() = prefs.getString("parent_pin", "1234") ?: "1234"
        set(value) { prefs.edit().putString("parent_pin", value).apply() }

    // ===== 睡前时间 =====
    var bedtimeEnabled: Boolean
        get() = prefs.getBoolean("bedtime_enabled", false)
        set(value) { prefs.edit().putBoolean("bedtime_enabled", value).apply() }

    var bedtimeStartHour: Int
        get() = prefs.getInt("bedtime_start_hour", 21)
        set(value) { prefs.edit().putInt("bedtime_start_hour", value).apply() }

    var bedtimeStartMinute: Int
        get() = prefs.getInt("bedtime_start_min", 30)
        set(value) { prefs.edit().putInt("bedtime_start_min", value).apply() }

    var bedtimeEndHour: Int
        get() = prefs.getInt("bedtime_end_hour", 7)
        set(value) { prefs.edit().putInt("bedtime_end_hour", value).apply() }

    var bedtimeEndMinute: Int
        get() = prefs.getInt("bedtime_end_min", 0)
        set(value) { prefs.edit().putInt("bedtime_end_min", value).apply() }

    fun isInBedtimeNow(): Boolean {
        if (!bedtimeEnabled) return false
        val cal = Calendar.getInstance()
        val nowMin = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        val startMin = bedtimeStartHour * 60 + bedtimeStartMinute
        val endMin = bedtimeEndHour * 60 + bedtimeEndMinute
        return if (startMin < endMin) {
            nowMin in startMin until endMin
        } else {
            nowMin >= startMin || nowMin < endMin
        }
    }

    // ===== 今日时长 =====
    var dailyLimitEnabled: Boolean
        get() = prefs.getBoolean("daily_limit_enabled", true)
        set(value) { prefs.edit().putBoolean("daily_limit_enabled", value).apply() }

    var dailyLimitMinutes: Int
        get() = prefs.getInt("daily_limit_minutes", 60)
        set(value) { prefs.edit().putInt("daily_limit_minutes", value).apply() }

    var todayBonusMinutes: Int
        get() { resetIfNewDay(); return prefs.getInt("today_bonus_minutes", 0) }
        set(value) { resetIfNewDay(); prefs.edit().putInt("today_bonus_minutes", value).apply() }

    var todayUsedSeconds: Long
        get() { resetIfNewDay(); return prefs.getLong("today_used_seconds", 0L) }
        set(value) { resetIfNewDay(); prefs.edit().putLong("today_used_seconds", value).apply() }

    fun addUsedSeconds(seconds: Long) {
        resetIfNewDay()
        val cur = prefs.getLong("today_used_seconds", 0L)
        prefs.edit().putLong("today_used_seconds", cur + seconds).apply()
    }

    fun resetTodayUsage() {
        prefs.edit()
            .putString("usage_date", todayDateStr())
            .putLong("today_used_seconds", 0L)
            .putInt("today_bonus_minutes", 0)
            .apply()
    }

    fun getRemainingSecondsToday(): Long {
        if (!dailyLimitEnabled || dailyLimitMinutes <= 0) return Long.MAX_VALUE
        val totalAllowed = (dailyLimitMinutes + todayBonusMinutes) * 60L
        return (totalAllowed - todayUsedSeconds).coerceAtLeast(0)
    }

    fun isDailyLimitReached(): Boolean =
        dailyLimitEnabled && dailyLimitMinutes > 0 && getRemainingSecondsToday() <= 0

    // ===== 最大音量 =====
    var maxVolumeEnabled: Boolean
        get() = prefs.getBoolean("max_volume_enabled", true)
        set(value) { prefs.edit().putBoolean("max_volume_enabled", value).apply() }

    var maxVolumePercent: Int
        get() = prefs.getInt("max_volume_percent", 70)
        set(value) { prefs.edit().putInt("max_volume_percent", value).apply() }

    // ===== 播放记忆 =====
    var lastPlayedTrackPath: String?
        get() = prefs.getString("last_track_path", null)
        set(value) { prefs.edit().putString("last_track_path", value).apply() }

    var lastPlayedAlbumPath: String?
        get() = prefs.getString("last_album_path", null)
        set(value) { prefs.edit().putString("last_album_path", value).apply() }

    var lastPlayedAlbumName: String?
        get() = prefs.getString("last_album_name", null)
        set(value) { prefs.edit().putString("last_album_name", value).apply() }

    var lastPlayedTrackTitle: String?
        get() = prefs.getString("last_track_title", null)
        set(value) { prefs.edit().putString("last_track_title", value).apply() }

    /** 保存单首曲目的播放位置和总时长 */
    fun saveTrackPosition(filePath: String, positionMs: Long, durationMs: Long) {
        val e = prefs.edit()
        e.putLong("pos_$filePath", positionMs)
        if (durationMs > 0) {
            e.putLong(filePath, durationMs)
            if (positionMs >= durationMs - 3000) {
                e.putBoolean("done_$filePath", true)
            }
        }
        e.apply()
    }

    fun getTrackPosition(filePath: String): Long =
        prefs.getLong("pos_$filePath", 0)

    fun getTrackDuration(filePath: String): Long =
        prefs.getLong(filePath, 0)

    fun isTrackCompleted(filePath: String): Boolean =
        prefs.getBoolean("done_$filePath", false)

    fun markTrackCompleted(filePath: String) {
        prefs.edit()
            .putBoolean("done_$filePath", true)
            .putLong("pos_$filePath", 0)
            .apply()
    }

    /** 保存专辑的上次播放曲目 */
    fun saveAlbumLastTrack(albumPath: String, trackPath: String) {
        prefs.edit().putString("album_last_$albumPath", trackPath).apply()
    }

    fun getAlbumLastTrack(albumPath: String): String? =
        prefs.getString("album_last_$albumPath", null)

    // ===== 播放速度 =====
    var playbackSpeed: Float
        get() = prefs.getFloat("playback_speed", 1.0f)
        set(value) { prefs.edit().putFloat("playback_speed", value).apply() }

    // ===== 单曲循环 =====
    var repeatOne: Boolean
        get() = prefs.getBoolean("repeat_one", false)
        set(value) { prefs.edit().putBoolean("repeat_one", value).apply() }

    // ===== 内部 =====
    private fun todayDateStr(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return sdf.format(Date())
    }

    private fun resetIfNewDay() {
        val today = todayDateStr()
        if (prefs.getString("usage_date", "") != today) {
            prefs.edit()
                .putString("usage_date", today)
                .putLong("today_used_seconds", 0L)
                .putInt("today_bonus_minutes", 0)
                .apply()
        }
    }
}
