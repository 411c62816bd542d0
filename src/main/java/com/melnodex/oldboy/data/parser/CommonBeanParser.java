/*
 * Builds CommonBeanList pages from response objects. parseListWithPath is the main path: it pulls
 * the array under a chosen field through JsonListUtils with CommonBeanParser2, stamps every item
 * with the caller's frPath, and reads paging and area from the same object. parseList and parse
 * fix the field to "list". parseArray is a lighter path that keeps only name, id and type from
 * each element.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBeanParser{

    private static CommonBeanParser INSTANCE= new CommonBeanParser();

    public static CommonBeanParser getInstance(){
        return INSTANCE;
    }

    public CommonBeanList parseList(JSONObject resObj, String frPath) {
        return parseListWithPath(resObj,"list",frPath);
    }


    /** Reads the items from the field named path. */
    public CommonBeanList parseList(JSONObject resObj, String path, String frPath) {
        return parseListWithPath(resObj, path, frPath);
    }

    public CommonBeanList parseArray(JSONArray arrayObj, String frPath) {
        if (arrayObj == null) {
            return null;
        }
        CommonBeanList list = new CommonBeanList();
        // A non-object element throws JSONException, is printed and skipped, so the list may be
        // shorter than the array; a missing id becomes -1.
        for (int i = 0; i < arrayObj.length(); i++) {
            try {
                JSONObject jsonChild = arrayObj.getJSONObject(i);
                CommonBean commonBean = new CommonBean();
                commonBean.mName = JsonUtils.getString(jsonChild, "name", "");
                commonBean.mRid = JsonUtils.getInt(jsonChild, "id", -1);
                commonBean.mType = JsonUtils.getString(jsonChild, "type", "page_video_list");
                list.add(commonBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public CommonBeanList parseListWithPath(JSONObject resObj, String path, String frPath) {
        if (resObj == null)
            return null;
        CommonBeanList list = new CommonBeanList();
        // A missing or non-array field yields an empty list, never null.
        List<CommonBean> childList = JsonListUtils.parseFieldArray(resObj, path,CommonBeanParser2.getInstance());
        if(childList != null)
            list.addAll(childList);
        for (CommonBean commonBean : list) {
            commonBean.mFrPath = frPath;
        }
        // Only the integer 1 sets hasMore; an absent key or 0 gives false.
        boolean isHasMore = JsonUtils.getInt(resObj, "hasmore", 0) == 1;
        list.setHasMore(isHasMore);
        list.setArea(JsonUtils.getString(resObj, "area", ""));
        return list;
    }


    public JSONObject serializeList(CommonBeanList list) {
        return null;
    }

    public CommonBeanList parse(JSONObject resObj, String frPath) {
        return parseList(resObj, frPath);
    }
}
