package com.melnodex.oldboy.data.codec;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * The reply body as a JSONObject. The whole object is handed on (callers read "status" and "msg"
 * themselves); a body that is not a JSON object gives code -1. The "sig" member, when the server
 * sends one, is the signature the next request for the same cached url sends back.
 */
public class JsonConverter implements Converter<JSONObject> {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final JsonConverter sInstance = new JsonConverter();

    public static JsonConverter getInstance() {
        return sInstance;
    }

    @Override
    public JSONObject decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(new String(data, UTF8));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Response2<JSONObject> decodeResult(byte[] data) {
        JSONObject json = decode(data);
        if (json == null) {
            return new Response2<JSONObject>(-1, "数据解析错误", null);
        }
        return new Response2<JSONObject>(0, json.optString("sig", null), json);
    }

    @Override
    public byte[] encode(JSONObject obj) {
        return obj == null ? null : obj.toString().getBytes(UTF8);
    }
}
