/*
 * Settings for the local media picker and its scan, gathered by Builder and read through getters.
 * build fills in defaults first: video type when no type is set, empty lists, a cap of nine in
 * select mode and reject-all filters. It then hands the builder itself to the config, whose
 * getters read its fields directly. A second set of getters and setters reaches the same fields
 * under other names, so one value can have two or three names; setMinFileSize, for instance,
 * writes both the picture and the video minimum.
 */
package com.melnodex.componentbase.local.b;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalPickConfig {

    /**
     * Source-only marker for ints holding DATA_TYPE bits; it declares no list of allowed values
     * itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DataTypeDef {
    }

    /**
     * Source-only marker for the page mode ints PAGE_TYPE_LIST and PAGE_TYPE_SELECT.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PageTypeDef {
    }

    /**
     * Media type bits that combine by OR: video is bit 1 and image is bit 2.
     */
    public static final int DATA_TYPE_VIDEO = 1;
    public static final int DATA_TYPE_IMAGE = 2;
    /**
     * Its value 3 has both the video and the image bit set.
     */
    public static final int DATA_TYPE_SING_VIDEO = 3;
    /**
     * Page modes; build tests only the PAGE_TYPE_SELECT bit of mode.
     */
    public static final int PAGE_TYPE_LIST = 0;
    public static final int PAGE_TYPE_SELECT = 1;

    /**
     * All state lives in the builder; this class adds no fields of its own.
     */
    private Builder builder;
    // fork抖音,西瓜等APP 视频缓存路径
    public static final String SHORT_VIDEO_PATH_TD_DOWNLOAD = "CCDownload";
    /**
     * Relative folder paths; the Builder constructor puts every one of these twelve into the
     * default search list.
     */
    public static final String SHORT_VIDEO_PATH_DY = "Android/data/com.ss.android.ugc.aweme/cache/cache";
    public static final String SHORT_VIDEO_PATH_TD = "Android/data/com.bokecc.dance/cache";
    public static final String SHORT_VIDEO_PATH_DY2 = "Android/data/com.ss.android.ugc.aweme/cache/cachev2";
    public static final String SHORT_VIDEO_PATH_ZY = "Android/data/cn.xiaochuankeji.tieba/cache/video-cache";
    public static final String SHORT_VIDEO_PATH_XG_DOWN = "Android/data/com.ss.android.article.video/files/ttvideo_offline";
    public static final String SHORT_VIDEO_PATH_XG_CACHE = "Android/data/com.ss.android.article.video/cache/mediattmp";
    public static final String SHORT_VIDEO_PATH_KS_V3 = "Android/data/com.smile.gifmaker/files/.awesome_cache";
    public static final String SHORT_VIDEO_PATH_KS_V2 = "Android/data/com.smile.gifmaker/cache/.awesome_cache";
    public static final String SHORT_VIDEO_PATH_KS = "Android/data/com.smile.gifmaker/cache/.video_cache";
    public static final String SHORT_VIDEO_PATH_HS = "Android/data/com.ss.android.ugc.live/cache/video";
    public static final String SHORT_VIDEO_PATH_XG_CACHE2 = "Android/data/com.ss.android.article.video/cache/dataloader";

    /**
     * The folder given to setFolder or setCacheDir; null unless one was set.
     */
    public String getFolder() {
        return builder.folder;
    }

    public int getThemeRes() {
        return builder.themeRes;
    }

    /**
     * DATA_TYPE bits chosen; 1 (video) when none were set before build.
     */
    public int getFlags() {
        return builder.flags;
    }

    /**
     * An empty list after build when no exclusions were given.
     */
    public List<String> getExcludePaths() {
        return builder.excludePaths;
    }

    /**
     * A reject-all filter after build when none was set, so it accepts no path.
     */
    public PathFilter getPathFilter() {
        return builder.pathFilter;
    }

    /**
     * Picture size limits: setMinImageSize, setMaxImageSize and the two file-size setters write
     * these, and they are -1 by default.
     */
    public long getMaxLength() {
        return builder.maxLength;
    }

    /**
     * Set only by setMaxTime, and -1 until then.
     */
    public long getMaxTime() {
        return builder.maxTime;
    }

    public long getMinLength() {
        return builder.minLength;
    }

    public long getMinTime() {
        return builder.minTime;
    }

    /**
     * PAGE_TYPE_LIST (0) unless setMode or setSelectMode changed it.
     */
    public int getMode() {
        return builder.mode;
    }

    /**
     * A copy of the list given to a selected-items setter, or an empty list after build when none
     * was given.
     */
    public List<LocalMedia> getSelectedItems() {
        return builder.selectedItems;
    }

    public boolean isMultiSelect() {
        return builder.multiSelect;
    }

    /**
     * Null unless a result callback was set under any of its setter names.
     */
    public MediaResultCallback getResultCallback() {
        return builder.resultCallback;
    }

    /**
     * 9 by default; build also resets caps of 0 or less to 9 in select mode.
     */
    public int getMaxCount() {
        return builder.maxCount;
    }

    /**
     * Fully opaque by default, since Color.rgb sets alpha to 255.
     */
    public int getColor() {
        return builder.color;
    }

    /**
     * Reject-all after build when none was set.
     */
    public NameFilter getNameFilter() {
        return builder.nameFilter;
    }

    /**
     * Video limits, written by setMaxVideoDuration and setMaxVideoSize or their short names; -1 by
     * default.
     */
    public long getMaxDuration() {
        return builder.maxDuration;
    }


    public long getMaxSize() {
        return builder.maxSize;
    }

    public long getMinDuration() {
        return builder.minDuration;
    }


    public long getMinSize() {
        return builder.minSize;
    }

    /**
     * Starts as the twelve default cache folders; setSearchPaths replaces the whole list.
     */
    public List<String> getSearchPaths() {
        return builder.searchPaths;
    }

    // The local module's scan reads the settings above under these names.

    /** The folder for the video thumbnails the scan makes (null: the app's cache). */
    public String getVideoProcessOption() {
        return getFolder();
    }

    /** The builder has no such option: selected items stay in the scan and show as selected. */
    public boolean isExcludeSelected() {
        return false;
    }

    /**
     * The same list object as getSelectedItems.
     */
    public List<LocalMedia> getSelectedList() {
        return getSelectedItems();
    }

    /**
     * The video size bounds read minSize and maxSize, which setMinFileSize and setMaxFileSize also
     * write.
     */
    public long getVideoMinSize() {
        return getMinSize();
    }

    public long getVideoMaxSize() {
        return getMaxSize();
    }

    public long getVideoMinDuration() {
        return getMinDuration();
    }

    public long getVideoMaxDuration() {
        return getMaxDuration();
    }

    /**
     * The picture size bounds read minLength and maxLength, not minSize and maxSize.
     * setMinFileSize and setMaxFileSize write both pairs, so a value given there applies to both
     * kinds.
     */
    public long getImageMinSize() {
        return getMinLength();
    }

    public long getImageMaxSize() {
        return getMaxLength();
    }

    /** The smallest picture width listed (-1: no limit). */
    public long getImageMinWidth() {
        // Written by setImageWidth or setMinDimension.
        return builder.imageMinWidth;
    }

    /** The smallest picture height listed (-1: no limit). */
    public long getImageMinHeight() {
        return builder.imageMinHeight;
    }

    /**
     * The include paths are the search paths.
     */
    public List<String> getIncludePaths() {
        return getSearchPaths();
    }

    /**
     * Pictures and videos share one path filter; setting it affects both.
     */
    public PathFilter getImageFilter() {
        return getPathFilter();
    }

    public PathFilter getVideoFilter() {
        return getPathFilter();
    }

    /** DATA_TYPE_VIDEO and DATA_TYPE_IMAGE bits, as in getFlags. */
    public int getMediaType() {
        // Example: addFlags(DATA_TYPE_IMAGE) on a new builder gives 2 after build. With no type
        // given, build makes it 1.
        return getFlags();
    }
    /**
     * Private, so configs come only from Builder.build, after the defaults are filled in.
     */
    private LocalPickConfig(Builder builder) {
        this.builder = builder;
    }

    /**
     * Collects the settings. Defaults: maxCount 9, list mode, no type bits, null filters and lists
     * except searchPaths, and -1 for every long limit field.
     */
    public static class Builder {
        private String folder;
        /**
         * Page mode, list by default; build reads only its PAGE_TYPE_SELECT bit.
         */
        @PageTypeDef
        private int mode = PAGE_TYPE_LIST;
        /**
         * Bit set of DATA_TYPE values; 0 means none chosen, which build turns into
         * DATA_TYPE_VIDEO.
         */
        @DataTypeDef
        private int flags = 0;
        private boolean multiSelect = false;
        private List<LocalMedia> selectedItems;
        private MediaResultCallback resultCallback;
        /**
         * Selection cap; build replaces values of 0 or less with 9, but only in select mode.
         */
        private int maxCount = 9;
        private int themeRes;
        private List<String> excludePaths;
        private List<String> searchPaths;
        private NameFilter nameFilter = null;
        private PathFilter pathFilter = null;
        private long maxLength = -1L;
        private long maxTime = -1L;
        private long minLength = -1L;
        private long minTime = -1L;
        private long minSize = -1L;
        private long maxSize = -1L;
        private long minDuration = -1L;
        private long maxDuration = -1L;
        private int color;
        private long imageMinWidth = -1L;
        private long imageMinHeight = -1L;
        private long maxGifSize = -1L;
        private int waterMarkMode;
        private long imageMaxDimension = -1L;
        private PathFilter uploadedChecker;
        private PathFilter uploadingChecker;

        public Builder() {
            List<String> paths = Arrays.asList(
                    SHORT_VIDEO_PATH_KS,
                    SHORT_VIDEO_PATH_HS,
                    SHORT_VIDEO_PATH_DY,
                    SHORT_VIDEO_PATH_DY2,
                    SHORT_VIDEO_PATH_ZY,
                    SHORT_VIDEO_PATH_TD,
                    SHORT_VIDEO_PATH_TD_DOWNLOAD,
                    SHORT_VIDEO_PATH_XG_DOWN,
                    SHORT_VIDEO_PATH_XG_CACHE,
                    SHORT_VIDEO_PATH_KS_V2,
                    SHORT_VIDEO_PATH_KS_V3,
                    SHORT_VIDEO_PATH_XG_CACHE2
            );
            // Copied because Arrays.asList gives a fixed-size list; the ArrayList copy can grow
            // and shrink.
            searchPaths = new ArrayList<>(paths);
            color = Color.rgb(245, 109, 1);
        }

        public Builder setPathFilter(PathFilter filter) {
            pathFilter = filter;
            return this;
        }

        public Builder setMaxLength(long length) {
            maxLength = length;
            return this;
        }

        public Builder setMaxTime(long time) {
            maxTime = time;
            return this;
        }

        public Builder setMinLength(long length) {
            minLength = length;
            return this;
        }

        public Builder setMinTime(long time) {
            minTime = time;
            return this;
        }

        // The app's screens set the options above under these names.

        /** Only the given media types: DATA_TYPE_VIDEO, DATA_TYPE_IMAGE or both. */
        public Builder setMediaType(@DataTypeDef int type) {
            // Replaces all type bits, whereas addMediaType and addFlags add to them. Example:
            // setMediaType(DATA_TYPE_IMAGE) after addFlags(DATA_TYPE_VIDEO) leaves 2.
            this.flags = type;
            return this;
        }

        /** Kept with the config for the picker: how picked media are watermarked. */
        public Builder setWaterMarkMode(int mode) {
            this.waterMarkMode = mode;
            return this;
        }

        public Builder addMediaType(@DataTypeDef int type) {
            // ORs the type in, so adding video and then image gives 3.
            return addFlags(type);
        }

        /** The media types listed, as in setMediaType (the cover picker passes DATA_TYPE_IMAGE). */
        public Builder setMediaMode(@DataTypeDef int type) {
            return setMediaType(type);
        }

        public Builder setMaxSelectCount(int maxCount) {
            return setMaxCount(maxCount);
        }

        public Builder setSelectedMedia(List<LocalMedia> items) {
            return setSelectedItems(items);
        }

        public Builder setSelectedList(List<LocalMedia> items) {
            return setSelectedItems(items);
        }

        public Builder setOnPickListener(MediaResultCallback callback) {
            return setResultCallback(callback);
        }

        /** The smallest file listed, picture or video. */
        public Builder setMinFileSize(long size) {
            // Writes the picture minimum (minLength) and the video minimum (minSize) alike.
            setMinLength(size);
            return setMinSize(size);
        }

        /** The largest file listed, picture or video. */
        public Builder setMaxFileSize(long size) {
            setMaxLength(size);
            return setMaxSize(size);
        }

        /** Pictures narrower or lower than this are left out. */
        public Builder setMinDimension(long dimension) {
            // Sets imageMinWidth and imageMinHeight to the same value; for instance 200 gives 200
            // and 200.
            setImageWidth(dimension);
            return setImageHeight(dimension);
        }

        /** Kept with the config for the picker: the largest picture side wanted. */
        public Builder setMaxDimension(long dimension) {
            this.imageMaxDimension = dimension;
            return this;
        }

        public Builder setResultListener(MediaResultCallback callback) {
            return setResultCallback(callback);
        }

        public Builder setOnResultListener(OnResultListener listener) {
            // An OnResultListener is a MediaResultCallback, so it fills the same field as the
            // other result setters, and the last one set wins.
            return setResultCallback(listener);
        }

        /** The folder the scan keeps its video thumbnails in. */
        public Builder setCacheDir(String dir) {
            return setFolder(dir);
        }

        /** Folders whose media are left out of the scan; a blank name names no folder (as a prefix it would leave out all). */
        public Builder setFilterDirs(List<String> dirs) {
            // A new list, so later changes to the caller's list do not reach the config. Example:
            // "", "Movies" and null keep only "Movies".
            List<String> named = new ArrayList<>();
            for (String dir : dirs) {
                if (dir != null && dir.length() > 0) {
                    named.add(dir);
                }
            }
            return setExcludePaths(named);
        }

        /**
         * Video-only setters reach maxSize and the duration fields, not the picture limits.
         */
        public Builder setMaxVideoSize(long size) {
            return setMaxSize(size);
        }

        public Builder setMinVideoDuration(long duration) {
            return setMinDuration(duration);
        }

        public Builder setMaxVideoDuration(long duration) {
            return setMaxDuration(duration);
        }

        /**
         * Picture-only setters reach minLength and maxLength.
         */
        public Builder setMinImageSize(long size) {
            return setMinLength(size);
        }

        public Builder setMaxImageSize(long size) {
            return setMaxLength(size);
        }

        public Builder setImageWidth(long minWidth) {
            this.imageMinWidth = minWidth;
            return this;
        }

        public Builder setImageHeight(long minHeight) {
            this.imageMinHeight = minHeight;
            return this;
        }

        /** Kept with the config; the scan does not tell GIFs apart yet. */
        public Builder setMaxGifSize(long size) {
            this.maxGifSize = size;
            return this;
        }

        /** Kept with the config for the picker: tells whether a path was uploaded already. */
        public Builder setUploadedChecker(PathFilter checker) {
            this.uploadedChecker = checker;
            return this;
        }

        /** Kept with the config for the picker: tells whether a path is being uploaded. */
        public Builder setUploadingChecker(PathFilter checker) {
            this.uploadingChecker = checker;
            return this;
        }

        public Builder setSelectMode(@PageTypeDef int mode) {
            return setMode(mode);
        }

        public Builder setMode(@PageTypeDef int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSelectedItems(List<LocalMedia> items) {
            // Copies the list, so later edits to the caller's list don't change the selection.
            selectedItems = new ArrayList<>(items);
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder setResultCallback(MediaResultCallback callback) {
            this.resultCallback = callback;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setSearchPaths(List<String> paths) {
            // Stores the list itself, not a copy, replacing the twelve defaults; null becomes an
            // empty list at build.
            searchPaths = paths;
            return this;
        }

        public Builder setThemeColor(@ColorInt int color) {
            return setColor(color);
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder setNameFilter(NameFilter filter) {
            nameFilter = filter;
            return this;
        }

        public Builder setMaxDuration(long duration) {
            this.maxDuration = duration;
            return this;
        }

        public Builder setMaxSize(long size) {
            this.maxSize = size;
            return this;
        }

        public Builder setMinDuration(long duration) {
            this.minDuration = duration;
            return this;
        }

        public Builder setMinSize(long size) {
            this.minSize = size;
            return this;
        }

        public Builder addFlags(@DataTypeDef int flag) {
            this.flags |= flag;
            return this;
        }

        public LocalPickConfig build() {
            // No type chosen means videos only: flags 0 becomes 1.
            if (this.flags == 0) {
                this.flags |= DATA_TYPE_VIDEO;
            }
            if (this.selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
            // True when bit 1 is set in mode. Example: mode 1 with maxCount 0 gets 9, while list
            // mode 0 keeps 0.
            boolean multiMode = (mode & PAGE_TYPE_SELECT) == PAGE_TYPE_SELECT;
            if (multiMode && this.maxCount <= 0) {
                this.maxCount = 9;
            }
            // Empty lists instead of null, so these getters return lists that can be iterated.
            if (this.excludePaths == null) {
                excludePaths = new ArrayList<>();
            }
            if (this.searchPaths == null) {
                searchPaths = new ArrayList<>();
            }
            // Missing filters become reject-all ones, which answer false for every name or path.
            if (this.nameFilter == null) {
                nameFilter = RejectAllNameFilter.create();
            }
            if (this.pathFilter == null) {
                pathFilter = RejectAllPathFilter.create();
            }
            // Passes this builder, not a snapshot, so setters called afterwards still change the
            // built config.
            return new LocalPickConfig(this);
        }

        public Builder removeFlags(int type) {
            // Clears the given bits: flags 3 with removeFlags(1) leaves 2. Clearing every bit
            // makes build choose video again.
            flags = ~type & flags;
            return this;
        }

        public Builder setThemeRes(@StyleRes int theme) {
            themeRes = theme;
            return this;
        }

        public Builder setExcludePaths(List<String> excludePaths) {
            // Stored as given; setFilterDirs instead copies the list and drops empty and null
            // names.
            this.excludePaths = excludePaths;
            return this;
        }

    }

    /**
     * Receives the pick outcome and the picked media; the list parameter is marked non-null.
     */
    public interface MediaResultCallback {
        void onResult(boolean result, @NonNull List<LocalMedia> list);
    }

    /** The result listener under the name the app's screens use. */
    public interface OnResultListener extends MediaResultCallback {
    }

    /**
     * Path test; setUploadedChecker and setUploadingChecker take this type too.
     */
    public interface PathFilter {
        boolean accept(String path);
    }

    /**
     * File-name test; build puts a reject-all one in place when none is set.
     */
    public interface NameFilter {
        boolean accept(String fileName);
    }
}
