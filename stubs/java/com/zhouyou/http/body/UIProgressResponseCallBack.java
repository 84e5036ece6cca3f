package com.zhouyou.http.body;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for RxEasyHttp's UIProgressResponseCallBack (com.zhouyou.http, not served): hears on the
 * main thread how much of an uploaded file has been sent.
 */
public abstract class UIProgressResponseCallBack {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onUIResponseProgress(long bytesRead, long contentLength, boolean done);

    /** Called on the sending thread; hands the progress on to the main thread. */
    void onProgress(long bytesRead, long contentLength, boolean done) {
        handler.post(() -> onUIResponseProgress(bytesRead, contentLength, done));
    }
}
