package com.zhouyou.http.model;

import com.zhouyou.http.body.UIProgressResponseCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for RxEasyHttp's HttpParams (com.zhouyou.http, not served): a request's parameters, text
 * and files. A POST sends them as a form, as a multipart form when there are files (several under one
 * key are all sent); a GET as its query.
 */
public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<FileWrapper>> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, File file, UIProgressResponseCallBack callBack) {
        put(key, file, file.getName(), callBack);
    }

    public void put(String key, File file, String fileName, UIProgressResponseCallBack callBack) {
        List<FileWrapper> files = fileParamsMap.get(key);
        if (files == null) {
            files = new ArrayList<>();
            fileParamsMap.put(key, files);
        }
        files.add(new FileWrapper(file, fileName, callBack));
    }

    /** Several files under one key. */
    public void putFileParams(String key, List<File> files, UIProgressResponseCallBack callBack) {
        for (File file : files) {
            put(key, file, callBack);
        }
    }

    /** One file to upload, with the callback that hears its progress. */
    public static class FileWrapper {
        public final File file;
        public final String fileName;
        public final UIProgressResponseCallBack callBack;

        FileWrapper(File file, String fileName, UIProgressResponseCallBack callBack) {
            this.file = file;
            this.fileName = fileName;
            this.callBack = callBack;
        }
    }
}
