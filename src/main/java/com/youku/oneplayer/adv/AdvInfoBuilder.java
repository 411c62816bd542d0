/*
 * Parses with fastjson, which maps JSON keys onto VideoAdvInfo's fields; the stored context plays
 * no part in build.
 */
package com.youku.oneplayer.adv;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.youku.playerservice.ad.VideoAdvInfo;

/**
 * 由广告接口返回的JSON生成VideoAdvInfo；JSON为空或无法解析时返回null.
 */
public class AdvInfoBuilder {
    private final Context context;

    public AdvInfoBuilder(Context context) {
        this.context = context;
    }

    public VideoAdvInfo build(String json) {
        // The null and empty checks come first, so the parser never receives blank input.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(json, VideoAdvInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
