package com.melnodex.oldboy.data.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在 JSON 与 bean 之间转换
 */
public interface JsonConverter<T> {
    /**
     * Implementations in this package return null for null input rather than throwing.
     */
    T parse(JSONObject json) throws JSONException;

    JSONObject serialize(T data);
}
