/*
 * Converts a post page object into a PostBeanList and back. parse reads "hasmore", which is true
 * when absent, and the "post" array, and turns each entry into a PostBean through
 * PostResponseParser. serialize writes each post as a JSON string inside that array, along with
 * "hasmore" and a "num" count.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.list.PostBeanList;

import java.util.ArrayList;
import java.util.List;

import com.melnodex.common.util.ConvertUtils;
import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListParser {
    private static final String TAG = "PostBeanListParser";

    private static PostListParser instance = new PostListParser();

    public static PostListParser getInstance() {
        return instance;
    }

    public PostBeanList parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // One bad entry, or a "post" value that is not an array, makes the whole call return null
        // instead of a partial list.
        try {
            PostBeanList postlist = new PostBeanList();
            boolean hasmore = JsonUtils.getBoolean(json, "hasmore", true);
            postlist.setHasMore(hasmore);
            List<PostBean> beans = new ArrayList<>();
            JSONArray jarr = (JSONArray) json.get("post");
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    // Each element is turned into a string and re-parsed, so an entry can be a
                    // JSON object or a JSON-encoded string; serialize writes strings.
                    String objstr = ConvertUtils.toStr(jarr.get(i), null);
                    JSONObject jobj = new JSONObject(objstr);
                    PostBean post = PostResponseParser.getInstance().parse(jobj);
                    beans.add(post);
                }
            }
            // Posts go into a separate list and are added in one step, only after every entry has
            // been parsed.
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
            JSONObject json = new JSONObject();
            JSONArray jsonAttArray = new JSONArray();
            for (PostBean bean : postList) {
                JSONObject jobj = PostResponseParser.getInstance().serialize(bean);
                // A post that PostResponseParser cannot serialize is left out, but "num" still
                // counts the list. For example, three posts with one failure give two strings in
                // the array and a num of 3.
                if (jobj != null) {
                    jsonAttArray.put(jobj.toString());
                }
            }
            json.put("post", jsonAttArray);
            json.put("hasmore", postList.isHasMore());
            json.put("num", postList.size());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
