package com.selmetec.launcher

import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's AudioTrack takes every byte at once, so a long story is over in a moment and the
 * tests race the player. This one takes 16-bit PCM only as fast as the clock plays it while the
 * track plays (with half a second of buffer), so a story lasts its length in clock time.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var budget = -1L
    private var lastMs = -1L

    private fun take(size: Int): Int {
        val frame = track.channelCount * 2
        val bytesPerSecond = track.sampleRate.toLong() * frame
        val now = SystemClock.uptimeMillis()
        if (budget < 0) budget = bytesPerSecond / 2
        if (lastMs >= 0) budget = minOf(bytesPerSecond / 2, budget + (now - lastMs) * bytesPerSecond / 1000)
        lastMs = if (track.playState == AudioTrack.PLAYSTATE_PLAYING) now else -1L
        val n = minOf(size.toLong(), budget).toInt().let { it - it % frame }
        budget -= n
        return n
    }

    @Implementation
    override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean) =
        super.native_write_byte(data, offset, take(size), format, blocking)

    @Implementation(minSdk = 29)
    override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean) =
        super.native_write_native_bytes(data, position, take(size), format, blocking)
}
