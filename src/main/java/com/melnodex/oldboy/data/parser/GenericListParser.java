/*
 * Maps the array under any named key into an ArrayList of the given class with fastjson, without
 * paging fields. serializeList returns null for every input.
 */
package com.melnodex.oldboy.data.parser;

import com.alibaba.fastjson.JSON;
import com.melnodex.oldboy.data.list.CommonBeanList;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericListParser  {

    private static GenericListParser INSTANCE = new GenericListParser();

    public static GenericListParser getInstance(){
        return INSTANCE;
    }

    public <T> ArrayList<T> parseArray(JSONObject jsonObject, String key, Class<T> clazz) {
        // Null input or an empty key gives null, while a missing array gives an empty list, so
        // callers can tell the two apart.
        if(jsonObject == null || StringUtils.isEmpty(key))
            return null;
        ArrayList<T> datas = new ArrayList<>();
        JSONArray array = JsonUtils.getJSONArray(jsonObject,key);
        if(array != null) {
            List<T> temp = JSON.parseArray(array.toString(), clazz);
            if(temp != null && temp.size() > 0){
                datas.addAll(temp);
            }
        }
        return datas;
    }

    public JSONObject serializeList(CommonBeanList list) {
        return null;
    }

}
