package com.zhouyou.http.request;

import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for RxEasyHttp's DownloadRequest (com.zhouyou.http, not served): GETs a file into
 * savePath/saveName, telling the callback the progress on the main thread.
 */
public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    @Override
    Request.Builder request(HttpUrl url) {
        return new Request.Builder().url(url).get();
    }

    public Disposable execute(DownloadProgressCallBack<String> callBack) {
        File file = new File(savePath, saveName);
        callBack.onStart();
        // each item: bytes read, content length (-1 when unknown), 1 once the whole body is saved
        return Observable.<long[]>create(emitter -> {
            try (Response response = newCall().execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + response.message());
                ResponseBody body = response.body();
                long total = body.contentLength();
                long read = 0;
                file.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new java.io.FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        read += n;
                        emitter.onNext(new long[]{read, total, 0});
                    }
                }
                emitter.onNext(new long[]{read, total, 1});
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> callBack.update(p[0], p[1], p[2] == 1),
                        e -> callBack.onError(ApiException.handleException(e)),
                        () -> callBack.onComplete(file.getPath()));
    }
}
