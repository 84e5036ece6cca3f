package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served): a Dialog at
 * the screen's bottom with a title bar (cancel, title, confirm) over one NumberPicker wheel for each
 * shown part of the time (year, month, day, hour, minute, second), each with its label. The day
 * wheel follows the month's length, and the date wheels keep within the range of setRangDate. The
 * confirm button hands the picked time to the listener and closes the picker.
 * NumberPicker draws its rows in one colour, textColorCenter, and its own divider, so dividerColor,
 * textColorOut and lineSpacingMultiplier change nothing; the labels stand beside their wheels.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder options;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Dialog dialog;
    private Calendar date;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Context context = options.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(context, "取消", options.cancelColor, options.subCalSize);
        TextView title = text(context, options.title, options.titleColor, options.titleSize);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(context, "确定", options.submitColor, options.subCalSize);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(options.bgColor);
        row.setGravity(Gravity.CENTER);
        int[] max = {2100, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setMinValue(i < 3 ? 1 : 0);
            wheel.setMaxValue(max[i]);
            // Below API 29, textColorCenter and contentTextSize are not applied to the wheels at
            // all. Android-PickerView draws its own wheels, so it applies them on every version.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(options.textColorCenter);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                        context.getResources().getDisplayMetrics()));
            }
            if (i < 2) {
                wheel.setOnValueChangedListener((picker, oldValue, newValue) -> fitDateWheels());
            }
            wheels[i] = wheel;
            row.addView(wheel);
            // Each label sits once beside its wheel whatever centerLabel says. Android-PickerView
            // shows it only on the centre row, or on every row with isCenterLabel(false).
            row.addView(text(context, options.labels[i], options.textColorCenter, options.contentTextSize));
        }
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The picker is always a Dialog here. Android-PickerView lays the picker over the
        // activity's own view unless isDialog(true) is set.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            if (options.listener != null) {
                options.listener.onTimeSelect(picked().getTime(), v);
            }
            dialog.dismiss();
        });
        setDate(options.date);
    }

    private static TextView text(Context context, String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** The time the wheels show next; null is now. A date out of the range shows its nearest end. */
    public void setDate(Calendar date) {
        this.date = (Calendar) (date == null ? Calendar.getInstance() : date).clone();
        if (options.startDate != null && this.date.before(options.startDate)) {
            this.date = (Calendar) options.startDate.clone();
        }
        if (options.endDate != null && this.date.after(options.endDate)) {
            this.date = (Calendar) options.endDate.clone();
        }
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                if (i < 3) {
                    fitDateWheels();
                }
                NumberPicker wheel = wheels[i];
                // a wheel wraps a value past its ends round to the other end: bound it first
                wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(),
                        this.date.get(FIELDS[i]) + (i == 1 ? 1 : 0))));
            }
        }
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Bounds the year, month and day wheels by the range and the shown month's length. */
    private void fitDateWheels() {
        Calendar start = options.startDate;
        Calendar end = options.endDate;
        int year = value(0, Calendar.YEAR);
        int month = value(1, Calendar.MONTH);
        setRange(wheels[0], start == null ? 1900 : start.get(Calendar.YEAR), end == null ? 2100 : end.get(Calendar.YEAR));
        boolean startYear = start != null && year == start.get(Calendar.YEAR);
        boolean endYear = end != null && year == end.get(Calendar.YEAR);
        setRange(wheels[1], startYear ? start.get(Calendar.MONTH) + 1 : 1, endYear ? end.get(Calendar.MONTH) + 1 : 12);
        month = value(1, Calendar.MONTH);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(value(0, Calendar.YEAR), month, 1);
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean startMonth = startYear && month == start.get(Calendar.MONTH);
        boolean endMonth = endYear && month == end.get(Calendar.MONTH);
        setRange(wheels[2], startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? Math.min(days, end.get(Calendar.DAY_OF_MONTH)) : days);
    }

    /** The shown value of a date wheel, as the Calendar field holds it (months from 0). */
    private int value(int wheel, int field) {
        if (wheels[wheel] == null) {
            return date.get(field);
        }
        return wheels[wheel].getValue() - (wheel == 1 ? 1 : 0);
    }

    private static void setRange(NumberPicker wheel, int min, int max) {
        if (wheel == null) {
            return;
        }
        if (min > wheel.getMaxValue()) {
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
        } else {
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
        }
    }

    /** The time of the wheels; the parts without a wheel keep those of the date last set. */
    private Calendar picked() {
        Calendar picked = (Calendar) date.clone();
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                picked.set(FIELDS[i], wheels[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        return picked;
    }
}
