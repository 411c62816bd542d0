/*
 * Sends Youku short-video events to the server through the private report method. Each public
 * method fixes an event id and places its own arguments in the channel key, track info and extra
 * slots. The post is sent asynchronously with an empty parameter map.
 */
package com.melnodex.oldboy.thirdparty.youku;

import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;

import java.util.HashMap;

/**
 * Reports what users do with Youku short videos to the server's youku data report: channel and
 * page views, play progress and ad video plays. Failures are swallowed.
 */
public class YoukuTracker {
    public static void reportChannel(String channelKey, String trackInfo) {
        report(channelKey, "channel_show", trackInfo, null);
    }

    public static void reportPageView(String channelKey) {
        report(channelKey, "page_view", "", null);
    }

    /** duration and playTime are in seconds. */
    public static void reportPlayProgress(String channelKey, int duration, int playTime, String videoId) {
        // The video id goes in the track-info slot, and extra holds the play time over the
        // duration; for example, 30 seconds into a 120-second video gives "30/120".
        report(channelKey, "play_progress", videoId, playTime + "/" + duration);
    }

    public static void reportAdVideo(String videoUrl) {
        report("", "ad_video_play", videoUrl, null);
    }

    private static void report(String channelKey, String eventId, String trackInfo, String extra) {
        try {
            DuoHttpRequestFactory.newJsonRequest().asyncJsonPost(
                    NetworkApi.reportYoukuData(channelKey, eventId, trackInfo, extra), new HashMap<String, String>(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
