/*
 * Flat record of public fields shared by every item kind, with a JSON form and a Bundle form built
 * on top of it. toJsonObject and fromJson mirror each other under lowercase keys, so a field added
 * here needs a line in both. The Bundle methods wrap that JSON string under one key, plus an
 * optional source. Fields left out of the JSON, which are the play position, the play state and
 * the holder, always come back at their defaults.
 */
package com.melnodex.opera.data;

import android.os.Bundle;

import com.melnodex.oldboy.download.DownloadState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of opera: a channel, an album, a video or audio, or a hot keyword. The same record is
 * kept by the download manager and the history, and travels between screens as JSON in a Bundle.
 */
public class DownloadTask {

    /**
     * KEY_TASK holds the JSON string written by toBundle. KEY_SOURCE holds the caller's source
     * from createArguments, kept apart from the task's own source field.
     */
    private static final String KEY_TASK = "task";
    private static final String KEY_SOURCE = "source";

    /**
     * Lets a list row that shows this task redraw itself in place.
     */
    public interface Holder {
        /**
         * Receives the task so that the row can redraw from its current fields.
         */
        void update(DownloadTask task);
    }

    public int id;
    public String title;
    public String name;
    /** Download category: 1 广场舞, 2 健康养生, 3 戏曲红歌, 4 其它, 6 舞曲. */
    public int type;
    /**
     * Defaults of a new task; fromJson also falls back to Melnodex when the player type is
     * missing.
     */
    public MediaType mediaType = MediaType.Video;
    public PlayerType playerType = PlayerType.Melnodex;
    public String cover;
    public String url;
    public String playUrl;
    public String downloadUrl;
    public String filePath;
    /** Video id on the Youku cloud, for items the Youku player plays. */
    public String vid;
    public String keyword;
    public String source;

    public int folderId;
    public String folderName;
    public int parentId;
    public String parentName;
    public int albumParentId;
    public String albumCover;
    public String collectionName;
    public int channelId;
    public int category;
    public String categoryName;

    /** Dance tune the item belongs to (dance videos and tunes). */
    public int danceId;
    public String danceTitle;
    public String displayName;
    /** Item played from an album: statistics count the album, not the item. */
    public boolean inAlbum;
    public int albumId;
    /** Private items are reported without their id. */
    public boolean isPrivate;

    /** Album details: score, episodes so far, type, text, release date, region and style. */
    public String score;
    public int episodes;
    public String typeName;
    public String description;
    public String releaseDate;
    public String area;
    public String style;

    public int finishedCount;
    public int totalCount;
    /**
     * Null here is the DownloadState constant, not a null reference.
     */
    public DownloadState state = DownloadState.Null;
    public long downloadedSize;
    public long totalSize;
    public int progress;
    /** Id the play statistics are reported under; 0 reports nothing. */
    public int reportId;

    /** Play position and state of the row: 0 stopped, 1 paused, 2 paused by sliding, 3 playing. */
    public transient long playPosition;
    /**
     * Like holder, these are left out of toJsonObject, so they reset to 0 after any round trip
     * through JSON or a Bundle.
     */
    public transient int playState;

    /** The row showing this task, set by the adapter; never saved. */
    public transient Holder holder;

    /** Waiting for or in the middle of its download. */
    public boolean isDownloading() {
        // Any other state, including Null, gives false.
        return state == DownloadState.WAITING || state == DownloadState.PREPARING
                || state == DownloadState.DOWNLODING;
    }

    /**
     * Android's JSONObject.put with a null value removes the key, so null strings and enums are
     * simply absent; fromJson then reads them back as null through optString's fallback. On a
     * JSONException, the object built so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("title", title);
            obj.put("name", name);
            obj.put("type", type);
            obj.put("mediatype", mediaType == null ? null : mediaType.name());
            obj.put("playertype", playerType == null ? null : playerType.name());
            obj.put("cover", cover);
            obj.put("url", url);
            obj.put("playurl", playUrl);
            obj.put("downloadurl", downloadUrl);
            obj.put("filepath", filePath);
            obj.put("vid", vid);
            obj.put("keyword", keyword);
            obj.put("source", source);
            obj.put("folderid", folderId);
            obj.put("foldername", folderName);
            obj.put("parentid", parentId);
            obj.put("parentname", parentName);
            obj.put("albumparentid", albumParentId);
            obj.put("albumcover", albumCover);
            obj.put("collectionname", collectionName);
            obj.put("channelid", channelId);
            obj.put("category", category);
            obj.put("categoryname", categoryName);
            obj.put("danceid", danceId);
            obj.put("dancetitle", danceTitle);
            obj.put("displayname", displayName);
            obj.put("inalbum", inAlbum);
            obj.put("albumid", albumId);
            obj.put("private", isPrivate);
            obj.put("score", score);
            obj.put("episodes", episodes);
            obj.put("typename", typeName);
            obj.put("description", description);
            obj.put("releasedate", releaseDate);
            obj.put("area", area);
            obj.put("style", style);
            obj.put("finishedcount", finishedCount);
            obj.put("totalcount", totalCount);
            // A null state is written as 0, which fromJson reads the same way as a missing key.
            obj.put("state", state == null ? 0 : state.code());
            obj.put("downloadedsize", downloadedSize);
            obj.put("totalsize", totalSize);
            obj.put("progress", progress);
            obj.put("reportid", reportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Compact string of toJsonObject; this is what toBundle stores.
     */
    public String toJson() {
        return toJsonObject().toString();
    }

