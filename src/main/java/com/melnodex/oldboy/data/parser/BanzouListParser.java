/*
 * Reads and writes a BanzouBeanList in the shape {"bzlist": [...], "hasmore": bool}, where each
 * array entry is a JSON string holding one BanzouBean. parse and serialize keep to that same
 * shape, and each bean goes through BanzouBeanParser.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.list.BanzouBeanList;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.ValueUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BanzouListParser {

    private BanzouListParser() {}

    private static BanzouListParser INSTANCE = new BanzouListParser();

    public static BanzouListParser getInstance(){
        return INSTANCE;
    }

    public BanzouBeanList parse(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            BanzouBeanList list = new BanzouBeanList();
            // hasmore is read as a boolean and defaults to true when absent.
            boolean more = JsonUtils.getBoolean(object, "hasmore", true);
            list.setHasMore(more);
            ArrayList<BanzouBean> datas = new ArrayList<BanzouBean>();
            // A missing "bzlist" key makes get throw, and the catch turns that into a null result
            // rather than an empty list.
            JSONArray array = (JSONArray) object.get("bzlist");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // each entry is stored as a JSON string
                    String str = ValueUtils.asString(array.get(i), null);
                    JSONObject obj = new JSONObject(str);
                    BanzouBean one = BanzouBeanParser.getInstance().parse(obj);
                    // A bean that BanzouBeanParser could not parse arrives as null and is still
                    // added; a failure on any single entry aborts the whole list to null.
                    datas.add(one);
                }
            }
            list.addAll(datas);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject serialize(BanzouBeanList list) {
        if (list == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            BanzouBeanParser jsonConverter = BanzouBeanParser.getInstance();
            // Entries that serialize to null are dropped, so the written array can be shorter than
            // list.size().
            for (BanzouBean video : list) {
                JSONObject one = jsonConverter.serialize(video);
                if (one != null) {
                    // Each entry is written as a string, not an object, to match the string
                    // entries parse reads back.
                    array.put(one.toString());
                }
            }
            obj.put("bzlist", array);
            obj.put("hasmore", list.isHasMore());
            // parse does not read "num"; it takes the count from the array.
            obj.put("num", list.size());
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
