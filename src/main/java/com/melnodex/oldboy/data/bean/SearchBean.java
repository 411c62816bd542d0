/*
 * Holds one search term with the time it was searched and a source string; the time is a boxed
 * Long and may be null.
 */
package com.melnodex.oldboy.data.bean;

public class SearchBean {

    public String word;

    public Long searchTime;

    //来源
    public String searchSource;

    public SearchBean(){}

    public SearchBean(String word, Long searchTime, String searchSource) {
        this.word = word;
        this.searchTime = searchTime;
        this.searchSource = searchSource;
    }
}
