/*
 * Converts between JSON text and objects through one Gson instance that every call shares.
 */
package com.cyratra.yzdeviceupdate.utils;

import com.google.gson.Gson;

/**
 * Json解析工具类
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
