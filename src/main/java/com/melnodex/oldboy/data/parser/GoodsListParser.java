/*
 * Maps a goods JSON string onto DDKGoodsBean with Gson. parse is an alias of parseGoods, and
 * serializeGoods returns null for every input.
 */
package com.melnodex.oldboy.data.parser;

import android.text.TextUtils;

import com.melnodex.oldboy.data.bean.DDKGoodsBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 商品列表
 */
public class GoodsListParser {

    private GoodsListParser() {
    }

    private static GoodsListParser INSTANCE = new GoodsListParser();

    public static GoodsListParser getInstance() {
        return INSTANCE;
    }

    public DDKGoodsBean parse(String json) {
        return parseGoods(json);
    }

    public DDKGoodsBean parseGoods(String json) {
        // Null or empty text gives null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DDKGoodsBean data = null;
        try {
            Type type = new TypeToken<DDKGoodsBean>() {
            }.getType();
            data = new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return data;
    }

    public JSONObject serializeGoods(DDKGoodsBean data) {
        return null;
    }

}
