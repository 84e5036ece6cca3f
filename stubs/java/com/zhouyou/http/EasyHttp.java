package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for RxEasyHttp's EasyHttp (com.zhouyou.http, not served): the global settings of the
 * app's HTTP requests and the start of each one. OkHttp sends them, on RxJava's io scheduler; relative
 * paths resolve against the base URL.
 */
public final class EasyHttp {
    private static Application context;
    private static volatile EasyHttp instance;
    private static final OkHttpClient client = new OkHttpClient();
    private String baseUrl;

    private EasyHttp() {
    }

    public static void init(Application app) {
        context = app;
    }

    public static Application getContext() {
        // Before init() this stub returns null; the library throws, asking for init() in the
        // Application first.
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

    /** The client every request starts from (its own interceptors are added to a copy). */
    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }
}
