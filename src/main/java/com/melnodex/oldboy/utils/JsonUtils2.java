package com.melnodex.oldboy.utils;

import org.json.JSONArray;

import java.util.List;

/**
 * Bean mapping on fastjson, for the callers that turn whole objects and lists into JSON text and
 * back (JsonUtils reads single fields). Every method returns null on a null input or a failure.
 */
public class JsonUtils2 {

    public static <T> T fromJson(String json, Class<T> cls) {
        return JsonUtils.fromJson(json, cls);
    }

    public static <T> T parse(String json, Class<T> cls) {
        return JsonUtils.fromJson(json, cls);
    }

    public static <T> T parseObject(String json, Class<T> cls) {
        return JsonUtils.fromJson(json, cls);
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        return JsonUtils.fromJson(json, cls);
    }

    public static <T> List<T> parseList(String json, Class<T> cls) {
        return JsonUtils.parseArray(json, cls);
    }

    public static <T> List<T> parseArray(String json, Class<T> cls) {
        return JsonUtils.parseArray(json, cls);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        return JsonUtils.parseArray(json, cls);
    }

    public static String toJson(Object obj) {
        return JsonUtils.toJson(obj);
    }

    public static JSONArray toJsonArray(Object obj) {
        String json = JsonUtils.toJson(obj);
        if (json == null) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }
}
