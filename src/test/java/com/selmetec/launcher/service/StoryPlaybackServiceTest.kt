/*
 * Drives the playback service under Robolectric with story files created on disk and checks the
 * bookkeeping it leaves in the app's prefs. Each test scans the albums into a single playlist,
 * starts at index 0 and then waits with runUntil for service state, so each passes only if
 * playback actually moves forward during the run.
 */
package com.selmetec.launcher.service

import com.selmetec.launcher.SelmeTecApp
import com.selmetec.launcher.data.StoryRepository
import com.selmetec.launcher.runUntil
import com.selmetec.launcher.startPlaybackService
import com.selmetec.launcher.storyFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoryPlaybackServiceTest {
    @Test fun playsLocalFilesMarksDoneAdvancesAndCountsTimeUntilRest() {
        // The first file's length value is far smaller than the second's, so it can finish during
        // the test, while the second is still playing when the daily limit cuts in.
        val first = storyFile("睡前", "1.wav", 1500); val second = storyFile("睡前", "2.wav", 600_000)
        val prefs = SelmeTecApp.instance.prefs
        val svc = startPlaybackService()
        var rest: String? = null
        svc.addListener(object : StoryPlaybackService.Listener {
            override fun onStateChanged() {}
            override fun onRestRequired(reason: String) { rest = reason }
        })
        svc.playPlaylist(StoryRepository.scanAlbums(prefs).single().tracks, 0)
        runUntil { svc.isPlaying }
        // The index reaching 1 shows the first track ended and the service advanced by itself.
        runUntil { svc.currentIndex == 1 }
        assertTrue(prefs.isTrackCompleted(first.absolutePath))
        assertEquals(second.absolutePath, prefs.lastPlayedTrackPath)
        runUntil { svc.isPlaying }
        // A 1-minute limit with 59 seconds already used leaves one second, so the next counted
        // second should trigger the rest callback, stop playback at exactly 60 and store the
        // resume position of the track that was playing.
        prefs.dailyLimitMinutes = 1
        prefs.todayUsedSeconds = 59
        runUntil { rest != null }
        assertFalse(svc.isPlaying)
        assertEquals(60L, prefs.todayUsedSeconds)
        assertEquals(svc.positionMs, prefs.getTrackPosition(second.absolutePath))
    }

    @Test fun playAfterTheListEndedStartsTheLastTrackAgain() {
        val only = storyFile("晚安", "1.wav", 1500)
        val prefs = SelmeTecApp.instance.prefs
        val svc = startPlaybackService()
        svc.playPlaylist(StoryRepository.scanAlbums(prefs).single().tracks, 0)
        runUntil { svc.isPlaying }
        // Waits until the only track is marked completed and playback has stopped, so the toggle
        // below acts on a finished list.
        runUntil { prefs.isTrackCompleted(only.absolutePath) && !svc.isPlaying }
        svc.togglePlayPause()
        runUntil { svc.isPlaying }
    }
}
