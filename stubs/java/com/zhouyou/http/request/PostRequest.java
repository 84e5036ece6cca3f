package com.zhouyou.http.request;

import com.zhouyou.http.body.ProgressRequestBody;
import com.zhouyou.http.model.HttpParams;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for RxEasyHttp's PostRequest (com.zhouyou.http, not served): a POST of the given body, else
 * of the params (a form; a multipart form when they hold files).
 */
public class PostRequest extends BaseRequest<PostRequest> {
    private RequestBody requestBody;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    Request.Builder request(HttpUrl url) {
        return new Request.Builder().url(url).post(requestBody != null ? requestBody : paramsBody());
    }

    private RequestBody paramsBody() {
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, List<HttpParams.FileWrapper>> files : params.fileParamsMap.entrySet()) {
            for (HttpParams.FileWrapper file : files.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.fileName);
                RequestBody body = RequestBody.create(file.file,
                        MediaType.parse(type != null ? type : "application/octet-stream"));
                if (file.callBack != null) body = new ProgressRequestBody(body, file.callBack);
                form.addFormDataPart(files.getKey(), file.fileName, body);
            }
        }
        return form.build();
    }
}
