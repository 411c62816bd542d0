/*
 * Converts a user's post page into a PostBeanList and back, using JsonListUtils with
 * PostResponseParser as the per-post converter. parse reads "hasmore", which is true when absent,
 * and the "post" array. serialize builds the same keys plus "num" and wraps them as "data" in an
 * envelope with "code" 0 and an empty "msg".
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.list.PostBeanList;

import java.util.List;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONObject;

public class UserPostListParser {
    private static final String TAG = "UserPostBeanListParser";

    private static UserPostListParser instance = new UserPostListParser();

    public static UserPostListParser getInstance() {
        return instance;
    }

    public PostBeanList parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Any failure, whether in the flag or in any post, returns null rather than a partial
        // list.
        try {
            PostBeanList postlist = new PostBeanList();
            postlist.setHasMore(JsonUtils.getBoolean(json, "hasmore", true));
            List<PostBean> beans = JsonListUtils.parseFieldArray(json, "post", PostResponseParser.getInstance());
            postlist.addAll(beans);
            return postlist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject serialize(PostBeanList postList) {
        if (postList == null) {
            return null;
        }
        try {
            JSONObject data = JsonListUtils.toJsonObjectWithKey(postList, PostResponseParser.getInstance(), "post");
            // "num" is the list's size, written after the helper has filled the "post" array.
            data.put("hasmore", postList.isHasMore());
            data.put("num", postList.size());
            JSONObject json = new JSONObject();
            json.put("data", data);
            json.put("code", 0);
            json.put("msg", "");
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
