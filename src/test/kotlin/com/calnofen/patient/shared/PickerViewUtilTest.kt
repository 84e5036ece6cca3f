/*
 * Checks that the shared date pickers open on the date text they are given, within their ranges.
 * Each case builds a picker, shows it, taps its confirm button in the latest dialog, and formats
 * the Date the listener stored as yyyy-MM-dd. Dates in nextYear always lie ahead of the run date,
 * which puts them past today's limit for the blood picker.
 */
package com.calnofen.patient.shared

import android.app.Activity
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.calnofen.patient.AppTest
import com.calnofen.patient.util.initBloodDatePicker
import com.calnofen.patient.util.initDatePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The date pickers open on the date text they are given, within their ranges. */
class PickerViewUtilTest : AppTest() {
    /**
     * A bare Activity, only as the host for the picker dialog.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1
    private var picked: Date? = null
    /**
     * confirm reads picked with !!, so a confirm tap that never calls the listener fails the test.
     */
    private val listener = OnTimeSelectListener { date, _ -> picked = date }

    /** Opens the picker and confirms what its wheels show, as yyyy-MM-dd. */
    private fun confirm(picker: TimePickerView): String {
        picker.show()
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        return SimpleDateFormat("yyyy-MM-dd").format(picked!!)
    }

    @Test
    fun opensOnTheGivenDate() {
        assertEquals("$nextYear-05-17", confirm(initDatePicker(activity, "日期", "$nextYear-05-17", listener)))
        // The blood picker takes its date with slashes, and the result still comes out with
        // dashes.
        assertEquals("2023-05-17", confirm(initBloodDatePicker(activity, "开始", "2023/05/17", listener)))
    }

    @Test
    fun bloodPickerKeepsToTodayButInFebruary() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // March of next year lies past today, so the wheels open on today.
        assertEquals(today, confirm(initBloodDatePicker(activity, "开始", "$nextYear/03/10", listener)))
        // a February date sets no range: the wheels open on it
        assertEquals("$nextYear-02-10", confirm(initBloodDatePicker(activity, "开始", "$nextYear/02/10", listener)))
        // no date given: the wheels open on the lower bound
        assertEquals("1791-01-31", confirm(initBloodDatePicker(activity, "开始", "", listener)))
    }
}
