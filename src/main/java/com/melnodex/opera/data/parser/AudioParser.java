/*
 * Builds a downloadable audio MediaItem from one tune's JSON; missing fields get defaults rather
 * than errors.
 */
package com.melnodex.opera.data.parser;

import com.melnodex.opera.data.MediaItem;
import com.melnodex.opera.data.MediaType;

import org.json.JSONObject;

/**
 * Reads a tune's audio: {id, name, url, duration}.
 */
public class AudioParser {

    private static final AudioParser INSTANCE = new AudioParser();

    public static AudioParser getInstance() {
        return INSTANCE;
    }

    public MediaItem parse(JSONObject obj) {
        MediaItem item = new MediaItem();
        item.id = obj.optInt("id");
        item.name = obj.optString("name", "");
        item.title = item.name;
        item.displayName = item.name;
        // url also serves as playUrl, so playing and downloading use one address.
        item.url = obj.optString("url", null);
        item.playUrl = item.url;
        item.mediaType = MediaType.Audio;
        // Type 6 is the same download category VideoListParser gives dance videos.
        item.type = 6;
        return item;
    }
}
