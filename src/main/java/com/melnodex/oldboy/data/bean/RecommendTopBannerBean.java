/*
 * Plain data holder for a top banner entry; every field is a public mutable string.
 */
package com.melnodex.oldboy.data.bean;

public class RecommendTopBannerBean {
    
    /**
     *顶部背景图片地址
     */
    public String pic;
    
    public String goUrl;
    
    public String type;
    
    public String desp;
    
}
