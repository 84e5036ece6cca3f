/*
 * Turns JSON into objects with one shared Gson instance, which Gson allows to be used from several
 * threads.
 */
package com.landetia.utils;

import com.google.gson.Gson;

/**
 * JSON 转换
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T toObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
