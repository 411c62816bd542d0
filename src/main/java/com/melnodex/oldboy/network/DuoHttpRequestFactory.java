/*
 * Creates a new DuoHttpRequest bound to either the string converter or the JSON converter. All the
 * other factory methods delegate to these two, so the choice of name changes nothing about the
 * request.
 */
package com.melnodex.oldboy.network;

import com.melnodex.oldboy.data.codec.JsonConverter;
import com.melnodex.oldboy.data.codec.StringConverter;

import org.json.JSONObject;

public class DuoHttpRequestFactory {
    /**
     * Replies are decoded as plain strings; every call builds a separate instance, so requests
     * never share fields.
     */
    public static DuoHttpRequest<String, StringConverter> newStringRequest() {
        return new DuoHttpRequest<>(StringConverter.getInstance());
    }

    /**
     * Replies are decoded as JSONObject; the converter object comes from
     * JsonConverter.getInstance.
     */
    public static DuoHttpRequest<JSONObject, JsonConverter> newJsonRequest() {
        return new DuoHttpRequest<>(JsonConverter.getInstance());
    }

    // The callers name the two kinds of request in several ways; each call gives a new request.
    public static DuoHttpRequest<JSONObject, JsonConverter> getInstance() {
        return newJsonRequest();
    }

    public static DuoHttpRequest<JSONObject, JsonConverter> getFeedInstance() {
        return newJsonRequest();
    }

    public static DuoHttpRequest<JSONObject, JsonConverter> getJsonRequest() {
        return newJsonRequest();
    }

    public static DuoHttpRequest<JSONObject, JsonConverter> getJsonRequester() {
        return newJsonRequest();
    }

    public static DuoHttpRequest<JSONObject, JsonConverter> forJson() {
        return newJsonRequest();
    }

    /**
     * Despite the name, this returns the same plain JSON request; encryption happens only through
     * the asyncJsonPostEncrypt and syncJsonPostEncrypt calls.
     */
    public static DuoHttpRequest<JSONObject, JsonConverter> getEncryptedClient() {
        return newJsonRequest();
    }

    public static DuoHttpRequest<JSONObject, JsonConverter> encryptInstance() {
        return newJsonRequest();
    }

    public static DuoHttpRequest<String, StringConverter> getStringRequest() {
        return newStringRequest();
    }

    public static DuoHttpRequest<String, StringConverter> getStringRequester() {
        return newStringRequest();
    }

    public static DuoHttpRequest<String, StringConverter> forString() {
        return newStringRequest();
    }

    public static DuoHttpRequest<String, StringConverter> plainInstance() {
        return newStringRequest();
    }

    public static DuoHttpRequest<String, StringConverter> getDefaultClient() {
        return newStringRequest();
    }
}
