package com.hyphenate;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): the result of an IM request. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
