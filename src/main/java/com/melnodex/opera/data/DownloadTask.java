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

    private static final String KEY_TASK = "task";
    private static final String KEY_SOURCE = "source";

    /**
     * Lets a list row that shows this task redraw itself in place.
     */
    public interface Holder {
        void update(DownloadTask task);
    }

    public int id;
    public String title;
    public String name;
    public MediaType type = MediaType.Video;
    public String cover;
    public String url;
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

    public int finishedCount;
    public int totalCount;
    public DownloadState state = DownloadState.Null;

    /** The row showing this task, set by the adapter; never saved. */
    public transient Holder holder;

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("title", title);
            obj.put("name", name);
            obj.put("type", type == null ? null : type.name());
            obj.put("cover", cover);
            obj.put("url", url);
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
            obj.put("finishedcount", finishedCount);
            obj.put("totalcount", totalCount);
            obj.put("state", state == null ? 0 : state.code());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String toJson() {
        return toJsonObject().toString();
    }

    public static DownloadTask fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        DownloadTask task = new DownloadTask();
        task.id = obj.optInt("id");
        task.title = obj.optString("title", null);
        task.name = obj.optString("name", null);
        task.type = MediaType.parse(obj.optString("type", null));
        task.cover = obj.optString("cover", null);
        task.url = obj.optString("url", null);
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
        task.finishedCount = obj.optInt("finishedcount");
        task.totalCount = obj.optInt("totalcount");
        task.state = DownloadState.parse(obj.optInt("state"));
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

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TASK, toJson());
        return bundle;
    }

    /** Arguments for a screen opened from the given source, for example "push". */
    public Bundle createArguments(String source) {
        Bundle bundle = toBundle();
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
        if (task != null && bundle.containsKey(KEY_SOURCE)) {
            task.source = bundle.getString(KEY_SOURCE);
        }
        return task;
    }
}
