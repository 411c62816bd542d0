/*
 * Converts a system message page into a SystemMessageBeanList of UserSysMessageBean items, passing
 * each item to SystemMessageParser2. Reading takes "hasmore" and the "msgs" array from the given
 * object. Writing wraps the items in an envelope with "msg", "code" 0 and a "data" object that
 * holds "hasmore" and "msgs".
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.oldboy.data.bean.UserSysMessageBean;
import com.melnodex.oldboy.data.list.SystemMessageBeanList;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageParser {
    private static SystemMessageParser instance = new SystemMessageParser();
    public static SystemMessageParser getInstance() {
        return instance;
    }

    public SystemMessageBeanList parse(JSONObject json, int cate) {
        return parseList(json, cate);
    }

    /**
     * A null input gives null. Otherwise any exception, such as a missing "msgs" key, ends reading
     * and returns the items gathered so far, and null items from SystemMessageParser2 are skipped.
     */
    public SystemMessageBeanList parseList(JSONObject json, int cate) {
        if (json == null) {
            return null;
        }
        SystemMessageBeanList res = new SystemMessageBeanList();
        try {
            res.setHasMore(JsonUtils.getBoolean(json, "hasmore"));
            JSONArray jarr = (JSONArray) json.get("msgs");
            if (jarr != null) {
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject obj = jarr.getJSONObject(i);
                    UserSysMessageBean bean = SystemMessageParser2.getInstance().parse(obj);
                    if (bean != null) {
                        res.add(bean);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    public JSONObject serialize(SystemMessageBeanList beans) {
        // A null or empty list gives null.
        if(beans == null || beans.size() == 0) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            // The top-level "msg" is the list's own message text, separate from the "msgs" item
            // array inside "data".
            jsonObject.put("msg", beans.getMsg());
            jsonObject.put("code", 0);

            JSONObject dataJsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for(UserSysMessageBean bean : beans) {
                JSONObject jo = SystemMessageParser2.getInstance().serialize(bean);
                if(jo != null) {
                    jsonArray.put(jo);
                }
            }
            dataJsonObject.put("hasmore", beans.isHasMore());
            dataJsonObject.put("msgs", jsonArray);

            jsonObject.put("data",dataJsonObject);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
