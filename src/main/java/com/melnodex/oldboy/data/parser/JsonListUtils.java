/*
 * Generic helpers that turn JSON arrays into lists through a JsonConverter and back. Field lookups
 * go from parseFieldArray through parseFieldArrayFiltered to parseArray, which parses element by
 * element. toJsonObject wraps a serialized list under "list", the field that
 * CommonBeanParser.parseList reads by default.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.common.util.Filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListUtils {
	public static <T, V extends JsonConverter<T>> List<T> parseArray(JSONArray jsonArray, V jsonconvert, Filter<T> filter) {
        List<T> results = new ArrayList<T>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
            	JSONObject obj = null;
            	try {
                    obj = jsonArray.getJSONObject(i);
                    T res = jsonconvert.parse(obj);
                    // Null results and items the filter rejects are dropped, and a null filter
                    // accepts all. A non-object element or a JSONException from the converter
                    // skips just that element, while other exceptions propagate.
                    if (res != null && (filter == null || filter.accept(res))) {
                    	results.add(res);
                	}
	        	} catch(JSONException e){
	        		continue;
	        	}
            }
        }
        return results;
    }

	/**
	 * @param fieldName 字段名
	 */
	public static <T, V extends JsonConverter<T>> List<T> parseFieldArray(JSONObject json, String fieldName, V jsonconvert) {
        return parseFieldArrayFiltered(json, fieldName, jsonconvert, null);
    }
		
	/**
	 * @param fieldName 字段名
	 * @param filter 过滤条件，可为 null
	 */
	public static <T, V extends JsonConverter<T>> List<T> parseFieldArrayFiltered(JSONObject json, String fieldName, V jsonconvert, Filter<T> filter) {
        JSONArray jsonArray = null;
        try {
            // json must not be null; a missing or non-array field leaves jsonArray null and
            // returns an empty list.
            jsonArray = json.getJSONArray(fieldName);
        } catch (JSONException e) {
            // this will leave jsonArray null and return default value
        }
        return parseArray(jsonArray, jsonconvert, filter);
    }

    public static <T, V extends JsonConverter<T>> JSONObject toJsonObject(List<T> list, V valueconvert) {
        return toJsonObjectWithKey(list, valueconvert, "list");
    }


    public static <T, V extends JsonConverter<T>> JSONObject toJsonObjectWithKey(List<T> list, V valueconvert, String key) {
        JSONArray jsonArray = new JSONArray();
        // list must not be null; items that serialize to null are left out of the array.
        for (T value : list) {
            JSONObject data = valueconvert.serialize(value);
            if (data != null) {
                jsonArray.put(data);
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put(key, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
