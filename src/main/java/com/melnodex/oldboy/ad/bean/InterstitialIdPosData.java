/*
 * Configuration of one interstitial ad slot, built from a pipe-separated string and printed for
 * logs. The state and consumed flags track each slot's progress alongside the inherited AdConfig
 * fields.
 */
package com.melnodex.oldboy.ad.bean;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnodex.common.util.StringUtils;

public class InterstitialIdPosData extends AdConfig {
    public boolean isEnabled = true;
    public boolean isNewInterstitial = false;
    // Load state: 0 idle or loading, 1 loaded, 2 failed. consumed is set once the loaded ad has
    // been shown or given up.
    public int state;
    public boolean consumed;

    @Keep
    public static InterstitialIdPosData newInstance(String idStr) {
        // Null or empty input, or a string with fewer than three fields, yields null.
        if (TextUtils.isEmpty(idStr)) return null;
        String[] array = idStr.split("\\|");
        if (array.length >= 3) {
            InterstitialIdPosData idData = new InterstitialIdPosData();
            //"tt|1|AD_SLOT_ID|1"
            idData.source = array[0];
            idData.priority = StringUtils.parseInt(array[1], 0);
            idData.adId = array[2];
            // Optional fields are read by position. The fourth sets isNewInterstitial when it
            // parses to 1. The fifth marks bidding only for an exact uppercase B. The sixth is
            // parsed as an integer with default 0 and stored in the float price.
            if(array.length >= 4) {
                idData.isNewInterstitial = StringUtils.parseInt(array[3], 0) == 1;
            }
            if(array.length >= 5) {
                idData.isBidding = "B".equals(array[4]);
            }
            if(array.length >= 6) {
                idData.price = StringUtils.parseInt(array[5], 0);
            }
            return idData;
        }
        return null;
    }

    @Override
    @NonNull
    public String toString(){
        return "src:" + source + ",id:" + adId + ",isNewInterstitial:" + isNewInterstitial + ",price:" + price + ",isBiding:" + isBidding;
    }
}
