/*
 * Null-tolerant readers for org.json objects. Each accepts a null JSONObject and falls back to a
 * default or null instead of throwing like the get methods.
 */
package com.melnodex.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取JSON字段，缺少时取默认值
 */
public class JsonUtil {

    /**
     * 字段的文字，对象为null、字段缺少或为JSON null时返回默认值
     */
    public static String getString(JSONObject json, String key, String defaultValue) {
        // isNull is true both for a missing key and for JSON null, so {"k":null} gives
        // defaultValue rather than the text "null" that optString would return.
        if (json == null || key == null || json.isNull(key)) {
            return defaultValue;
        }
        // Values that are not strings are converted to text, so the number 5 becomes "5".
        return json.optString(key, defaultValue);
    }

    /**
     * 字段的对象，缺少或不是对象时返回null
     */
    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * 字段的布尔值，数字非0为true，缺少时返回默认值
     */
    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null || key == null || json.isNull(key)) {
            return defaultValue;
        }
        // The raw value and the same default are handed to StringUtils.toBoolean for conversion.
        return StringUtils.toBoolean(json.opt(key), defaultValue);
    }

    /**
     * 字段的数组，缺少或不是数组时返回null
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /**
     * 字段的int值(数字或数字字符串)，缺少或不是数字时返回默认值
     */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json == null || key == null || json.isNull(key)) {
            return defaultValue;
        }
        // optInt converts numeric strings and truncates doubles, so "12" and 12.9 both give 12;
        // anything else gives defaultValue.
        return json.optInt(key, defaultValue);
    }
}
