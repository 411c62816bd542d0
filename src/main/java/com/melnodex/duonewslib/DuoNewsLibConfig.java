/*
 * Holds the news library's options: cache directories, an app version string, color resource ids,
 * debug, ad and video-first flags, and the AppInterface and Statistics callbacks. Instances come
 * from Builder.build, which starts from defaults and copies every builder field into the private
 * all-fields constructor. The setters can still change a built config afterwards, and DuoNewsLib
 * reads the one it was given on every call, so such changes show up there at once.
 */
package com.melnodex.duonewslib;

import android.os.Environment;
import android.support.annotation.ColorRes;

import com.melnodex.duonewslib.app.AppInterface;
import com.melnodex.duonewslib.statistics.Statistics;

public class DuoNewsLibConfig {
    /**
     * Static, so one value is shared by every config and set directly on the class.
     */
    public static boolean isRequestPermission;
    private String mImgCachePath, mHttpCachePath,mAppVersionCode;
    private int mSearchBarColor, mNewsDetailBarColor, mNewsDetailStatuBarColor, mTabTextColor, mTabSelectedTextColor;
    private boolean mDebug, mAdEnable, mVideoFirst;
    private AppInterface mAppInterface;
    private Statistics mStatistics;
    private int mSearchVideoType;
    private DuoNewsLibConfig() {
        mSearchVideoType =0;
    }

    /**
     * build passes arguments in exactly this order: versionCode comes third, right after the two
     * cache paths, and searchVideoType comes last.
     */
    private DuoNewsLibConfig(String imgCache, String httpCache, String versionCode,int searchBarColor, int newsDetailBarColor, int newsDetailStatuBarColor, int tabTextColor,
                             int tabSelectedTextColor, boolean debug, boolean adEnable, boolean videoFirst, AppInterface appInterface,
                             Statistics statistics,int searchVideoType) {
        this.mImgCachePath = imgCache;
        this.mHttpCachePath = httpCache;
        this.mSearchBarColor = searchBarColor;
        this.mNewsDetailBarColor = newsDetailBarColor;
        this.mNewsDetailStatuBarColor = newsDetailStatuBarColor;
        this.mTabTextColor = tabTextColor;
        this.mAppVersionCode = versionCode;
        this.mDebug = debug;
        this.mAdEnable = adEnable;
        this.mVideoFirst = videoFirst;
        this.mAppInterface = appInterface;
        this.mStatistics = statistics;
        this.mTabSelectedTextColor = tabSelectedTextColor;
        this.mSearchVideoType = searchVideoType;
    }

    public AppInterface getAppInterface() {
        return mAppInterface;
    }

    public boolean isAdEnable() {
        return mAdEnable;
    }

    public String getHttpCachePath() {
        return mHttpCachePath;
    }

    public String getImgCachePath() {
        return mImgCachePath;
    }

    public int getNewsDetailBarColor() {
        return mNewsDetailBarColor;
    }

    public int getNewsDetailStatuBarColor() {
        return mNewsDetailStatuBarColor;
    }

    public int getSearchBarColor() {
        return mSearchBarColor;
    }

    public Statistics getStatistics() {
        return mStatistics;
    }

    public int getTabTextColor() {
        return mTabTextColor;
    }

    /**
     * 设置文件保存路径
     *
     * @param mHttpCachePath 文件保存路径
     */
    public void setHttpCachePath(String mHttpCachePath) {
        // Takes effect at the next DuoNewsLib.getHttpCachePath call, since DuoNewsLib reads the
        // config each time; setImgCachePath below behaves the same way.
        this.mHttpCachePath = mHttpCachePath;
    }

    public void setImgCachePath(String mImgCachePath) {
        this.mImgCachePath = mImgCachePath;
    }

    /**
     * 设置新闻详情页顶部栏颜色
     *
     * @param mNewsDetailBarColor 新闻详情页顶部栏颜色
     */
    public void setNewsDetailBarColor(int mNewsDetailBarColor) {
        this.mNewsDetailBarColor = mNewsDetailBarColor;
    }

    public void setNewsDetailStatuBarColor(int mNewsDetailStatuBarColor) {
        this.mNewsDetailStatuBarColor = mNewsDetailStatuBarColor;
    }

    public void setSearchBarColor(int mSearchBarColor) {
        this.mSearchBarColor = mSearchBarColor;
    }

    /**
     * 设置标题颜色
     *
     * @param mTabTextColor tab标题颜色
     */
    public void setTabTextColor(int mTabTextColor) {
        this.mTabTextColor = mTabTextColor;
    }

    /**
     * 获取appVersion
     *
     * @return appVersionCode
     */
    public String getAppVersionCode() {
        return mAppVersionCode;
    }

