package com.melnodex.oldboy.network;

import com.melnodex.oldboy.data.codec.JsonConverter;
import com.melnodex.oldboy.data.codec.StringConverter;

import org.json.JSONObject;

public class DuoHttpRequestFactory {
    public static DuoHttpRequest<String, StringConverter> newStringRequest() {
        return new DuoHttpRequest<>(StringConverter.getInstance());
    }

    public static DuoHttpRequest<JSONObject, JsonConverter> newJsonRequest() {
        return new DuoHttpRequest<>(JsonConverter.getInstance());
    }
}
