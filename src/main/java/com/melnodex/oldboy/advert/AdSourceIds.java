/*
 * Groups the string constants that identify advertising sources and news sources as public static
 * fields on one class, each labelled by an inline comment.
 */
package com.melnodex.oldboy.advert;

public class AdSourceIds {
    /**
     * 百度
     */
    public static final String BAIDU_AD = "";
    /**
     * 腾讯
     */
    public static final String GDT_AD = "";
    /**
     * 头条
     */
    public static final String TOUTIAO_AD = "tt";
    /**
     * 快手
     */
    public static final String KS_AD = "";

    /**
     * 新闻源
     */
    public static final String NEWS_SRC_BD = ""; //百度
    public static final String NEWS_SRC_DUO = ""; //多多
}
