/*
 * Forwards to JsonUtil.getString, so a null object, a missing key and JSON null all give the
 * default value.
 */
package com.melnodex.common.util;

import org.json.JSONObject;

/**
 * 读取JSON字段，同JsonUtil
 */
public class JsonHelper {

    public static String getString(JSONObject json, String key, String defaultValue) {
        return JsonUtil.getString(json, key, defaultValue);
    }
}
