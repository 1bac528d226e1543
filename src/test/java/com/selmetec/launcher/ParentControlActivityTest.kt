package com.selmetec.launcher

import android.app.Dialog
import android.app.TimePickerDialog
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ParentControlActivityTest {
    @Before fun noFeed() { System.setProperty("selmetec.update.feeds", "测试|http://127.0.0.1:9/none") }

    @Test fun settingsAreSavedAndShown() {
        val prefs = SelmeTecApp.instance.prefs
        val a = Robolectric.buildActivity(ParentControlActivity::class.java).setup().get()
        fun click(id: Int) { a.v<View>(id).performClick(); idle() }
        fun text(id: Int) = a.v<TextView>(id).text.toString()

        click(R.id.btnLimit90)
        assertEquals(90, prefs.dailyLimitMinutes)
        click(R.id.btnBonus15)
        assertEquals(15, prefs.todayBonusMinutes)
        assertTrue(text(R.id.tvUsageSummary), text(R.id.tvUsageSummary).contains("限额 105 分钟（含加时 15） · 剩余 105 分钟"))
        prefs.addUsedSeconds(600)
        click(R.id.btnResetToday)
        assertEquals(0L, prefs.todayUsedSeconds)
        assertEquals(0, prefs.todayBonusMinutes)
        click(R.id.switchDailyLimit)
        assertFalse(prefs.dailyLimitEnabled)
        assertTrue(text(R.id.tvUsageSummary).contains("当前不限时长"))

        click(R.id.switchBedtime)
        assertTrue(prefs.bedtimeEnabled)
        click(R.id.tvBedtimeRange)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(22, 0); getButton(Dialog.BUTTON_POSITIVE).performClick() }
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(6, 30); getButton(Dialog.BUTTON_POSITIVE).performClick() }
        idle()
        assertEquals("当前禁听时段：22:00 - 06:30（点击修改）", text(R.id.tvBedtimeRange))

        a.v<SeekBar>(R.id.seekMaxVolume).progress = 20
        assertEquals(50, prefs.maxVolumePercent)
        assertEquals("最高音量限制：50%", text(R.id.tvMaxVolumeLabel))
        click(R.id.switchMaxVolume)
        assertFalse(prefs.maxVolumeEnabled)

        click(R.id.btnChangePin)
        answerLatestDialog("12")
        assertEquals("1234", prefs.parentPin)
        click(R.id.btnChangePin)
        answerLatestDialog("5678")
        assertEquals("5678", prefs.parentPin)
    }
}
