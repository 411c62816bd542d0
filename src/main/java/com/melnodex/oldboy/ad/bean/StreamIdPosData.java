/*
 * Configuration of one stream ad slot, parsed from a pipe-separated string and printed for logs.
 * It keeps a fail count, a last time and a pre-roll flag alongside the inherited AdConfig fields.
 */
package com.melnodex.oldboy.ad.bean;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnodex.common.util.StringUtils;

public class StreamIdPosData extends AdConfig {
    public boolean isEnabled;
    public int failTimes;
    public long lastTime;
    // Whether a "tiepian_video" slot plays as a pre-roll video ad.
    public boolean preRollVideo;

    @Keep
    public static StreamIdPosData newInstance(String idStr) {
        // Null or empty input, or a string with fewer than three fields, yields null.
        if (TextUtils.isEmpty(idStr)) return null;
        String[] array = idStr.split("\\|");
        //"tt|4|AD_SLOT_ID|1|1|1"
        if (array.length >= 3) {
            StreamIdPosData idData = new StreamIdPosData();
            idData.source = array[0];
            idData.priority = StringUtils.parseInt(array[1], 0);
            idData.adId = array[2];
            // buffCount and requestCount are set only when both fields are present: a four-field
            // string such as tt|4|ID|2 leaves both at 0, not 1.
            if (array.length >= 5) {
                idData.buffCount = StringUtils.parseInt(array[3], 1);
                idData.requestCount = StringUtils.parseInt(array[4], 1);
            }
            if (array.length >= 6) {
                // Without a sixth field isEnabled stays false, unlike the interstitial config,
                // whose flag starts true.
                idData.isEnabled = StringUtils.parseInt(array[5], 1) == 1;
            }

            if (array.length >= 7) {
                idData.isBidding = "B".equals(array[6]);
            }

            if (array.length >= 8) {
                // Unlike the interstitial config, the price here is parsed as a float with default
                // 0.
                idData.price = StringUtils.parseFloat(array[7], 0.0F);
            }
            return idData;
        }
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        return "src:" + source + ",id:" + adId + ",buff:" + buffCount + ",request:" + requestCount + ",isbidding:" + isBidding + ",price:" + price + ",fail_times:" + failTimes;
    }
}
