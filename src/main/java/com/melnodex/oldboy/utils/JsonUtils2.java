/*
 * Every parse name leads to one of two bodies: fromJson for one object and parseList for a list.
 * Each body makes a new Gson and catches every exception, so bad JSON or a wrong type gives null.
 * toJsonArray goes through toJson and then org.json's JSONArray, so it gives null unless the
 * object serialises to a JSON array.
 */
package com.melnodex.oldboy.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.List;

/**
 * Bean mapping on Gson, which reads and writes the beans' fields under their own names (or their
 * SerializedName), for the callers that turn whole objects and lists into JSON text and back
 * (JsonUtils reads single fields). Every method returns null on a null input or a failure.
 */
public class JsonUtils2 {

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parse(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseObject(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> List<T> parseList(String json, Class<T> cls) {
        try {
            // TypeToken.getParameterized builds List of cls at run time, because a generic class
            // argument cannot be written as a class literal. A raw List would make Gson fill the
            // list with its own maps instead of cls objects.
            return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> cls) {
        return parseList(json, cls);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        return parseList(json, cls);
    }

    public static String toJson(Object obj) {
        try {
            return new Gson().toJson(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray toJsonArray(Object obj) {
        String json = toJson(obj);
        if (json == null) {
            return null;
        }
        try {
            // A bean serialises to a JSON object, which fails here and gives null. A list or array
            // gives the JSONArray.
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }
}
