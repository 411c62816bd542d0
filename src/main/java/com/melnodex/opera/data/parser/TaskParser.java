/*
 * Parses a push message's JSON text with MediaParser.parseItem and turns any parse error into
 * null.
 */
package com.melnodex.opera.data.parser;

import com.melnodex.opera.data.DownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the one item a push message carries, in the list item form of MediaParser.
 */
public class TaskParser {

    private static final TaskParser INSTANCE = new TaskParser();

    public static TaskParser getInstance() {
        return INSTANCE;
    }

    /** Null for a missing or malformed item. */
    public DownloadTask parse(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            // parseItem also returns null when the object has no id.
            return MediaParser.getInstance().parseItem(new JSONObject(data));
        } catch (JSONException e) {
            return null;
        }
    }
}
