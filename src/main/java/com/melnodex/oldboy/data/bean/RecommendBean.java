/*
 * Plain holder of four public string fields with no logic.
 */
package com.melnodex.oldboy.data.bean;

public class RecommendBean {

    public String desp;
    public String pic;
    public String type;
    public String goUrl;
}
