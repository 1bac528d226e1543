/*
 * Sleep timer choices, each pairing a display label with a minute count.
 */
package com.selmetec.launcher.model

/** 睡眠定时 */
enum class SleepTimerMode(val label: String, val minutes: Int) {
    OFF("不定时", 0),
    /**
     * Minutes of -1 is a marker value rather than a duration.
     */
    END_OF_TRACK("播完本集", -1),
    MIN_15("15 分钟", 15),
    MIN_30("30 分钟", 30),
    MIN_45("45 分钟", 45),
    MIN_60("60 分钟", 60)
}
