/*
 * Shows a short toast through the application context, so no screen reference is held.
 */
package com.landetia.utils;

import android.widget.Toast;

import com.landetia.DNJApplication;

/**
 * 吐司提示
 */
public class ToastUtil {

    public static void showShort(String message) {
        Toast.makeText(DNJApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