    /**
     * 设置appVersoin
     *
     * @param mAppVersionCode appVision
     */
    public void setAppVersionCode(String mAppVersionCode) {
        this.mAppVersionCode = mAppVersionCode;
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * 设置是否为调试模式
     * @param debug 调试
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isVideoFirst() {
        return mVideoFirst;
    }

    /**
     * 视频是否主流
     * @param videoFirst 视频
     */
    public void setVideoFirst(boolean videoFirst) {
        mVideoFirst = videoFirst;
    }

    /**
     * 广告是否开启
     * @param adEnable 开启广告
     */
    public void setAdEnable(boolean adEnable) {
        mAdEnable = adEnable;
    }

    /**
     * 广告实现回调
     * @param appInterface 接口
     */
    public void setAdInterface(AppInterface appInterface) {
        // Replaces the same field that Builder.appInterface sets and getAppInterface returns,
        // which DuoNewsLib exposes as getAppProxy.
        mAppInterface = appInterface;
    }

    /**
     * 统计
     * @param statistics 统计
     */
    public void setStatistics(Statistics statistics) {
        mStatistics = statistics;
    }

    public int getTabSelectedTextColor() {
        return mTabSelectedTextColor;
    }

    public void setTabSelectedTextColor(int tabSelectedTextColor) {
        mTabSelectedTextColor = tabSelectedTextColor;
    }

    public int getSearchVideoType() {
        // DuoNewsLib.getSearchVideoType returns this unchanged; this class gives the number no
        // meaning beyond its 0 default.
        return mSearchVideoType;
    }

    public void setSearchVideoType(int searchVideoType) {
        this.mSearchVideoType = searchVideoType;
    }

    public static class Builder {
        /**
         * Computed once, when Builder is first loaded, from the external storage directory and
         * shared by every builder after that. Example: with storage at /storage/emulated/0 the
         * image cache default becomes /storage/emulated/0/duonewslib/cailing/imgcache/.
         */
        private static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/duonewslib/cailing/";
        private String imgCachePath = FILE_DIR + "imgcache/";
        private String httpCachePath = FILE_DIR + "newsCache/";
        /**
         * A plain string; DuoNewsLib returns it from getAppVisionCode.
         */
        private String appVersionCode = "1";
        /**
         * Defaults are color resource ids from this library's R class, not color values, so
         * callers must resolve what the getters return.
         */
        private int searchBarColor = R.color.rad_app_bar_bg;
        private int newsDetailBarColor =  R.color.white;
        private int newsDetailStatuBarColor = R.color.news_detail_status_bar_color;
        private int tabTextColor =  R.color.news_item_title_text;
        private int tabSelectedTextColor =  R.color.tab_text_color;
        /**
         * All three flags default to false, so ads, debug and video-first stay off unless asked
         * for.
         */
        private boolean debug = false;
        private boolean adEnable = false;
        private boolean videoFirst = false;
        /**
         * Left null unless set, in which case DuoNewsLib.getAppProxy and getUmeng return null.
         */
        private AppInterface appInterface;
        private Statistics statistics;
        /**
         * Default 0, the same value the private no-arg constructor sets.
         */
        private int searchVideoType=0;

        /**
         * Each builder method returns this so calls can be chained before build.
         */
        public Builder imgCachePath(String imgCachePath) {
            this.imgCachePath = imgCachePath;
            return this;
        }

        /**
         * Stored as given, with no check that the directory exists or ends in a slash like the
         * defaults.
         */
        public Builder httpCachePath(String httpCachePath) {
            this.httpCachePath = httpCachePath;
            return this;
        }

        public Builder appVersionCode(String appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder searchVideoType(int searchVideoType){
            this.searchVideoType = searchVideoType;
            return this;
        }
        public Builder tabSelectedTextColor(int tabSelectedTextColor) {
            this.tabSelectedTextColor = tabSelectedTextColor;
            return this;
        }

        public Builder tabTextColor(@ColorRes int tabTextColor) {
            this.tabTextColor = tabTextColor;
            return this;
        }

        public Builder newsDetailBarColor(@ColorRes int newsDetailBarColor) {
            this.newsDetailBarColor = newsDetailBarColor;
            return this;
        }

        public Builder newsDetailStatuBarColor(@ColorRes int newsDetailStatuBarColor) {
            this.newsDetailStatuBarColor = newsDetailStatuBarColor;
            return this;
        }

        public Builder searchBarColor(@ColorRes int searchBarColor) {
            this.searchBarColor = searchBarColor;
            return this;
        }

        public Builder adEnable(boolean adEnable) {
            this.adEnable = adEnable;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder videoFirst(boolean videoFirst) {
            this.videoFirst = videoFirst;
            return this;
        }


        public Builder appInterface(AppInterface appInterface) {
            this.appInterface = appInterface;
            return this;
        }

        public Builder statistics(Statistics statistics) {
            this.statistics = statistics;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current fields, so one builder can
         * produce several configs, and later builder changes don't reach configs already built.
         */
        public DuoNewsLibConfig build() {
            return new DuoNewsLibConfig(imgCachePath, httpCachePath, appVersionCode, searchBarColor,
                    newsDetailBarColor, newsDetailStatuBarColor, tabTextColor, tabSelectedTextColor,
                    debug, adEnable, videoFirst, appInterface, statistics,searchVideoType);
        }
    }
}
