/*
 * Parses with MediaParser.parseList, then copies each item into a new MediaItem that is forced to
 * be a Video of download category 6.
 */
package com.melnodex.opera.data.parser;

import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.MediaItem;
import com.melnodex.opera.data.MediaType;

import org.json.JSONObject;

/**
 * Reads a page of dance videos: the list form of MediaParser, each item a dance video
 * (MediaItem, download category 6).
 */
public class VideoListParser {

    private static final VideoListParser INSTANCE = new VideoListParser();

    public static VideoListParser getInstance() {
        return INSTANCE;
    }

    /** Never null; an answer without a list gives an empty group. */
    public DownloadGroup parse(JSONObject json, String danceName) {
        DownloadGroup parsed = MediaParser.getInstance().parseList(json, danceName);
        DownloadGroup group = new DownloadGroup();
        // Only the copied fields survive. vid, playerType, parentId, category and reportId from
        // parseItem are left at their defaults.
        for (DownloadTask t : parsed) {
            MediaItem item = new MediaItem();
            item.id = t.id;
            item.name = t.name;
            item.title = t.title;
            item.cover = t.cover;
            item.url = t.url;
            item.playUrl = t.playUrl;
            item.categoryName = t.categoryName;
            item.mediaType = MediaType.Video;
            item.type = 6;
            group.add(item);
        }
        // Paging data passes through unchanged, so the caller can keep asking for more pages.
        group.setHasMore(parsed.hasMore());
        group.setArea(parsed.getArea());
        return group;
    }
}
