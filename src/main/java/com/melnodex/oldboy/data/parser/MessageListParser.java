/*
 * Turns a message page object into a MessageBeanList and back. parseList reads the "hasmore" flag
 * and the "msg" array, passes each element with the caller's category to MessageParser.parse, and
 * keeps only beans that pass checkCompat. toJson rebuilds the same two keys from
 * MessageParser.serialize output.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.oldboy.data.bean.MessageBean;
import com.melnodex.oldboy.data.list.MessageBeanList;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListParser {
    private static MessageListParser instance = new MessageListParser();
    public static MessageListParser getInstance() {
        return instance;
    }

    /**
     * A null input gives null. Otherwise nothing is thrown: any exception, such as a missing "msg"
     * key or an element that is not an object, ends the loop, and the beans gathered up to that
     * point are returned.
     */
    public MessageBeanList parseList(JSONObject json, int cate) {
        if (json == null) {
            return null;
        }
        MessageBeanList res = new MessageBeanList();
        try {
            res.setHasMore(JsonUtils.getBoolean(json, "hasmore"));
            JSONArray jarr = (JSONArray) json.get("msg");
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject obj = jarr.getJSONObject(i);
                    MessageBean bean = MessageParser.getInstance().parse(obj, cate);
                    if (bean != null && bean.checkCompat()) {
                        res.add(bean);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    public JSONObject toJson(MessageBeanList beans) {
        // A null or empty list gives null rather than an object with an empty array.
        if(beans == null || beans.size() == 0) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for(MessageBean bean : beans) {
                JSONObject jo = MessageParser.getInstance().serialize(bean);
                if(jo != null) {
                    jsonArray.put(jo);
                }
            }
            jsonObject.put("hasmore", beans.isHasMore());
            jsonObject.put("msg", jsonArray);

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public MessageBeanList parse(JSONObject json, int cate) {
        return parseList(json, cate);
    }
}
