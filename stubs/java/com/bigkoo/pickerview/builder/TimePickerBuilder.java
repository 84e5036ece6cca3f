package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview, not served): the
 * settings of a TimePickerView, which build() makes. Its public fields are those settings.
 */
public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public String title = "";
    /** Which wheels show: year, month, day, hour, minute, second. */
    public boolean[] type = {true, true, true, false, false, false};
    /** The text beside each wheel, in the same order. */
    public String[] labels = {"", "", "", "", "", ""};
    /** The first and last pickable days; null leaves the years 1900 to 2100. */
    public Calendar startDate, endDate;
    /** The time the wheels open on; null is now. */
    public Calendar date;
    public boolean centerLabel = true;
    public int bgColor = Color.WHITE;
    public int titleBgColor = Color.LTGRAY;
    public int titleColor = Color.BLACK;
    public int submitColor = Color.BLUE;
    public int cancelColor = Color.BLUE;
    public int dividerColor = Color.GRAY;
    public int textColorCenter = Color.BLACK;
    public int textColorOut = Color.GRAY;
    public int titleSize = 18;
    public int subCalSize = 17;
    public int contentTextSize = 18;
    public float lineSpacingMultiplier = 1.6f;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * This is stored but never read by the stub's TimePickerView, whose labels always stand once
     * beside their wheels. In Android-PickerView, false repeats the label on every row.
     */
    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    public TimePickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
        labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        bgColor = color;
        return this;
    }

    /**
     * This is stored only, because the stub's picker never reads it. Android-PickerView colours
     * the wheels' divider lines with it.
     */
    public TimePickerBuilder setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    /**
     * This is stored only. Android-PickerView draws the rows away from the centre in this colour,
     * but the stub's picker never reads it.
     */
    public TimePickerBuilder setTextColorOut(int color) {
        textColorOut = color;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        titleBgColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    /** The text size (sp) of the confirm and cancel buttons. */
    public TimePickerBuilder setSubCalSize(int size) {
        subCalSize = size;
        return this;
    }

    public TimePickerBuilder setTitleSize(int size) {
        titleSize = size;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        contentTextSize = size;
        return this;
    }

    /**
     * This is stored only. Android-PickerView spaces the wheel rows by it, but NumberPicker keeps
     * its own spacing.
     */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
