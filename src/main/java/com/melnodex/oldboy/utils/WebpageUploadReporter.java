/*
 * Builds the four form fields as text and posts them asynchronously, with nothing returned to the
 * caller.
 */
package com.melnodex.oldboy.utils;

import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;

import java.util.HashMap;

/**
 * Reports the play of a video uploaded from the web page (resource from "webpage-upload") to the
 * service, so its uploader's list can count it.
 */
public class WebpageUploadReporter {

    public static void reportPlay(int rid, String from, long playTime, int playAd) {
        RequestUrl url = NetworkApi.logWebpageUploadPlay();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rid", String.valueOf(rid));
        // A null source is sent as an empty string rather than "null".
        params.put("from", from == null ? "" : from);
        params.put("play_time", String.valueOf(playTime));
        params.put("play_ad", String.valueOf(playAd));
        DuoHttpRequestFactory.newStringRequest().asyncJsonPost(url, params, false);
    }
}
