/*
 * Parses a paged list response into a typed DuoList: items under "list" are mapped by fastjson
 * into the given class, and hasmore and curpage carry the paging state. serializeDuoList returns
 * null for every input.
 */
package com.melnodex.oldboy.data.parser;

import com.alibaba.fastjson.JSON;
import com.melnodex.oldboy.data.list.DuoList;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuoListParser {

    private static DuoListParser INSTANCE = new DuoListParser();

    public static DuoListParser getInstance(){
        return INSTANCE;
    }

    public <T> DuoList<T> parseDuoList(JSONObject jsonObject, Class<T> clazz) {
        if(jsonObject == null)
            return null;
        DuoList<T> datas = new DuoList<>();
        JSONArray array = JsonUtils.getJSONArray(jsonObject,"list");
        // A missing "list" still yields an empty DuoList with paging set; exceptions from
        // JSON.parseArray are not caught here.
        if(array != null) {
            List<T> temp = JSON.parseArray(array.toString(), clazz);
            if(temp != null && temp.size() > 0){
                datas.addAll(temp);
            }
        }
        datas.setHasMore(JsonUtils.getInt(jsonObject, "hasmore", 0) == 1);
        datas.setCurPage(JsonUtils.getInt(jsonObject, "curpage", 0));
        return datas;
    }

    public JSONObject serializeDuoList(DuoList<?> list) {
        return null;
    }

}
