/*
 * Follows blood glucose data through three screens. GluRecordActivity checks and saves today's
 * values. BloodGlucoseRecordActivity lists days between a start and an end date, with low, normal
 * and high totals. GluClockActivity turns the reminder on, and it is still on when the screen is
 * opened again. A second day, two months back, is put straight into the backend so the date range
 * can be moved to take it in or leave it out.
 */
package com.calnofen.patient.mine

import android.widget.EditText
import android.widget.TextView
import backend.MineArea
import com.calnofen.patient.R
import com.calnofen.patient.home.rows
import com.calnofen.patient.ui.mine.BloodGlucoseRecordActivity
import com.calnofen.patient.ui.mine.GluClockActivity
import com.calnofen.patient.ui.mine.GluRecordActivity
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.GluInputView
import com.google.gson.JsonObject
import com.kyleduo.switchbutton.SwitchButton
import com.landetia.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_blood_glucose_record.*
import kotlinx.android.synthetic.main.activity_glu_record.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Blood glucose: a day's values entered (and refused), the history with its totals between two dates, the reminder. */
class GluTest : MineTest() {
    @Test
    fun recordsADayThenShowsTheHistoryAndSwitchesTheReminder() {
        val user = loggedIn()
        val record = Robolectric.buildActivity(GluRecordActivity::class.java).setup().get()
        waitUntil { record.info_layout.isShown }
        val today = TimeUtil.getCurrentDay()
        assertEquals(today, record.date_txt.text.toString())
        fun slot(id: Int) = record.findViewById<GluInputView>(id)
        // Taps save and expects exactly this refusal toast.
        fun save(refusal: String) {
            tap(record.save_btn)
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        }
        save("至少填写一项血糖值")
        slot(R.id.early_morning).setInputText("34")
        // 34 is above the 33.3 mmol/L limit.
        save("填写的血糖最大值不超过33.3mmol/L")
        // Clearing this slot leaves before-breakfast as the only value, so the next refusal is
        // about the unchecked notice.
        slot(R.id.early_morning).setInputText("")
        slot(R.id.before_breakfast).setInputText("7.5")
        save("需先勾选您已同意并阅读3+7血糖管理活动用户须知")
        // The input 5. is accepted and stored as 5.0, as checked below.
        slot(R.id.early_morning).setInputText("5.")
        record.cb_btn.isChecked = true
        tap(record.save_btn)
        // After a save the inputs stop being focusable, so waiting on that shows the screen has
        // left editing.
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存成功" && !slot(R.id.early_morning).findViewById<EditText>(R.id.input_txt).isFocusable }
        assertEquals(listOf("5.0", "7.5"), listOf("earlyMorning", "beforeBreakfast").map { backend.area<MineArea>().gluOf(user)[today]!![it].asString })
        assertTrue(record.commit_layout.isShown)

        // the history: the last 15 days, then from an earlier start date picked
        val earlier = Calendar.getInstance().apply { add(Calendar.MONTH, -2); set(Calendar.DAY_OF_MONTH, 1) }
        val earlierDay = TimeUtil.getStringByFormat(earlier.time, "yyyy-MM-dd")
        // A before-sleep value of 3.2 counts as low, as the totals below show.
        backend.area<MineArea>().gluOf(user)[earlierDay] = JsonObject().apply { addProperty("date", earlierDay); addProperty("beforeSleep", "3.2") }
        tap(record.records)
        val history = Robolectric.buildActivity(BloodGlucoseRecordActivity::class.java, shadowOf(record).nextStartedActivity).setup().get()
        fun totals() = listOf(history.low_txt, history.normal_txt, history.high_txt).map { it.text.toString() }
        // the list and the totals come in separate answers
        waitUntil { rows(history.recycler) == 1 && totals() == listOf("0", "1", "1") }
        tap(history.start_time)
        pickDate(earlier)
        // Moving the start back adds the earlier day's row and its low value.
        waitUntil { rows(history.recycler) == 2 && totals() == listOf("1", "1", "1") }
        assertEquals(TimeUtil.getStringByFormat(earlier.time, "yyyy/MM/dd"), history.start_time.text.toString())
        // ending at the earlier day: its row, which showed today's values, shows none in the morning
        tap(history.end_time)
        pickDate(earlier)
        // Only the earlier day is in range now, so only its low value is counted.
        waitUntil { rows(history.recycler) == 1 && totals() == listOf("1", "0", "0") }
        assertEquals("-", history.recycler.getChildAt(0).findViewById<TextView>(R.id.value1).text.toString())

        // the reminder, off until switched on
        tap(record.title_bar.findViewById(R.id.bar_right_txt))
        val clockIntent = shadowOf(record).nextStartedActivity
        val clock = Robolectric.buildActivity(GluClockActivity::class.java, clockIntent).setup().get()
        val switch = clock.findViewById<SwitchButton>(R.id.open_default_btn)
        // GONE means the reminder settings have finished loading.
        waitUntil { clock.findViewById<BaseNetView>(R.id.loading_view).statue == BaseNetView.GONE }
        assertFalse(switch.isChecked)
        tap(switch)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已开启血糖提醒" }
        // A fresh screen built from the same intent reads the setting back from the backend.
        val again = Robolectric.buildActivity(GluClockActivity::class.java, clockIntent).setup().get()
        waitUntil { again.findViewById<SwitchButton>(R.id.open_default_btn).isChecked }
    }
}
