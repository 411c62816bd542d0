/*
 * Reads a server response envelope whose payload is a UserBean, using Gson with a TypeToken so the
 * generic payload type survives erasure. parseUser and parseUserResponse both forward to
 * parseResponse, so all three give the same result. The instance is a singleton with a private
 * constructor.
 */
package com.melnodex.oldboy.data.parser;

import android.text.TextUtils;

import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ResponseParser {
    private static ResponseParser instance = new ResponseParser();

    public static ResponseParser getInstance() {
        return instance;
    }

    private ResponseParser() {
    }

    /**
     * Null or empty text gives null, and malformed JSON is printed and also gives null instead of
     * throwing.
     */
    public BaseResponse<UserBean> parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BaseResponse<UserBean> response = null;
        try {
            Type type = new TypeToken<BaseResponse<UserBean>>() {
            }.getType();
            response = new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return response;
    }


    public BaseResponse<UserBean> parseUser(String json) {
        return parseResponse(json);
    }

    public JSONObject serialize(BaseResponse<UserBean> response) {
        return null;
    }

    public BaseResponse<UserBean> parseUserResponse(String json) {
        return parseUser(json);
    }
}
