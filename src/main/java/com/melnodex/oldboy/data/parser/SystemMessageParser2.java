/*
 * Maps a single system message object to UserSysMessageBean and writes a reduced form back. Common
 * fields are read with defaults, and then the numeric "type" selects extra fields: a version name
 * and update URL, a post id, a streamer user, or a "from" artist. The last two are read as strings
 * and decoded by JsonUtils2.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.bean.UserSysMessageBean;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageParser2 {
    private static final String TAG = "r";
    private static SystemMessageParser2 instance = new SystemMessageParser2();

    public static SystemMessageParser2 getInstance() {
        return instance;
    }

    /**
     * Null text gives null, and invalid JSON is printed and also gives null.
     */
    public UserSysMessageBean parseString(String json) {
        try {
            if(json != null) {
                JSONObject jo = new JSONObject(json);
                return parse(jo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public UserSysMessageBean parse(JSONObject json) {

        if (json == null) {
            return null;
        }
        // Any exception in this block, including one from a type-specific branch, discards the
        // whole item and returns null.
        try {
            UserSysMessageBean item = new UserSysMessageBean();
            item.setId(JsonUtils.getInt(json, "id", 0));
            item.setType(JsonUtils.getInt(json, "type", 0));
            item.setSuid(JsonUtils.getInt(json, "suid", 0));
            item.setTitle(JsonUtils.getString(json, "title", ""));
            item.setDesc(JsonUtils.getString(json, "desp", ""));
            item.setTime(JsonUtils.getLong(json, "time", 0L));
            // "content" is read both as an object, to get the reason, and as a string, to get the
            // stored content.
            JSONObject jsonContent = JsonUtils.getJSONObject(json, "content");
            if (jsonContent != null) {
                item.setReason(JsonUtils.getString(jsonContent, "reason", ""));
            }
            item.setContent(JsonUtils.getString(json, "content", ""));

            if (1007 == item.getType()) {
                // Type 1007 takes its version name and update URL from the "content" object.
                JSONObject jo = JsonUtils.getJSONObject(json, "content");
                if (null != jo) {
                    item.setVersionName(JsonUtils.getString(jo, "new_version"));
                    item.setUpdateUrl(JsonUtils.getString(jo, "url"));
                }
            }
            if (2003 == item.getType()) {
                item.setPostId(JsonUtils.getInt(json, "postId", 0));
            }
            if (2008 == item.getType()) {
                // Both user objects are fetched as strings and then decoded into their classes by
                // JsonUtils2.
                String userinfo = JsonUtils.getString(json, "streamer");
                SimpleUserInfo simplyUserInfo = JsonUtils2.fromJson(userinfo, SimpleUserInfo.class);
                item.setUserInfo(simplyUserInfo);
            }
            if (2010 == item.getType() || 2011 == item.getType()) {
                String from = JsonUtils.getString(json, "from");
                ArtistBean follower = JsonUtils2.fromJson(from, ArtistBean.class);
                item.setFrom(follower);
            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public JSONObject serialize(UserSysMessageBean bean) {
        if(bean == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject();

            // The description is written under "desp", the key parse reads, and time is written as
            // a string. suid, reason, post id and the type-specific objects are not written, so a
            // write followed by a read loses them.
            jo.put("id", bean.getId());
            jo.put("title", StringUtils.toStr(bean.getTitle(), ""));
            jo.put("type", bean.getType());
            jo.put("time", StringUtils.toStr(bean.getTime(), ""));
            jo.put("desp", StringUtils.toStr(bean.getDesc(), ""));
            jo.put("content", StringUtils.toStr(bean.getContent(), ""));
            return jo;
        } catch (Exception e) {
        }

        return null;
    }

}
