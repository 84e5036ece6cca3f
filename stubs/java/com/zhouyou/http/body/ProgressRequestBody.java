package com.zhouyou.http.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Part of the RxEasyHttp stand-in: a request body that tells a UIProgressResponseCallBack how much of
 * it has been written.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final UIProgressResponseCallBack callBack;

    public ProgressRequestBody(RequestBody body, UIProgressResponseCallBack callBack) {
        this.body = body;
        this.callBack = callBack;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                callBack.onProgress(written, total, written == total);
            }
        });
        body.writeTo(counting);
        counting.flush();
    }
}
