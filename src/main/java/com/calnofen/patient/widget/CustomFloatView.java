/*
 * A blank View that records the display's pixel width and height when constructed; it adds no
 * drawing or touch handling of its own.
 */
package com.calnofen.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

public class CustomFloatView extends View {

    /**
     * Read once from DisplayMetrics, so they are not refreshed after a rotation or resize.
     */
    int screenWidth;
    int screenHeight;

    public CustomFloatView(Context context) {
        this(context,null);
    }

    public CustomFloatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public CustomFloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

    }
}
