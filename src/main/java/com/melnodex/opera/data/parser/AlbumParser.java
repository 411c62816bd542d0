/*
 * Turns the album part of an album page answer into a DownloadTask marked as Col. The "list" part
 * is not read here.
 */
package com.melnodex.opera.data.parser;

import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the album an album page answer describes: {"album": {id, name, cover, score, episodes,
 * typename, description, releasedate, area, style}, "list": [...]}.
 */
public class AlbumParser {

    private static final AlbumParser INSTANCE = new AlbumParser();

    public static AlbumParser getInstance() {
        return INSTANCE;
    }

    /** Throws when the answer has no album object. */
    public DownloadTask parseAlbum(JSONObject result) throws JSONException {
        JSONObject obj = result.getJSONObject("album");
        DownloadTask album = new DownloadTask();
        album.id = obj.optInt("id");
        // Missing fields fall back to empty strings for name and score, to null for the other
        // texts and to 0 for numbers, so callers must check the nullable ones.
        album.name = obj.optString("name", "");
        album.title = album.name;
        album.cover = obj.optString("cover", null);
        // Always Col here, whatever type the answer carries.
        album.mediaType = MediaType.Col;
        album.score = obj.optString("score", "");
        album.episodes = obj.optInt("episodes");
        album.typeName = obj.optString("typename", null);
        album.description = obj.optString("description", null);
        album.releaseDate = obj.optString("releasedate", null);
        album.area = obj.optString("area", null);
        album.style = obj.optString("style", null);
        return album;
    }
}
