/*
 * Gson model for a news-list response: the inherited envelope (msg, req_id, ret) plus message,
 * has_more and a list of DataBean items. Each DataBean maps one item's JSON keys to fields and
 * nests its own image, filter-word and user-info classes. Gson fills the fields through
 * @SerializedName, and the getters and setters only pass references, so a returned list is the
 * same instance the bean holds. Any key absent from the JSON leaves objects and lists null,
 * numbers 0 and booleans false.
 */
package com.melnodex.duonewslib.bean;

import com.melnodex.duonewslib.bean.BaseDataBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsBean extends BaseBean {

    /**
     * JSON key "message"; this is separate from the inherited msg field, which reads the key
     * "msg".
     */
    @SerializedName("message")
    private String message;
    /**
     * Stays false when has_more is missing from the response.
     */
    @SerializedName("has_more")
    private boolean hasMore;
    /**
     * Null rather than empty when the response has no data key, so check it before iterating.
     */
    @SerializedName("data")
    private List<DataBean> data;

    /**
     * Returns the held list itself, so changes the caller makes also change this bean.
     */
    public List<DataBean> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Stores the reference without copying, so later edits to the passed list show up through
     * getData.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * One element of the data array; Gson also binds any fields declared in BaseDataBean.
     */
    public static class DataBean extends BaseDataBean{

        /**
         * Boolean fields read JSON true or false, and a missing key leaves them false.
         */
        @SerializedName("is_stick")
        private boolean isStick;
        /**
         * cell_type, ban_comment, tip, article_type, cover_mode and group_source are raw ints with
         * no range check here.
         */
        @SerializedName("cell_type")
        private int cellType;
        @SerializedName("ban_comment")
        private int banComment;
        /**
         * The element type is a wildcard, so Gson builds generic values: JSON objects become maps,
         * numbers become Double and strings become String.
         */
        @SerializedName("image_list")
        private List<?> imageList;
        @SerializedName("title")
        private String title;
        @SerializedName("source")
        private String source;
        /**
         * behot_time and publish_time are ints, so Gson parsing fails on a value outside the
         * 32-bit signed range.
         */
        @SerializedName("behot_time")
        private int behotTime;
        @SerializedName("has_gallery")
        private boolean hasGallery;
        /**
         * article_url, share_url and url are stored as plain strings with no validation.
         */
        @SerializedName("article_url")
        private String articleUrl;
        @SerializedName("tag")
        private String tag;
        @SerializedName("share_url")
        private String shareUrl;
        @SerializedName("comment_count")
        private int commentCount;
        @SerializedName("publish_time")
        private int publishTime;
        @SerializedName("digg_count")
        private int diggCount;
        /**
         * abstract is a Java keyword, so the key is bound to the field abstractX.
         */
        @SerializedName("abstract")
        private String abstractX;
        @SerializedName("bury_count")
        private int buryCount;
        @SerializedName("url")
        private String url;
        /**
         * group_id and item_id are long, unlike the other numbers, so they can hold values beyond
         * the int range.
         */
        @SerializedName("group_id")
        private long groupId;
        @SerializedName("group_source")
        private int groupSource;
        /**
         * Each entry is a FilterWordsBean with an id, a name and an is_selected flag.
         */
        @SerializedName("filter_words")
        private List<FilterWordsBean> filterWords;
        @SerializedName("label")
        private String label;
        @SerializedName("item_id")
        private long itemId;
        /**
         * A single object, whereas large_image_list and cover_image_list are arrays of image
         * objects with the same shape but different types.
         */
        @SerializedName("middle_image")
        private MiddleImageBean middleImage;
        @SerializedName("tip")
        private int tip;
        @SerializedName("large_image_list")
        private List<LargeImageListBean> largeImageList;
        @SerializedName("article_type")
        private int articleType;
        @SerializedName("cover_mode")
        private int coverMode;
        @SerializedName("cover_image_list")
        private List<CoverImageListBean> coverImageList;
        @SerializedName("gallary_image_count")
        private int gallaryImageCount;
        @SerializedName("has_video")
        private boolean hasVideo;
        /**
         * Missing keys leave video_duration and video_watch_count at 0 and video_id null; hasVideo
         * is read separately and is not checked against them.
         */
        @SerializedName("video_duration")
        private int videoDuration;
        @SerializedName("video_watch_count")
        private int videoWatchCount;
        @SerializedName("video_id")
        private String videoId;
        /**
         * Nested object that is null when user_info is absent.
         */
        @SerializedName("user_info")
        private UserInfoBean userInfo;

        @Expose
        private boolean isChecked = false;

        public String getAbstractX() {
            return abstractX;
        }

        public int getArticleType() {
            return articleType;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public int getBanComment() {
            return banComment;
        }

        public int getBehotTime() {
            return behotTime;
        }

        public int getBuryCount() {
            return buryCount;
        }

        public int getCellType() {
            return cellType;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public List<CoverImageListBean> getCoverImageList() {
            return coverImageList;
        }

        public int getCoverMode() {
            return coverMode;
        }

        public int getDiggCount() {
            return diggCount;
        }

        public List<FilterWordsBean> getFilterWords() {
            return filterWords;
        }

        public int getGallaryImageCount() {
            return gallaryImageCount;
        }

        public long getGroupId() {
            return groupId;
        }

        public int getGroupSource() {
            return groupSource;
        }

        /**
         * Returned as List<?>, so callers must cast the elements; objects inside come back as
         * maps, not beans.
         */
        public List<?> getImageList() {
            return imageList;
        }

        public long getItemId() {
            return itemId;
        }

        public String getLabel() {
            return label;
        }

        public List<LargeImageListBean> getLargeImageList() {
            return largeImageList;
        }

        /**
         * Null when middle_image is absent.
         */
        public MiddleImageBean getMiddleImage() {
            return middleImage;
        }

        public int getPublishTime() {
            return publishTime;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getSource() {
            return source;
        }

        public String getTag() {
            return tag;
        }

        public int getTip() {
            return tip;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public int getVideoDuration() {
            return videoDuration;
        }

        public String getVideoId() {
            return videoId;
        }

        public int getVideoWatchCount() {
            return videoWatchCount;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public boolean isHasGallery() {
            return hasGallery;
        }

        public boolean isHasVideo() {
            return hasVideo;
        }

        public boolean isStick() {
            return isStick;
        }

        public void setAbstractX(String abstractX) {
            this.abstractX = abstractX;
        }

        public void setArticleType(int articleType) {
            this.articleType = articleType;
        }

        public void setArticleUrl(String articleUrl) {
            this.articleUrl = articleUrl;
        }

        public void setBanComment(int banComment) {
            this.banComment = banComment;
        }

        public void setBehotTime(int behotTime) {
            this.behotTime = behotTime;
        }

        public void setBuryCount(int buryCount) {
            this.buryCount = buryCount;
        }

        public void setCellType(int cellType) {
            this.cellType = cellType;
        }

        /**
         * Changes this item in place; since getData returns the held list, every holder of the
         * same NewsBean sees the change.
         */
        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public void setCoverImageList(List<CoverImageListBean> coverImageList) {
            this.coverImageList = coverImageList;
        }

        public void setCoverMode(int coverMode) {
            this.coverMode = coverMode;
        }

        public void setDiggCount(int diggCount) {
            this.diggCount = diggCount;
        }

        public void setFilterWords(List<FilterWordsBean> filterWords) {
            this.filterWords = filterWords;
        }

        public void setGallaryImageCount(int galleryImageCount) {
            this.gallaryImageCount = galleryImageCount;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public void setGroupSource(int groupSource) {
            this.groupSource = groupSource;
        }

        public void setHasGallery(boolean hasGallery) {
            this.hasGallery = hasGallery;
        }

        public void setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        /**
         * Accepts any element type, matching the wildcard field, and nothing checks what the list
         * holds.
         */
        public void setImageList(List<?> imageList) {
            this.imageList = imageList;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLargeImageList(List<LargeImageListBean> largeImageList) {
            this.largeImageList = largeImageList;
        }

        public void setMiddleImage(MiddleImageBean middleImage) {
            this.middleImage = middleImage;
        }

        public void setPublishTime(int publishTime) {
            this.publishTime = publishTime;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setStick(boolean stick) {
            isStick = stick;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTip(int tip) {
            this.tip = tip;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        public void setVideoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public void setVideoWatchCount(int videoWatchCount) {
            this.videoWatchCount = videoWatchCount;
        }

        /**
         * One entry of large_image_list: width and height as ints, plus url, uri and a url_list of
         * wrappers that each hold one url string.
         */
        public static class LargeImageListBean {

            @SerializedName("url")
            private String url;
            @SerializedName("width")
            private int width;
            @SerializedName("uri")
            private String uri;
            @SerializedName("height")
            private int height;
            /**
             * Typed with its own UrlListBeanXX, so lists from the cover or middle image classes
             * cannot be assigned here despite having the same shape.
             */
            @SerializedName("url_list")
            private List<UrlListBeanXX> urlList;

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            /**
             * Returns the held list or null, with no copy.
             */
            public List<UrlListBeanXX> getUrlList() {
                return urlList;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlList(List<UrlListBeanXX> urlList) {
                this.urlList = urlList;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            /**
             * Wraps a single url; getUrl returns null when the element has no url key.
             */
            public static class UrlListBeanXX {

                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        /**
         * One entry of filter_words; isIsSelected and setIsSelected read and write the is_selected
         * flag.
         */
        public static class FilterWordsBean {

            @SerializedName("id")
            private String id;
            @SerializedName("is_selected")
            private boolean isSelected;
            @SerializedName("name")
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isIsSelected() {
                return isSelected;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIsSelected(boolean isSelected) {
                this.isSelected = isSelected;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Same JSON shape as LargeImageListBean but a distinct type, so the two cannot be mixed in
         * one list.
         */
        public static class CoverImageListBean {

            @SerializedName("url")
            private String url;
            @SerializedName("width")
            private int width;
            @SerializedName("uri")
            private String uri;
            @SerializedName("height")
            private int height;
            /**
             * Elements use UrlListBeanX, the same one-url wrapper shape under another type.
             */
            @SerializedName("url_list")
            private List<UrlListBeanX> urlList;

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            public List<UrlListBeanX> getUrlList() {
                return urlList;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlList(List<UrlListBeanX> urlList) {
                this.urlList = urlList;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public static class UrlListBeanX {

                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        /**
         * Author data: ids as long, follower_count as int, and follow as a boolean that defaults
         * to false.
         */
        public static class UserInfoBean {

            /**
             * description, avatar_url, name and home_page are strings that stay null when their
             * keys are missing.
             */
            @SerializedName("description")
            private String description;
            /**
             * user_id and media_id are long, so large ids parse without overflow.
             */
            @SerializedName("user_id")
            private long userId;
            @SerializedName("avatar_url")
            private String avatarUrl;
            @SerializedName("media_id")
            private long mediaId;
            @SerializedName("name")
            private String name;
            @SerializedName("follower_count")
            private int followerCount;
            @SerializedName("follow")
            private boolean follow;
            @SerializedName("home_page")
            private String homePage;

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public String getDescription() {
                return description;
            }

            public int getFollowerCount() {
                return followerCount;
            }

            public String getHomePage() {
                return homePage;
            }

            public long getMediaId() {
                return mediaId;
            }

            public String getName() {
                return name;
            }

            public long getUserId() {
                return userId;
            }

            public boolean isFollow() {
                return follow;
            }

            public void setAvatarUrl(String avatarUrl) {
                this.avatarUrl = avatarUrl;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setFollow(boolean follow) {
                this.follow = follow;
            }

            public void setFollowerCount(int followerCount) {
                this.followerCount = followerCount;
            }

            public void setHomePage(String homePage) {
                this.homePage = homePage;
            }

            public void setMediaId(long mediaId) {
                this.mediaId = mediaId;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUserId(long userId) {
                this.userId = userId;
            }
        }

        /**
         * Shape of the single middle_image object; it has the same fields as the two list image
         * types and uses UrlListBean for its url_list.
         */
        public static class MiddleImageBean {

            @SerializedName("url")
            private String url;
            @SerializedName("width")
            private int width;
            @SerializedName("uri")
            private String uri;
            @SerializedName("height")
            private int height;
            /**
             * Null when url_list is missing; an empty JSON array gives an empty list instead.
             */
            @SerializedName("url_list")
            private List<UrlListBean> urlList;

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            public List<UrlListBean> getUrlList() {
                return urlList;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlList(List<UrlListBean> urlList) {
                this.urlList = urlList;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            /**
             * Innermost one-url wrapper; an element with no url key leaves url null.
             */
            public static class UrlListBean {

                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
