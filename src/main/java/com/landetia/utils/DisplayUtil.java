/*
 * Screen metrics are read from the application context's resources.
 */
package com.landetia.utils;

import android.util.DisplayMetrics;

import com.landetia.DNJApplication;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return DNJApplication.getContext().getResources().getDisplayMetrics();
    }

    /**
     * The screen's width in pixels.
     */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28 px.
        return (int) (dp * metrics().density + 0.5f);
    }
}
