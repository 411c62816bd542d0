/*
 * Each public method sends one report through send. send puts the app id, version code, device id,
 * action and tune id into a map and gives it to Requester with the report URL.
 */
package com.melnodex.opera.core.stats;

import com.melnodex.opera.AppInfo;
import com.melnodex.opera.net.Requester;
import com.melnodex.opera.request.RequestFactory;

import java.util.HashMap;

/**
 * Counts what users do with dance tunes, per tune id, on the opera service.
 */
public class StatHelper {

    private static void send(String act, int danceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", "opera");
        // The version and device id come from AppInfo and are empty strings if init has not run.
        // For example, onDanceMusicDownload(12) sends act dance_down and id "12".
        map.put("ver", AppInfo.VERSION_CODE);
        map.put("uid", AppInfo.ANDROID_ID);
        map.put("act", act);
        map.put("id", String.valueOf(danceId));
        Requester.getInstance().send(RequestFactory.getReportUrl(), map);
    }

    public static void onDanceMusicPlay(int danceId) {
        send("dance_play", danceId);
    }

    public static void onDanceMusicDownload(int danceId) {
        send("dance_down", danceId);
    }

    public static void onDanceVideoClick(int danceId) {
        send("dance_video", danceId);
    }
}
