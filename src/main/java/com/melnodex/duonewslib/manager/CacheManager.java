/*
 * A process-wide singleton with two jobs. init creates the image and http cache directories whose
 * paths DuoNewsLib supplies. getCategories builds the fixed channel list from the key/name table
 * on its first call and returns that same read-only list afterwards. Nothing here reads or writes
 * cache files.
 */
package com.melnodex.duonewslib.manager;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.bean.CategoryBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The news module's cache folders and its channel list.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    /** The channels shown as tabs: key and name. */
    private static final String[][] CATEGORIES = {
            {"__all__", "推荐"},
            {"news_hot", "热点"},
            {"video", "视频"},
            {"news_society", "社会"},
            {"news_entertainment", "娱乐"},
            {"news_tech", "科技"},
            {"news_sports", "体育"},
            {"news_finance", "财经"},
    };

    /**
     * Null until the first getCategories call; built under the instance lock so that concurrent
     * first calls create it only once.
     */
    private List<CategoryBean> categories;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** Creates the image and http cache folders. */
    public void init() {
        mkdirs(DuoNewsLib.getInstance().getImageCachePath());
        mkdirs(DuoNewsLib.getInstance().getHttpCachePath());
    }

    /** The channels, in tab order. */
    public synchronized List<CategoryBean> getCategories() {
        if (categories == null) {
            List<CategoryBean> list = new ArrayList<>();
            for (String[] category : CATEGORIES) {
                list.add(new CategoryBean(category[0], category[1]));
            }
            // Read-only because every caller shares this one instance; any attempt to add, remove
            // or reorder throws UnsupportedOperationException.
            categories = Collections.unmodifiableList(list);
        }
        return categories;
    }

    private static void mkdirs(String path) {
        // A null path is skipped; mkdirs also creates any missing parent folders.
        if (path != null) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }
}
