/*
 * Converts a single BanzouBean to and from org.json objects by passing its text through fastjson,
 * as a shared singleton.
 */
package com.melnodex.oldboy.data.parser;

import com.alibaba.fastjson.JSON;
import com.melnodex.oldboy.data.bean.BanzouBean;

import org.json.JSONException;
import org.json.JSONObject;

public class BanzouBeanParser implements JsonConverter<BanzouBean> {

    private BanzouBeanParser(){}

    private static BanzouBeanParser INSTANCE = new BanzouBeanParser();

    public static BanzouBeanParser getInstance(){
        return INSTANCE;
    }

    @Override
    public BanzouBean parse(JSONObject obj) throws JSONException {
        if (obj == null)
            return null;
        BanzouBean Banzou = null;
        // Any exception is printed and null returned, so parse does not throw in practice despite
        // its signature.
        try {
            Banzou = JSON.parseObject(obj.toString(), BanzouBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Banzou;
    }


    @Override
    public JSONObject serialize(BanzouBean Banzou) {
        JSONObject obj = null;
        // Only JSONException is caught here, and null is returned then.
        try {
            obj = new JSONObject(JSON.toJSONString(Banzou));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
