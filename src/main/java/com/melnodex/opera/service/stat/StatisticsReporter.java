/*
 * Builds a small form for each play event and hands it to the shared Requester, which posts it to
 * the report url from RequestFactory. Each public method fills its own fields first, then send
 * adds the keys every report shares and the action name. No state is kept between calls, since
 * every report gets a new map.
 */
package com.melnodex.opera.service.stat;

import com.melnodex.opera.AppInfo;
import com.melnodex.opera.net.Requester;
import com.melnodex.opera.request.RequestFactory;

import java.util.HashMap;

/**
 * Reports plays to the opera service, as the splash screen reports the app: a form posted to the
 * report url with the action in "act".
 */
public class StatisticsReporter {

    /**
     * The shared keys are put after the caller's fields, so they would replace any caller key with
     * the same name. The map passed in is changed in place before it is sent.
     */
    private static void send(String act, HashMap<String, String> map) {
        map.put("appid", "opera");
        map.put("ver", AppInfo.VERSION_CODE);
        map.put("uid", AppInfo.ANDROID_ID);
        map.put("act", act);
        Requester.getInstance().send(RequestFactory.getReportUrl(), map);
    }

    /** A play over the network; id 0 counts the album only. */
    public static void reportPlay(int id, int albumId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("albumid", String.valueOf(albumId));
        send("play", map);
    }

    /** A play of an item known only by its report id. */
    public static void reportPlay(int reportId) {
        // Delegates with album id 0, so the form carries albumid=0 next to the report id.
        reportPlay(reportId, 0);
    }

    /** A play of a downloaded file; id 0 counts the album only. */
    public static void reportLocalPlay(int id, int albumId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("albumid", String.valueOf(albumId));
        send("localplay", map);
    }

    /** A url that could not be played. */
    public static void reportPlayFailure(String url) {
        HashMap<String, String> map = new HashMap<>();
        // A null url is sent as an empty string, so the form always has a url key.
        map.put("url", url == null ? "" : url);
        send("playfail", map);
    }
}
