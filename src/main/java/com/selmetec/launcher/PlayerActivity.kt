/*
 * Shows the story player screen for the bound StoryPlaybackService and forwards every control tap
 * to it. onCreate wires the controls, then binds the service. Once connected, the activity
 * registers itself as listener and renders; service callbacks re-render it on the main thread.
 * onDestroy removes the listener and unbinds. Each tap goes through playbackService?, so taps
 * before connection do nothing.
 */
package com.selmetec.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.selmetec.launcher.databinding.ActivityPlayerBinding
import com.selmetec.launcher.model.SleepTimerMode
import com.selmetec.launcher.service.StoryPlaybackService
import kotlin.math.abs

class PlayerActivity : AppCompatActivity(), StoryPlaybackService.Listener {

    private lateinit var binding: ActivityPlayerBinding
    private var playbackService: StoryPlaybackService? = null
    /**
     * True from a successful bind or connection until a disconnect or onDestroy, so onDestroy
     * unbinds even when the connection has not arrived yet.
     */
    private var bound = false
    /**
     * Set while the thumb is held; render then leaves the seek bar and current time alone so
     * service updates don't pull the thumb back mid-drag.
     */
    private var userDragging = false
    private val prefs by lazy { SelmeTecApp.instance.prefs }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = service as StoryPlaybackService.LocalBinder
            // The listener is added only after connection, so onStateChanged cannot fire earlier;
            // render right away paints the current state.
            playbackService = binder.getService().also { it.addListener(this@PlayerActivity) }
            bound = true
            render()
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            playbackService = null
            bound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnPlayerBack.setOnClickListener { finish() }
        binding.btnPlayPause.setOnClickListener { playbackService?.togglePlayPause() }
        binding.btnPrev.setOnClickListener { playbackService?.playPrevious() }
        binding.btnNext.setOnClickListener { playbackService?.playNext() }
        binding.btnRewind15.setOnClickListener { playbackService?.seekBy(-15_000) }
        binding.btnForward15.setOnClickListener { playbackService?.seekBy(15_000) }
        binding.tvPlayerTimerPill.setOnClickListener { showSleepTimerDialog() }
        binding.btnSleepTimer.setOnClickListener { showSleepTimerDialog() }
        binding.btnLoopMode.setOnClickListener { playbackService?.toggleRepeatOne() }
        binding.btnSpeed.setOnClickListener { cycleSpeed() }

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the time label follows the drag; the actual seek waits until release.
                if (fromUser) binding.tvCurrentTime.text = formatTime(progress.toLong())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { userDragging = true }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                userDragging = false
                // Progress is in milliseconds because render sets max to the duration in ms.
                seekBar?.let { playbackService?.seekTo(it.progress.toLong()) }
            }
        })

        bound = bindService(Intent(this, StoryPlaybackService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        if (bound) {
            playbackService?.removeListener(this)
            unbindService(connection)
            bound = false
        }
        super.onDestroy()
    }

    private fun render() {
        val svc = playbackService ?: return
        val track = svc.currentTrack
        binding.tvPlayerAlbum.text = track?.albumName ?: "小云朵故事机"
        binding.tvPlayerTitle.text = track?.title ?: "暂未选择故事"
        // Buffering text wins over the episode index, which is shown 1-based: currentIndex 2 of 10
        // gives "第 3 集 / 共 10 集".
        binding.tvPlayerIndex.text = if (svc.isBuffering) {
            "☁️ 正在加载云端故事..."
        } else {
            if (svc.playlist.isNotEmpty() && svc.currentIndex >= 0) {
                "第 ${svc.currentIndex + 1} 集 / 共 ${svc.playlist.size} 集"
            } else {
                ""
            }
        }
        binding.tvCoverEmoji.text = pickEmoji(track?.albumName ?: "")

        binding.btnPlayPause.text = if (svc.isPlaying) "❚❚" else "▶"
        val dur = svc.durationMs.coerceAtLeast(0)
        // A negative duration becomes 0, and position is clamped to [0, max(dur, 1)], so the bar
        // max is never 0.
        val pos = svc.positionMs.coerceIn(0, dur.coerceAtLeast(1))
        if (!userDragging) {
            binding.seekBar.max = dur.toInt().coerceAtLeast(1)
            binding.seekBar.progress = pos.toInt()
            binding.tvCurrentTime.text = formatTime(pos)
        }
        binding.tvTotalTime.text = formatTime(dur)

        // 定时胶囊
        val timerText = when (svc.sleepTimerMode) {
            SleepTimerMode.OFF -> "⏰ 定时"
            SleepTimerMode.END_OF_TRACK -> "⏰ 播完停"
            else -> "⏰ ${formatTime(svc.sleepTimerRemainingSec * 1000L)}"
        }
        binding.tvPlayerTimerPill.text = timerText
        binding.btnSleepTimer.text = if (svc.sleepTimerMode == SleepTimerMode.OFF) "⏰ 定时关闭" else timerText
        // Loop and speed labels read prefs, not the service.
        binding.btnLoopMode.text = if (prefs.repeatOne) "🔂 单集循环" else "🔁 自动连播"
        binding.btnSpeed.text = "⚡ ${prefs.playbackSpeed}x"
    }

    private fun showSleepTimerDialog() {
        // Dialog rows follow enum declaration order, so which indexes straight back into options.
        val options = SleepTimerMode.values()
        val labels = options.map { it.label }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("⏰ 睡眠定时关闭")
            .setItems(labels) { _, which -> playbackService?.setSleepTimer(options[which]) }
            .show()
    }

    private fun cycleSpeed() {
        val speeds = listOf(0.8f, 1.0f, 1.2f, 1.5f)
        val cur = prefs.playbackSpeed
        // idx is -1 when the stored speed is not within 0.05 of any entry; then (−1+1)%4 picks
        // 0.8. From 1.5, idx 3 wraps to 0.8.
        val idx = speeds.indexOfFirst { abs(it - cur) < 0.05f }
        val next = speeds[(idx + 1) % speeds.size]
        playbackService?.setSpeed(next)
    }

    /**
     * Checks run in order and the first match wins; an empty name falls to 📖.
     */
    private fun pickEmoji(name: String): String = when {
        name.contains("西游") -> "🐵"
        name.contains("睡前") || name.contains("晚安") -> "🌙"
        name.contains("童话") -> "🏰"
        name.contains("儿歌") -> "🎵"
        name.contains("成语") -> "📜"
        else -> "📖"
    }

    private fun formatTime(ms: Long): String {
        // Negative input clamps to 0; minutes never roll into hours, so 3725000 ms gives "62:05".
        val totalSec = (ms / 1000).coerceAtLeast(0)
        val m = totalSec / 60
        val s = totalSec % 60
        return "%02d:%02d".format(m, s)
    }

    override fun onStateChanged() {
        // Views may only be touched on the main thread, so render is posted there.
        runOnUiThread { render() }
    }

    override fun onRestRequired(reason: String) {
        // The reason is ignored; the screen just closes.
        runOnUiThread { finish() }
    }
}
