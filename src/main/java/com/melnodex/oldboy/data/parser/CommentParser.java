/*
 * Turns comment JSON into CommentBean objects and back. parseResponse maps a whole response
 * envelope with Gson. parse and parseComment map a single comment with fastjson, from a JSONObject
 * or from raw text, and then copy the commenter's suid and picture URL onto each attached media
 * item. serialize goes the other way through fastjson text.
 */
package com.melnodex.oldboy.data.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser implements JsonConverter<CommentBean> {

    private CommentParser(){

    }

    private static CommentParser INSTANCE = new CommentParser();

    public static CommentParser getInstance(){
        return INSTANCE;
    }
    public BaseResponse<CommentBean> parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BaseResponse<CommentBean> fromJson = null;
        try {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
            // BaseResponse<CommentBean> with its CommentBean type instead of an erased raw type.
            Type type = new TypeToken<BaseResponse<CommentBean>>() {
            }.getType();
            fromJson = new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return fromJson;
    }
    @Override
    public CommentBean parse(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        CommentBean comment = null;
        try {
            comment = JSON.parseObject(obj.toString(), CommentBean.class);
            if (comment != null) {
                UserBean user = comment.getUser();
                // Media items are stamped only when the comment has a user. Any exception in this
                // block, including from the media loop, is printed, and the comment parsed so far
                // is still returned.
                if (user != null) {
                    List<PostMediaBean> videos = comment.getMedia();
                    for (PostMediaBean video : videos) {
                        video.setSuid(user.getSuid());
                        video.setUser_pic_url(user.getPicurl());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * Same mapping as parse, but from a string; only null is rejected up front.
     */
    public CommentBean parseComment(String str) throws JSONException {
        if (str == null)
            return null;
        CommentBean comment = null;
        try {
            comment = JSON.parseObject(str, CommentBean.class);
            if (comment != null) {
                UserBean user = comment.getUser();
                if (user != null) {
                    List<PostMediaBean> videos = comment.getMedia();
                    for (PostMediaBean video : videos) {
                        video.setSuid(user.getSuid());
                        video.setUser_pic_url(user.getPicurl());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    @Override
    public JSONObject serialize(CommentBean comment) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(JSON.toJSONString(comment));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
