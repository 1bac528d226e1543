package com.selmetec.launcher

import android.content.Intent
import android.view.View
import com.selmetec.launcher.cloud.CachedCloudTrack
import com.selmetec.launcher.cloud.MountedCloudAlbum
import com.selmetec.launcher.model.SourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = SelmeTecApp.instance

    @Before fun setUp() { startPlaybackService() }

    private fun launch(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get()
        idle()
        return a
    }

    @Test fun homeListsLocalAndCloudAlbumsAndOpensOne() {
        storyFile("小熊故事", "第10集.wav"); storyFile("小熊故事", "第2集.wav"); storyFile("小熊故事", "第1集.wav")
        app.cloudStore.saveMountedAlbum(MountedCloudAlbum("m1", "s1", SourceType.QUARK, "云端童话", "f1",
            listOf(CachedCloudTrack("t1", "一"))))
        app.prefs.lastPlayedTrackPath = "/x/a.wav"; app.prefs.lastPlayedTrackTitle = "第2集"
        app.prefs.lastPlayedAlbumName = "小熊故事"
        val a = launch()
        val rv = a.v<androidx.recyclerview.widget.RecyclerView>(R.id.rvAlbums).laidOut()
        val shown = rv.texts()
        assertTrue(shown.toString(), shown.contains("小熊故事") && shown.contains("云端童话"))
        assertTrue(shown.any { it.contains("3 集") })
        assertEquals(View.VISIBLE, a.v<View>(R.id.continueCard).visibility)
        assertTrue(a.v<android.widget.TextView>(R.id.tvContinueTitle).text == "第2集")
        assertEquals("⏳ 今日还可听 60 分钟", a.v<android.widget.TextView>(R.id.tvRemainingBadge).text)
        rv.getChildAt(0).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(AlbumActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("album_path")!!.endsWith("Music/Stories/小熊故事"))
    }

    @Test fun restOverlayCoversHomeAtLimitAndPinLiftsIt() {
        app.prefs.addUsedSeconds(60 * 60)
        val a = launch()
        assertEquals(View.VISIBLE, a.v<View>(R.id.restOverlay).visibility)
        a.v<View>(R.id.btnRestParentUnlock).performClick()
        answerLatestDialog("1234")
        assertEquals(ParentControlActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        app.prefs.resetTodayUsage()
        app.prefs.bedtimeEnabled = true
        app.prefs.bedtimeStartHour = 0; app.prefs.bedtimeStartMinute = 0
        app.prefs.bedtimeEndHour = 0; app.prefs.bedtimeEndMinute = 0
        val night = launch()
        assertEquals(View.VISIBLE, night.v<View>(R.id.restOverlay).visibility)
        assertEquals("现在是晚安休息时间啦 🌙", night.v<android.widget.TextView>(R.id.tvRestTitle).text)
    }

    @Test fun parentButtonAsksPinAndOnlyTheRightOneOpensParentControl() {
        val a = launch()
        a.v<View>(R.id.btnParentLock).performLongClick()
        answerLatestDialog("0000")
        assertNull(shadowOf(a).nextStartedActivity)
        a.v<View>(R.id.btnParentLock).performLongClick()
        answerLatestDialog("1234")
        assertEquals(ParentControlActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