    /**
     * Missing keys give 0 for numbers, false for flags and null for strings, and the transient
     * fields stay at their defaults.
     */
    public static DownloadTask fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        DownloadTask task = new DownloadTask();
        // optInt also converts numeric strings, so "12" becomes 12; a value that is not numeric
        // reads as 0.
        task.id = obj.optInt("id");
        task.title = obj.optString("title", null);
        task.name = obj.optString("name", null);
        task.type = obj.optInt("type");
        // A missing key passes null to MediaType.parse.
        task.mediaType = MediaType.parse(obj.optString("mediatype", null));
        // Exact, case-sensitive match: "Youku" gives Youku, while "youku", any other name or a
        // missing key gives Melnodex.
        task.playerType = "Youku".equals(obj.optString("playertype")) ? PlayerType.Youku : PlayerType.Melnodex;
        task.cover = obj.optString("cover", null);
        task.url = obj.optString("url", null);
        task.playUrl = obj.optString("playurl", null);
        task.downloadUrl = obj.optString("downloadurl", null);
        task.filePath = obj.optString("filepath", null);
        task.vid = obj.optString("vid", null);
        task.keyword = obj.optString("keyword", null);
        task.source = obj.optString("source", null);
        task.folderId = obj.optInt("folderid");
        task.folderName = obj.optString("foldername", null);
        task.parentId = obj.optInt("parentid");
        task.parentName = obj.optString("parentname", null);
        task.albumParentId = obj.optInt("albumparentid");
        task.albumCover = obj.optString("albumcover", null);
        task.collectionName = obj.optString("collectionname", null);
        task.channelId = obj.optInt("channelid");
        task.category = obj.optInt("category");
        task.categoryName = obj.optString("categoryname", null);
        task.danceId = obj.optInt("danceid");
        task.danceTitle = obj.optString("dancetitle", null);
        task.displayName = obj.optString("displayname", null);
        // optBoolean accepts true or the string "true" in any case; anything else gives false.
        task.inAlbum = obj.optBoolean("inalbum");
        task.albumId = obj.optInt("albumid");
        task.isPrivate = obj.optBoolean("private");
        task.score = obj.optString("score", null);
        task.episodes = obj.optInt("episodes");
        task.typeName = obj.optString("typename", null);
        task.description = obj.optString("description", null);
        task.releaseDate = obj.optString("releasedate", null);
        task.area = obj.optString("area", null);
        task.style = obj.optString("style", null);
        task.finishedCount = obj.optInt("finishedcount");
        task.totalCount = obj.optInt("totalcount");
        // The numeric code written by toJsonObject goes back through DownloadState.parse; a
        // missing key passes 0.
        task.state = DownloadState.parse(obj.optInt("state"));
        task.downloadedSize = obj.optLong("downloadedsize");
        task.totalSize = obj.optLong("totalsize");
        task.progress = obj.optInt("progress");
        task.reportId = obj.optInt("reportid");
        return task;
    }

    /**
     * A null or malformed string gives null.
     */
    public static DownloadTask fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores only the JSON string, so no source key is set and fromBundle keeps the task's own
     * source.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TASK, toJson());
        return bundle;
    }

    /** Arguments for a screen opened from the given source, for example "push". */
    public Bundle createArguments(String source) {
        // Starts from toBundle, so the task JSON is included as well.
        Bundle bundle = toBundle();
        // This key sits beside the JSON, whose own source still holds the old value; fromBundle
        // prefers this one.
        bundle.putString(KEY_SOURCE, source);
        return bundle;
    }

    public Bundle getArguments() {
        return toBundle();
    }

    /**
     * Reads a task written by toBundle; a source stored by createArguments replaces the task's
     * own. A bundle without a task gives null.
     */
    public static DownloadTask fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        DownloadTask task = fromJson(bundle.getString(KEY_TASK));
        // containsKey is used rather than a null check, so createArguments(null) still stores the
        // key and the task's source becomes null.
        if (task != null && bundle.containsKey(KEY_SOURCE)) {
            task.source = bundle.getString(KEY_SOURCE);
        }
        return task;
    }
}
