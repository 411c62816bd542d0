/*
 * A singleton that builds a fresh query map for each news request. init must run first: it records
 * the screen size and loads or creates a device UUID stored through SpHelper. Until init runs,
 * both values are sent as empty strings. Each public getter starts from common(), which adds the
 * time, token, OS, device and app fields, and then adds its own keys.
 */
package com.melnodex.duonewslib.manager;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.utils.SpHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The query parameters of the news service's requests: the device, the app and the token, plus
 * each request's own.
 */
public class NewsAppManager {

    private static final String KEY_UUID = "news_device_uuid";
    private static final NewsAppManager INSTANCE = new NewsAppManager();

    private String resolution = "";
    private String uuid = "";

    public static NewsAppManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 screen gives "1080*1920".
        resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        uuid = SpHelper.get(KEY_UUID, "");
        // Only a missing stored value causes a new UUID to be generated, so later launches reuse
        // the saved one.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SpHelper.put(KEY_UUID, uuid);
        }
    }

    /**
     * Returns a new map on every call, so a caller can add keys without affecting any other
     * request.
     */
    private Map<String, String> common() {
        Map<String, String> params = new HashMap<>();
        long now = System.currentTimeMillis();
        // Whole seconds since the epoch. The nonce is the remainder of the millisecond time
        // divided by 100000: 1234567890123 ms gives timestamp 1234567890 and nonce 90123. Leading
        // zeros are dropped, so a remainder of 42 gives "42".
        params.put("timestamp", String.valueOf(now / 1000));
        params.put("nonce", String.valueOf(now % 100000));
        // getToken loads the stored token on its first use, and the value can be an empty string.
        params.put("access_token", TokenManager.getInstance().getToken());
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        params.put("resolution", resolution);
        params.put("uuid", uuid);
        params.put("app_version", DuoNewsLib.getInstance().getAppVisionCode());
        return params;
    }

    /** The parameters of a category's news stream. */
    public Map<String, String> getCategoryParams(String categoryId) {
        Map<String, String> params = common();
        params.put("category", categoryId);
        return params;
    }

    /** The parameters of a search page: offset is the number of results already shown. */
    public Map<String, String> getSearchParams(int offset, String keyword, int searchType) {
        Map<String, String> params = common();
        params.put("keyword", keyword);
        // An offset of 0 asks for the first page of results.
        params.put("offset", String.valueOf(offset));
        params.put("search_type", String.valueOf(searchType));
        return params;
    }
}
