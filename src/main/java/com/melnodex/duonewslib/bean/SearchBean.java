/*
 * A Gson model of a search-result page: has_more and data map to hasMore and a list of DataBean
 * entries. Each entry carries a title, article and share urls, a video flag and a source, and as a
 * BaseDataBean it can sit in the feed like any other item. Gson fills the fields by reflection, so
 * a missing key leaves a null string or a false flag.
 */
package com.melnodex.duonewslib.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of search results from the news service.
 */
public class SearchBean extends BaseBean {

    @SerializedName("has_more")
    private boolean hasMore;
    @SerializedName("data")
    private List<DataBean> data;

    /**
     * False both when the service reports no more pages and when has_more is absent.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Null when data is absent from the response, so check it before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends BaseDataBean {
        @SerializedName("title")
        private String title;
        @SerializedName("article_url")
        private String articleUrl;
        @SerializedName("share_url")
        private String shareUrl;
        @SerializedName("has_video")
        private boolean hasVideo;
        @SerializedName("source")
        private String source;

        public String getTitle() {
            return title;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public boolean isHasVideo() {
            return hasVideo;
        }

        public String getSource() {
            return source;
        }
    }
}
