/*
 * Builds a RepertoryBean from its id, its name and two CommonBean lists. The lists are read from
 * the "excerpts" and "full" keys through CommonBeanParser.parseListWithPath.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.oldboy.data.bean.RepertoryBean;
import com.melnodex.oldboy.data.list.CommonBeanList;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RepertoryParser implements JsonConverter<RepertoryBean>{
    private static RepertoryParser instance = new RepertoryParser();
    public static RepertoryParser getInstance() {
        return instance;
    }

    @Override
    public RepertoryBean parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        RepertoryBean bean = new RepertoryBean();
        // A missing id falls back to 0 and a missing name to an empty string.
        bean.setRepertoryid(JsonUtils.getInt(json, "repertoryid",0));
        bean.setName(JsonUtils.getString(json, "name",""));
        CommonBeanList excerpts = CommonBeanParser.getInstance().parseListWithPath(json,"excerpts","");
        CommonBeanList full = CommonBeanParser.getInstance().parseListWithPath(json,"full","");
        bean.setExcerpts(excerpts);
        bean.setFull(full);
        return bean;
    }

    @Override
    public JSONObject serialize(RepertoryBean data) {
        return null;
    }
}
