/*
 * Holds an isAd flag that defaults to false; @Expose matters only when Gson excludes unexposed
 * fields.
 */
package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.Expose;

public class BaseData {

    /**
     * 是否是广告
     */
    @Expose
    private boolean isAd = false;

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }
}
