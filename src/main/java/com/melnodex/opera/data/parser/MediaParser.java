/*
 * Turns list answers into DownloadGroups of DownloadTasks. parseList walks the list, parseItem
 * reads one item, and parse reuses parseList for search answers. The other parsers in this package
 * build on parseItem and parseList.
 */
package com.melnodex.opera.data.parser;

import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.MediaType;
import com.melnodex.opera.data.PlayerType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the lists of the opera service: {"list": [item, ...], "hasmore": 1}. An item has id,
 * name (or title), cover, url and type (Video, Audio, Col, Collist).
 */
public class MediaParser {

    private static final MediaParser INSTANCE = new MediaParser();

    public static MediaParser getInstance() {
        return INSTANCE;
    }

    /**
     * Items without an id are skipped. categoryName labels every item, as the screens show it;
     * a null answer gives an empty list.
     */
    public DownloadGroup parseList(JSONObject json, String categoryName) {
        DownloadGroup group = new DownloadGroup();
        if (json == null) {
            return group;
        }
        // A missing list still gives a group, with hasMore and area read from the answer.
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                DownloadTask task = parseItem(array.optJSONObject(i));
                if (task != null) {
                    task.categoryName = categoryName;
                    group.add(task);
                }
            }
        }
        // Only the exact value 1 means more pages; a missing field means none.
        group.setHasMore(json.optInt("hasmore", 0) == 1);
        group.setArea(json.optString("area", null));
        return group;
    }

    /** A search answer: the same list, each item marked with the search source. */
    public DownloadGroup parse(JSONObject json, String source) {
        // categoryName is null on every item here, and only source is filled in.
        DownloadGroup group = parseList(json, null);
        for (DownloadTask task : group) {
            task.source = source;
        }
        return group;
    }

    public DownloadTask parseItem(JSONObject obj) {
        // An id of 0 is still kept; only an absent "id" key skips the item.
        if (obj == null || !obj.has("id")) {
            return null;
        }
        DownloadTask task = new DownloadTask();
        task.id = obj.optInt("id");
        // name falls back to title and title to name, so an item with only one of them fills both;
        // with neither, both are empty.
        task.name = obj.optString("name", obj.optString("title", ""));
        task.title = obj.optString("title", task.name);
        task.cover = obj.optString("cover", null);
        task.url = obj.optString("url", null);
        // playurl falls back to url, which may itself be null.
        task.playUrl = obj.optString("playurl", task.url);
        task.mediaType = MediaType.parse(obj.optString("type", null));
        // type and category are both read from the "category" field, and both are 0 when it is
        // missing.
        task.type = obj.optInt("category", 0);
        task.category = obj.optInt("category", 0);
        task.parentId = obj.optInt("parentid", 0);
        task.reportId = obj.optInt("reportid", 0);
        task.vid = obj.optString("vid", null);
        // Items with a Youku video id play in the Youku player.
        task.playerType = task.vid != null && task.vid.length() > 0 ? PlayerType.Youku : PlayerType.Melnodex;
        return task;
    }
}
