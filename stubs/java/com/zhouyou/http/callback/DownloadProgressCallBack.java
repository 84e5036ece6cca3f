package com.zhouyou.http.callback;

/**
 * Stand-in for RxEasyHttp's DownloadProgressCallBack (com.zhouyou.http, not served): hears a download
 * on the main thread: onStart, update as the bytes arrive, then onComplete with the saved file's path,
 * or onError.
 */
public abstract class DownloadProgressCallBack<T> extends CallBack<T> {
    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onCompleted() {
    }
}
