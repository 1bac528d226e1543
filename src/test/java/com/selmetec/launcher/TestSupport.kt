package com.selmetec.launcher

import android.app.Dialog
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.launcher.data.StoryRepository
import com.selmetec.launcher.service.StoryPlaybackService
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Joins activities to a real StoryPlaybackService, as Android's bindService does on a device. */
fun startPlaybackService(): StoryPlaybackService {
    val app = SelmeTecApp.instance
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO,
        android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    val svc = Robolectric.buildService(StoryPlaybackService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, StoryPlaybackService::class.java), svc.onBind(null)
    )
    return svc
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Writes a small valid WAV file (16-bit mono PCM silence) of the given length. */
fun writeWav(file: File, millis: Int = 1000): File {
    file.parentFile?.mkdirs()
    val rate = 8000
    val data = (rate.toLong() * millis / 1000 * 2).toInt()
    val b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(data)
    file.writeBytes(b.array())
    return file
}

fun storyFile(album: String, name: String, millis: Int = 1000) =
    writeWav(File(StoryRepository.STORIES_ROOT, "$album/$name"), millis)

fun RecyclerView.laidOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return this
}

fun View.texts(): List<String> = when (this) {
    is android.widget.TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Types into the EditTexts of the latest dialog, in order, and presses its positive button. */
fun answerLatestDialog(vararg inputs: String) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    findEdits(dialog.window!!.decorView).zip(inputs).forEach { (edit, text) -> edit.setText(text) }
    dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
    idle()
}

private fun findEdits(v: View): List<EditText> = when (v) {
    is EditText -> listOf(v)
    is ViewGroup -> (0 until v.childCount).flatMap { findEdits(v.getChildAt(it)) }
    else -> emptyList()
}

fun <T : View> android.app.Activity.v(id: Int): T = findViewById<T>(id)!!

/** Runs the main looper (in 100 ms steps of clock time) until the condition holds, or fails. */
fun runUntil(maxSteps: Int = 600, cond: () -> Boolean) {
    repeat(maxSteps) {
        if (cond()) return
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(5)
    }
    throw AssertionError("condition not reached")
}
