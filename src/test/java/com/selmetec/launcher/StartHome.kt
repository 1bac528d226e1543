/*
 * Starts the app here with Robolectric as its host (see README): Android creates SelmeTecApp,
 * binds StoryPlaybackService and starts MainActivity for MAIN/HOME; this prints the home screen.
 * Audio folders are read from the directory in the system property selmetec.stories, if given.
 */
package com.selmetec.launcher

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.launcher.data.StoryRepository
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartHome {
    @Test fun start() {
        System.getProperty("selmetec.stories")?.let { File(it).copyRecursively(StoryRepository.STORIES_ROOT, true) }
        startPlaybackService()
        val home = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get()
        idle()
        home.v<RecyclerView>(R.id.rvAlbums).laidOut()
        println("==== SelmeTec home screen ====")
        printVisible(home.window.decorView, "")
    }

    private fun printVisible(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        if (v is android.widget.TextView && v.text.isNotBlank()) println(indent + v.text)
        if (v is ViewGroup) (0 until v.childCount).forEach { printVisible(v.getChildAt(it), "$indent  ") }
    }
}
