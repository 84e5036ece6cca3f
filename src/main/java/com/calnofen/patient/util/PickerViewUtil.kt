/*
 * Builds preconfigured TimePickerBuilder wheel pickers for year/month/day, hour/minute and
 * year/month, all with the same colours, text sizes and line spacing. Each function works out a
 * start, end and preselected Calendar, hands them to the builder and returns the built view, and
 * the passed listener receives the user's choice. Date strings are split into year, month and day
 * parts, and the 1-based month becomes Calendar's 0-based month. The birth and blood pickers keep
 * the builder open so that a range is added only under a condition, before build.
 */
package com.calnofen.patient.util

import android.content.Context
import android.graphics.Color

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.utils.StringUtil

import java.util.Calendar

fun initDatePicker(context: Context, title: String, selectDate: String, listener: OnTimeSelectListener): TimePickerView {
    // Only the first three parts are used, and a non-numeric part makes toInt throw
    // NumberFormatException below.
    val dates = StringUtil.splitStr(selectDate, "-")
    // 设置起始时间
    val startTime = Calendar.getInstance()
    // Resets the date fields to today and keeps the current time of day, so the earliest
    // selectable day is today.
    startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH))

    // 设置结束时间
    val endTime = Calendar.getInstance()
    // Month index 12 is one past December, so the lenient Calendar rolls this over to 31 January
    // of the following year.
    endTime.set(2080, 12, 31)


    // 设置选中的时间
    val selectedDate: Calendar = if (dates.size >= 3) {
        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, so a month part of "3" becomes index 2, which is March.
        calendar.set(dates[0].toInt(), dates[1].toInt() - 1, dates[2].toInt())
        calendar
    } else {
        // With fewer than three parts the picker opens on today, reusing the same object as the
        // range start.
        startTime
    }
    // The six type flags follow the order of the six labels, so only the year, month and day
    // wheels are shown here.
    return TimePickerBuilder(context, listener)
        .isCenterLabel(false)
        .setTitleText(title)
        .setType(booleanArrayOf(true, true, true, false, false, false))
        .setLabel("年", "月", "日", "", "", "")
        .setRangDate(startTime, endTime) // 设置起始、结束时间
        .setDate(selectedDate)  // 设置起始选中时间
        .setBgColor(Color.parseColor("#F6F7F6"))
        .setDividerColor(Color.parseColor("#999999"))//分割线颜色
        .setTextColorCenter(Color.parseColor("#00D190"))//选中textColor
        .setTextColorOut(Color.parseColor("#999999"))//未选中text Color
        .setTitleBgColor(Color.parseColor("#00D190"))
        .setSubmitColor(Color.WHITE)//确定按钮文字颜色
        .setTitleColor(Color.WHITE)//标题文字颜色
        .setCancelColor(Color.WHITE)//取消按钮文字颜色
        .setSubCalSize(12)//确定和取消文字大小
        .setTitleSize(13)//标题文字大小
        .setContentTextSize(15)//滚轮文字大小
        .setLineSpacingMultiplier(2.5f)
        .build()

}

fun initTimePicker(context: Context, title: String, selectDate: String, listener: OnTimeSelectListener): TimePickerView {
    // Shows only hour and minute wheels, and no range or preselected date is passed to the
    // builder.
    return TimePickerBuilder(context, listener)
        .isCenterLabel(false)
        .setTitleText(title)
        .setType(booleanArrayOf(false, false, false, true, true, false))
        .setLabel("", "", "", "时", "分", "")
        .setBgColor(Color.parseColor("#F6F7F6"))
        .setDividerColor(Color.parseColor("#999999"))//分割线颜色
        .setTextColorCenter(Color.parseColor("#00D190"))//选中textColor
        .setTextColorOut(Color.parseColor("#999999"))//未选中text Color
        .setTitleBgColor(Color.parseColor("#00D190"))
        .setSubmitColor(Color.WHITE)//确定按钮文字颜色
        .setTitleColor(Color.WHITE)//标题文字颜色
        .setCancelColor(Color.WHITE)//取消按钮文字颜色
        .setSubCalSize(12)//确定和取消文字大小
        .setTitleSize(13)//标题文字大小
        .setContentTextSize(15)//滚轮文字大小
        .setLineSpacingMultiplier(2.5f)
        .build()
}

