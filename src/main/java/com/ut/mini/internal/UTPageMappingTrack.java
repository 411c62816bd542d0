/*
 * Buffers page-mapping key/value pairs in a shared singleton and reports them together as one
 * custom analytics hit. putPageMapping truncates and stores each pair and flushes once 20 distinct
 * keys accumulate; sendPageMapping sends the whole map through the default tracker, then clears
 * it.
 */
package com.ut.mini.internal;

import android.text.TextUtils;

import com.alibaba.analytics.if_.const_;
import com.ut.mini.UTAnalytics;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * 页面关联关系信息的上报。
 */
public class UTPageMappingTrack {

    private static UTPageMappingTrack mUTPageMappingTrack;

    private static final int PAGEMAPPING_EVENTID = 67701;

    private static final String PAGEMAPPING_NAME = "PageMapping";

    private static final int MAX_LINENUM = 20;

    private static final int MAX_LENGTH = 500;

    /**
     * Duplicate keys overwrite their earlier value, so only distinct keys count toward the flush
     * threshold.
     */
    private Map<String, String> mUTPageMap = new Hashtable<String, String>();

    public synchronized static UTPageMappingTrack getInstance() {
        if (mUTPageMappingTrack == null) {
            mUTPageMappingTrack = new UTPageMappingTrack();
        }
        return mUTPageMappingTrack;
    }

    /**
     * 存储PageMapping信息。
     */
    public void putPageMapping(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        // Truncation runs before encoding, so an encoded key can exceed 500 characters.
        if (key.length() > MAX_LENGTH) {
            key = key.substring(0, MAX_LENGTH);
        }

        try {
            key = URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            // On failure the truncated, unencoded key is stored.
            const_.if__8("", e);
        }

        String newValue = value;
        if (value.length() > MAX_LENGTH) {
            newValue = value.substring(0, MAX_LENGTH);
        }

        mUTPageMap.put(key, newValue);

        // Storing the 20th distinct key makes the size 20 and triggers a flush.
        if (mUTPageMap.size() >= MAX_LINENUM) {
            sendPageMapping();
        }
    }

    /**
     * 发送 <key1=value1, key2=value2,..>信息。
     */
    public void sendPageMapping() {
        if (mUTPageMap.size() > 0) {
            UTOriginalCustomHitBuilder hit = new UTOriginalCustomHitBuilder(PAGEMAPPING_NAME, PAGEMAPPING_EVENTID, null, null, null, mUTPageMap);
            UTAnalytics.getInstance().getDefaultTracker().send(hit.build());
            mUTPageMap.clear();
        }
    }
}
