/*
 * Gson model for one hot-word entry: the keys key_word, trend and new map to keyWord, trend and
 * newX. Missing numeric keys read as 0, and a missing key_word as null.
 */
package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.SerializedName;

public class HotWordBean {

    @SerializedName("trend")
    private int trend;
    @SerializedName("key_word")
    private String keyWord;
    /**
     * new is a Java keyword, so the JSON key is bound to the field newX.
     */
    @SerializedName("new")
    private int newX;

    public String getKeyWord() {
        return keyWord;
    }

    public int getNewX() {
        return newX;
    }

    public int getTrend() {
        return trend;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setNewX(int newX) {
        this.newX = newX;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }
}
