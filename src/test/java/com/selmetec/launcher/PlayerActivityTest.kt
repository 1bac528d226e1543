package com.selmetec.launcher

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selmetec.launcher.data.StoryRepository
import com.selmetec.launcher.model.SleepTimerMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @Test fun controlsChangeTheServiceState() {
        (1..3).forEach { storyFile("西游", "$it.wav", 300_000) }
        val prefs = SelmeTecApp.instance.prefs
        val svc = startPlaybackService()
        svc.playPlaylist(StoryRepository.scanAlbums(prefs).single().tracks, 0)
        val a = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        runUntil { svc.isPlaying }
        fun click(id: Int) { a.v<View>(id).performClick(); idle() }

        click(R.id.btnPlayPause)
        assertFalse(svc.isPlaying)
        assertEquals("▶", a.v<TextView>(R.id.btnPlayPause).text)

        val bar = a.v<SeekBar>(R.id.seekBar)
        bar.progress = 100_000
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(100_000L, svc.positionMs)
        click(R.id.btnRewind15)
        assertEquals(85_000L, svc.positionMs)
        click(R.id.btnForward15); click(R.id.btnForward15)
        assertEquals(115_000L, svc.positionMs)

        click(R.id.btnSpeed)
        assertEquals(1.2f, prefs.playbackSpeed)
        assertEquals("⚡ 1.2x", a.v<TextView>(R.id.btnSpeed).text)
        click(R.id.btnLoopMode)
        assertTrue(prefs.repeatOne)
        assertEquals("🔂 单集循环", a.v<TextView>(R.id.btnLoopMode).text)

        click(R.id.btnSleepTimer)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list, 2, 2L); idle()
        assertEquals(SleepTimerMode.MIN_15, svc.sleepTimerMode)
        assertEquals("⏰ 15:00", a.v<TextView>(R.id.tvPlayerTimerPill).text)

        click(R.id.btnNext)
        assertEquals(1, svc.currentIndex)
        click(R.id.btnPrev)
        assertEquals(0, svc.currentIndex)
        runUntil { svc.isPlaying }
        assertEquals("第 1 集 / 共 3 集", a.v<TextView>(R.id.tvPlayerIndex).text)
        click(R.id.btnPlayPause)
        assertFalse(svc.isPlaying)
        click(R.id.btnPlayPause)
        runUntil { svc.isPlaying }
    }
}
