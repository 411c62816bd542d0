/*
 * Maps post JSON to PostBean with two libraries: parse and parseResponse use Gson, while parseJson
 * and serialize use fastjson. Both single-post readers copy the author's suid and picture URL onto
 * the post's media items and return null on any failure. The class is a singleton with a private
 * constructor, and the list parsers use it as their per-post converter.
 */
package com.melnodex.oldboy.data.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class PostResponseParser implements JsonConverter<PostBean> {
    private static PostResponseParser instance = new PostResponseParser();

    public static PostResponseParser getInstance() {
        return instance;
    }

    private PostResponseParser() {
    }

    /**
     * Reads a whole BaseResponse envelope with a PostBean payload. Null or empty text gives null,
     * and malformed JSON is printed and also gives null.
     */
    public BaseResponse<PostBean> parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BaseResponse<PostBean> response = null;
        try {
            Type type = new TypeToken<BaseResponse<PostBean>>() {
            }.getType();
            response = new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The object is turned back into text and read by Gson, so field names follow PostBean's Gson
     * mapping. The declared JSONException never escapes, because every failure is caught and gives
     * null.
     */
    @Override
    public PostBean parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        PostBean bean = null;
        try {
            bean = new Gson().fromJson(json.toString(), PostBean.class);
            if (bean != null) {
                UserBean user = bean.getUser();
                if (user != null && bean.getMedia() != null) {
                    // Copies the author's suid and picture URL into every media item. A post with
                    // no media list is returned as it is.
                    for (PostMediaBean media : bean.getMedia()) {
                        media.setSuid(user.getSuid());
                        media.setUser_pic_url(user.getPicurl());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }


    /**
     * Works like parse but takes raw text and maps it with fastjson, so fastjson's field mapping
     * applies instead of Gson's.
     */
    public PostBean parseJson(String json) {
        if (json == null) {
            return null;
        }
        PostBean bean = null;
        try {
            bean = JSON.parseObject(json, PostBean.class);
            if (bean != null) {
                UserBean user = bean.getUser();
                if (user != null && bean.getMedia() != null) {
                    for (PostMediaBean media : bean.getMedia()) {
                        media.setSuid(user.getSuid());
                        media.setUser_pic_url(user.getPicurl());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }


    @Override
    public JSONObject serialize(PostBean bean) {
        JSONObject json = null;
        try {
            // fastjson writes the bean and org.json reads the text back; if that read fails, the
            // result is null.
            json = new JSONObject(JSON.toJSONString(bean));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
