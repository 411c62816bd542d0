/*
 * Maps a promotion URL JSON string onto DDKPUrlBean with Gson. Null or empty text gives null, and
 * serializePUrl returns null for every input.
 */
package com.melnodex.oldboy.data.parser;

import android.text.TextUtils;

import com.melnodex.oldboy.data.bean.DDKPUrlBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class PromotionUrlParser {

    private PromotionUrlParser() {
    }

    private static PromotionUrlParser INSTANCE = new PromotionUrlParser();

    public static PromotionUrlParser getInstance() {
        return INSTANCE;
    }

    public DDKPUrlBean parsePUrl(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DDKPUrlBean data = null;
        try {
            // The TypeToken is built over a plain class, so it resolves to DDKPUrlBean itself.
            Type type = new TypeToken<DDKPUrlBean>() {
            }.getType();
            data = new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return data;
    }

    public JSONObject serializePUrl(DDKPUrlBean promotionUrl) {
        return null;
    }

}
