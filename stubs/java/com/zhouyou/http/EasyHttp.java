package com.zhouyou.http;

import android.app.Application;

/**
 * Stand-in for RxEasyHttp's EasyHttp (com.zhouyou.http, not served): the global settings of the
 * app's HTTP requests.
 */
public final class EasyHttp {
    private static Application context;
    private static volatile EasyHttp instance;
    private String baseUrl;

    private EasyHttp() {
    }

    public static void init(Application app) {
        context = app;
    }

    public static Application getContext() {
        return context;
    }

    public static EasyHttp getInstance() {
        if (instance == null) {
            synchronized (EasyHttp.class) {
                if (instance == null) {
                    instance = new EasyHttp();
                }
            }
        }
        return instance;
    }

    public EasyHttp setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public static String getBaseUrl() {
        return getInstance().baseUrl;
    }
}
