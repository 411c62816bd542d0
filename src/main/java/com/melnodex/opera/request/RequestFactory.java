/*
 * Builds every LoadRequest of the service on one base url, whose host comes from the main.host
 * system property, with a built-in default. create adds ac, appid, ver and uid in that order, and
 * the specific builders append their own parameters after these. The url therefore reads ac, then
 * appid=opera, ver and uid, followed by rid, sort, page, size or kw and src.
 */
package com.melnodex.opera.request;

import com.melnodex.opera.AppInfo;

/**
 * Builds the requests of the opera service. Every request names its action in "ac" and carries
 * the app id, version and device id.
 */
public class RequestFactory {

    private static final String HOST = System.getProperty("main.host", "https://main.service.example");
    /**
     * Ends in ?, so LoadRequest appends the first parameter without another separator.
     */
    private static final String SERVICE_URL = HOST + "/opera/service/s.php?";
    /**
     * Has no query part and is handed out as a plain url, not wrapped in a LoadRequest.
     */
    private static final String REPORT_URL = HOST + "/opera/service/report.php";

    /** A request of the given action with the common parameters. */
    public static LoadRequest create(String action) {
        return new LoadRequest(SERVICE_URL)
                .add("ac", action)
                .add("appid", "opera")
                .add("ver", AppInfo.VERSION_CODE)
                .add("uid", AppInfo.ANDROID_ID);
    }

    /** Where the splash screen posts the user's app report. */
    public static String getReportUrl() {
        return REPORT_URL;
    }

    /** The app's switches (enable_news, ...) as a JSON object. */
    public static LoadRequest createConfigRequest() {
        return create("config");
    }

    /** One page of a channel's list, sorted by heat when hot, else by date. */
    public static LoadRequest createHomeRequest(int channelId, int page, int pageSize, boolean hot) {
        // Any value of hot other than true sends sort=new; page and size pass through as given,
        // with no range check here.
        return create("channel")
                .add("rid", channelId)
                .add("sort", hot ? "hot" : "new")
                .add("page", page)
                .add("size", pageSize);
    }

    /** One page of the albums under a category. */
    public static LoadRequest buildAlbumListRequest(int categoryId, int page, int pageSize) {
        return create("collist")
                .add("rid", categoryId)
                .add("page", page)
                .add("size", pageSize);
    }

    /** One page of an album's videos, the hottest first when hot. */
    public static LoadRequest buildAlbumVideosRequest(int albumId, int page, int pageSize, boolean hot) {
        return create("col")
                .add("rid", albumId)
                .add("sort", hot ? "hot" : "new")
                .add("page", page)
                .add("size", pageSize);
    }

    public static LoadRequest createHotKeyRequest(int page, int pageSize) {
        return create("hotkey")
                .add("page", page)
                .add("size", pageSize);
    }

    /** src tells where the keyword came from, for example "hotkey_opera" or "input_opera". */
    public static LoadRequest createSearchRequest(String keyword, String source, int page, int pageSize) {
        // A null keyword or source is sent as an empty value, and the keyword is URL-encoded, so
        // spaces become +.
        return create("search")
                .add("kw", keyword)
                .add("src", source)
                .add("page", page)
                .add("size", pageSize);
    }
}