fun initMonthPicker(context: Context, title: String, listener: OnTimeSelectListener): TimePickerView {
    // 设置起始时间
    val startTime = Calendar.getInstance()
    // Month index 12 is one past December, so this rolls over to 31 January of the next year.
    startTime.set(1790, 12, 31)

    // 设置结束时间
    val endTime = Calendar.getInstance()
    // Today is both the range end and, below, the preselected month, so no later month can be
    // picked.
    endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH))

    return TimePickerBuilder(context, listener)
        .isCenterLabel(false)
        .setTitleText(title)
        .setType(booleanArrayOf(true, true, false, false, false, false))
        .setLabel("年", "月", "", "", "", "")
        .setRangDate(startTime, endTime) // 设置起始、结束时间
        .setDate(endTime)
        .setBgColor(Color.parseColor("#F6F7F6"))
        .setDividerColor(Color.parseColor("#999999"))//分割线颜色
        .setTextColorCenter(Color.parseColor("#00D190"))//选中textColor
        .setTextColorOut(Color.parseColor("#999999"))//未选中text Color
        .setTitleBgColor(Color.parseColor("#00D190"))
        .setSubmitColor(Color.WHITE)//确定按钮文字颜色
        .setTitleColor(Color.WHITE)//标题文字颜色
        .setCancelColor(Color.WHITE)//取消按钮文字颜色
        .setSubCalSize(12)//确定和取消文字大小
        .setTitleSize(13)//标题文字大小
        .setContentTextSize(15)//滚轮文字大小
        .setLineSpacingMultiplier(2.5f)
        .build()

}

fun initBirthPicker(context: Context, title: String, listener: OnTimeSelectListener): TimePickerView {
    // 设置起始时间
    val startTime = Calendar.getInstance()
    startTime.set(1900, 12, 31)

    // 设置结束时间
    val endTime = Calendar.getInstance()
    // Read before the set call, and compared with Calendar.FEBRUARY, which is the 0-based index 1.
    val currentMonth = endTime.get(Calendar.MONTH)
    endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH))

    // Left unbuilt so that the range can be applied conditionally before build.
    val pickerView = TimePickerBuilder(context, listener)
        .isCenterLabel(false)
        .setTitleText(title)
        .setType(booleanArrayOf(true, true, true, false, false, false))
        .setLabel("年", "月", "日", "", "", "")
        .setDate(endTime)
        .setBgColor(Color.parseColor("#F6F7F6"))
        .setDividerColor(Color.parseColor("#999999"))//分割线颜色
        .setTextColorCenter(Color.parseColor("#00D190"))//选中textColor
        .setTextColorOut(Color.parseColor("#999999"))//未选中text Color
        .setTitleBgColor(Color.parseColor("#00D190"))
        .setSubmitColor(Color.WHITE)//确定按钮文字颜色
        .setTitleColor(Color.WHITE)//标题文字颜色
        .setCancelColor(Color.WHITE)//取消按钮文字颜色
        .setSubCalSize(12)//确定和取消文字大小
        .setTitleSize(13)//标题文字大小
        .setContentTextSize(15)//滚轮文字大小
        .setLineSpacingMultiplier(2.5f)
    // 当前为二月时不限制可选范围
    if (Calendar.FEBRUARY != currentMonth) {
        // Outside February the allowed span runs from the rolled-over start, January of the year
        // after 1900, up to today.
        pickerView.setRangDate(startTime, endTime)
    }
    return pickerView.build()
}

fun initBloodDatePicker(context: Context, title: String, selectDate: String, listener: OnTimeSelectListener): TimePickerView {
    // Expects slash-separated year/month/day parts, unlike the dash-separated input of
    // initDatePicker.
    val dates = StringUtil.splitStr(selectDate, "/")

    // 设置起始时间
    val startTime = Calendar.getInstance()
    // Rolls over the same way as in the month picker: month index 12 lands on 31 January of the
    // next year.
    startTime.set(1790, 12, 31)

    // 设置结束时间
    val endTime = Calendar.getInstance()
    endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH))

    // 设置选中的时间
    val selectedDate = if (dates.size >= 3) {
        val calendar = Calendar.getInstance()
        calendar.set(dates[0].toInt(), dates[1].toInt() - 1, dates[2].toInt())
        calendar
    } else {
        // With fewer than three parts the wheels open on that rolled-over start date.
        startTime
    }

    val pickerView = TimePickerBuilder(context, listener)
        .isCenterLabel(false)
        .setTitleText(title)
        .setType(booleanArrayOf(true, true, true, false, false, false))
        .setLabel("年", "月", "日", "", "", "")
        .setDate(selectedDate)  // 设置起始选中时间
        .setBgColor(Color.parseColor("#F6F7F6"))
        .setDividerColor(Color.parseColor("#999999"))//分割线颜色
        .setTextColorCenter(Color.parseColor("#00D190"))//选中textColor
        .setTextColorOut(Color.parseColor("#999999"))//未选中text Color
        .setTitleBgColor(Color.parseColor("#00D190"))
        .setSubmitColor(Color.WHITE)//确定按钮文字颜色
        .setTitleColor(Color.WHITE)//标题文字颜色
        .setCancelColor(Color.WHITE)//取消按钮文字颜色
        .setSubCalSize(12)//确定和取消文字大小
        .setTitleSize(13)//标题文字大小
        .setContentTextSize(15)//滚轮文字大小
        .setLineSpacingMultiplier(2.5f)

    // 选中的月份为二月时不限制可选范围
    if (dates.size < 3 || 2 != dates[1].toInt()) {
        // dates[1] is the 1-based month from the string, so 2 means February. That selection
        // leaves the range unset; the fallback to startTime keeps the range.
        pickerView.setRangDate(startTime, endTime)
    }

    return pickerView.build()
}
