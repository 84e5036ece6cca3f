package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * Stand-in for RxEasyHttp's request builders (com.zhouyou.http, not served): what every request has,
 * and its sending. OkHttp sends it on RxJava's io scheduler; the callback hears on the main thread.
 * A relative url resolves against EasyHttp's base URL.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private final String url;
    private final HttpHeaders headers = new HttpHeaders();
    HttpParams params = new HttpParams();
    private final List<okhttp3.Interceptor> interceptors = new ArrayList<>();
    private String cacheKey;
    private CacheMode cacheMode;
    /** seconds a stored answer stays good; -1: for ever */
    private long cacheTime = -1;

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return self();
    }

    public R params(HttpParams params) {
        this.params = params;
        return self();
    }

    public R addInterceptor(okhttp3.Interceptor interceptor) {
        interceptors.add(interceptor);
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    /** The request for {@code url}, with its method and body. */
    abstract Request.Builder request(HttpUrl url);

    Call newCall() throws IOException {
        HttpUrl base = HttpUrl.get(EasyHttp.getBaseUrl());
        HttpUrl target = base.resolve(url);
        if (target == null) throw new IOException("not a URL: " + url);
        Request.Builder request = request(target);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        OkHttpClient.Builder client = EasyHttp.getOkHttpClient().newBuilder();
        for (okhttp3.Interceptor interceptor : interceptors) client.addInterceptor(interceptor);
        return client.build().newCall(request.build());
    }

    private String load() throws IOException {
        try (Response response = newCall().execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
            return response.body().string();
        }
    }

    /**
     * Sends the request: the callback gets the answer's text (with a cache key and mode, first the
     * stored answer as the mode says), or the error; onCompleted comes after either.
     */
    public Disposable execute(CallBack<String> callBack) {
        Observable<String> answers = Observable.fromCallable(this::load);
        // Only CACHEANDREMOTEDISTINCT reads or writes the cache in this stub; any other mode, or
        // no key, always goes to the network, unlike RxEasyHttp, whose other modes such as
        // FIRSTCACHE and ONLYCACHE also use the cache.
        if (cacheKey != null && cacheMode == CacheMode.CACHEANDREMOTEDISTINCT) {
            File file = new File(new File(EasyHttp.getContext().getCacheDir(), "easy-http"),
                    ByteString.encodeUtf8(cacheKey).md5().hex());
            answers = Maybe.fromCallable(() -> readCache(file)).toObservable()
                    .concatWith(answers.doOnNext(answer -> writeCache(file, answer)))
                    .distinctUntilChanged();
        }
        callBack.onStart();
        return answers.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callBack::onSuccess, e -> {
                    callBack.onError(ApiException.handleException(e));
                    callBack.onCompleted();
                }, callBack::onCompleted);
    }

    /** The stored answer, or null when there is none or it has expired. */
    private String readCache(File file) throws IOException {
        if (!file.exists()) return null;
        if (cacheTime >= 0 && System.currentTimeMillis() - file.lastModified() > cacheTime * 1000) return null;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        }
    }

    private void writeCache(File file, String answer) throws IOException {
        file.getParentFile().mkdirs();
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(answer);
        }
    }
}
