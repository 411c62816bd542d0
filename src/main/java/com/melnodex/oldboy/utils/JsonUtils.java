package com.melnodex.oldboy.utils;

import com.alibaba.fastjson.JSON;
import com.melnodex.oldboy.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JsonUtils {
    private static final String JSON_LOG_TAG = "p";

    /**
     * A null input and a parse failure both return null; errors are only logged.
     */
    public static <T> T fromJson(String jsonStr, Class<T> cls) {
        if (null == jsonStr) {
            return null;
        }
        T ok = null;
        try {
            ok = JSON.parseObject(jsonStr, cls);
        } catch (Exception e) {
            Logger.error(JSON_LOG_TAG, "jsonToBean: " + e.getMessage());
        }
        return ok;
    }

    /**
     * Returns null when serialization throws.
     */
    public static String toJson(Object obj) {
        String jsonStr = null;
        try {
            jsonStr = JSON.toJSONString(obj);
        } catch (Exception e) {
            Logger.error(JSON_LOG_TAG, "toJsonString: " + e.getMessage());
        }
        return jsonStr;
    }

    /**
     * Same as fromJson: null for a null input or a parse failure.
     */
    public static <T> T parseObject(String jsonStr, Class<T> cls) {
        return fromJson(jsonStr, cls);
    }

    /**
     * A null input and a parse failure both return null; errors are only logged.
     */
    public static <T> List<T> parseArray(String jsonStr, Class<T> cls) {
        if (null == jsonStr) {
            return null;
        }
        List<T> list = null;
        try {
            list = JSON.parseArray(jsonStr, cls);
        } catch (Exception e) {
            Logger.error(JSON_LOG_TAG, "jsonToList: " + e.getMessage());
        }
        return list;
    }

    /**
     * The value under key as text, or def when the object is null, the key is missing or its
     * value is JSON null. Numbers and booleans come back as their text.
     */
    public static String getString(JSONObject json, String key, String def) {
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    /** The value under key as text; a missing value throws. */
    public static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    public static String getJsonString(JSONObject json, String key) throws JSONException {
        return getString(json, key);
    }

    public static String optString(JSONObject json, String key, String def) {
        return getString(json, key, def);
    }

    /**
     * The value under key as an int (numbers and numeric text), or def when it is missing or
     * not a number.
     */
    public static int getInt(JSONObject json, String key, int def) {
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        return json.optInt(key, def);
    }

    /** The value under key as an int (numbers and numeric text); a missing value throws. */
    public static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    public static int getIntOrDefault(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static long getLong(JSONObject json, String key, long def) {
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        return json.optLong(key, def);
    }

    /**
     * The value under key as a boolean. Besides true/false (also as text), the server sends
     * flags such as "hasmore" as numbers, where any value but 0 is true. Anything else gives def.
     */
    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (json == null || key == null || json.isNull(key)) {
            return def;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = String.valueOf(value).trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        try {
            return Integer.parseInt(text) != 0;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The value under key as a boolean, read as getBoolean(json, key, false) does; a missing
     * value throws.
     */
    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        if (!json.has(key)) {
            throw new JSONException("No value for " + key);
        }
        return getBoolean(json, key, false);
    }

    /** The array under key, or null when it is missing or not an array. */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONArray(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }

    /** The object under key; a missing value or one that is not an object throws. */
    public static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    /** The object under key, or null when it is missing or not an object. */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONObject(key);
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    /** The int under key; a missing or non-numeric value throws. */
    public static int requireInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    /** The text under key; a missing value throws. */
    public static String requireString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    public static <T> List<T> parseList(String jsonStr, Class<T> cls) {
        return parseArray(jsonStr, cls);
    }
}
