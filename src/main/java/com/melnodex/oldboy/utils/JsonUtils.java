package com.melnodex.oldboy.utils;

import com.alibaba.fastjson.JSON;
import com.melnodex.oldboy.log.Logger;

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
}
