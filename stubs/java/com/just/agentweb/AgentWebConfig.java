package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.File;

/**
 * Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb, not served), on Android's own
 * CookieManager and the web view's cache folders.
 */
public class AgentWebConfig {

    /** Stores the cookie ("name=value") for the url, so the web view's requests to it carry it. */
    public static void syncCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        cookieManager.flush();
    }

    /** Deletes what the web views keep on disk in the app's cache folder. */
    public static void clearDiskCache(Context context) {
        for (String name : new String[]{"WebView", "org.chromium.android_webview"}) {
            delete(new File(context.getCacheDir(), name));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
