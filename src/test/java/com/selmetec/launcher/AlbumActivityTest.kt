package com.selmetec.launcher

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlbumActivityTest {
    @Test fun listsTracksWithDoneMarksAndHandsThePlaylistToTheService() {
        val one = storyFile("童话", "第1集.wav"); val two = storyFile("童话", "第2集.wav", 600_000)
        storyFile("童话", "第3集.wav", 600_000)
        val prefs = SelmeTecApp.instance.prefs
        prefs.markTrackCompleted(one.absolutePath)
        prefs.saveAlbumLastTrack(one.parent!!, two.absolutePath)
        val svc = startPlaybackService()
        val a = Robolectric.buildActivity(AlbumActivity::class.java,
            Intent().putExtra("album_path", one.parent).putExtra("album_name", "童话")).setup().get()
        idle()
        val rows = a.v<RecyclerView>(R.id.rvTracks).laidOut()
        assertEquals(listOf("✓", "第1集", "已听完", "▶"), rows.getChildAt(0).texts().take(4))
        assertEquals("2", rows.getChildAt(1).texts().first())

        a.v<View>(R.id.btnPlayResumeAlbum).performClick()
        assertEquals(two.absolutePath, svc.currentTrack!!.filePath)
        assertEquals(PlayerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        idle(); rows.laidOut().getChildAt(2).performClick()
        assertEquals(2, svc.currentIndex)
        assertEquals(3, svc.playlist.size)
        assertEquals(PlayerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.v<android.widget.TextView>(R.id.tvHeaderSub).text.contains("共 3 集"))
    }
}
