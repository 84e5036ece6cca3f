package com.hyphenate.util;

import android.util.Log;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): its log, on Android's. */
public class EMLog {
    public static void d(String tag, String message) {
        // Goes only to logcat here; the SDK's EMLog also writes its own log file.
        Log.d(tag, message);
    }
}
