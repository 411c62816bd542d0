/*
 * String keys that identify app pages. Each value repeats its constant's name in lower case, for
 * example PAGE_LOCAL is "page_local". Code that compares page keys relies on these exact strings,
 * so changing a value changes the key.
 */
package com.melnodex.oldboy.ui.utils;

/**
 * 页面标识
 */
public class PageKeys {

    //推荐列表
    public static final String PAGE_RECOMMEND = "page_recommend";
    //视频列表
    public static final String PAGE_VIDEO_LIST = "page_video_list";
    public static final String PAGE_DANCE_TEAM = "page_dance_team";

    public static final String PAGE_LIVEBC = "page_livebc";
    public static final String PAGE_MOVIE = "page_movie";//电影

    /**
     * These keys follow the same pattern of lower-case constant names as the rest.
     */
    public static final String PAGE_USER_HISTORY = "page_user_history";
    public static final String PAGE_USER_DOWNLOAD = "page_user_download";
    public static final String PAGE_LOCAL = "page_local";
    //所有舞曲
    public static final String PAGE_ALL_DANCE_SONGS = "page_all_dance_songs";
    //舞曲详情
    public static final String PAGE_DANCE_SONG = "page_dance_song";
    public static final String PAGE_POST = "page_post";
    //戏曲类型筛选界面
    public static final String PAGE_DRAMA_GENRE = "page_drama_genre";
    //戏曲演员筛选界面
    public static final String PAGE_DRAMA_ARTIST = "page_drama_artist";
    //戏曲剧目筛选界面
    public static final String PAGE_DRAMA_TITLE = "page_drama_title";

}
