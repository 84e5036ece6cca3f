package com.just.agentweb;

import android.webkit.CookieManager;

/**
 * Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb, not served), on Android's own
 * CookieManager.
 */
public class AgentWebConfig {

    /** Stores the cookie ("name=value") for the url, so the web view's requests to it carry it. */
    public static void syncCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        cookieManager.flush();
    }
}
