/*
 * The name comes from HashUtil.md5Hex of the url, and a null url is hashed like an empty one.
 * Thumbnails always end in "_thumb.jpg", whatever the url's own type.
 */
package com.melnodex.common.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Names of cached files: the MD5 of the url, with the url's extension kept, and a "_thumb" mark for
 * thumbnails, so one url always maps to one file.
 */
public final class CacheUtils {

    private CacheUtils() {
    }

    public static String getCacheFileName(String url, boolean isThumb) {
        String name = HashUtil.md5Hex(url == null ? "" : url);
        if (isThumb) {
            return name + "_thumb.jpg";
        }
        return name + extension(url);
    }

    private static String extension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Uri takes the last path segment, so a query is not part of it: ".../song.mp3?x=1" gives
        // ".mp3".
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null) {
            path = url;
        }
        int dot = path.lastIndexOf('.');
        // Keeps at most five characters after the dot: "song.mp3" gives ".mp3", while
        // "file.backup1" gives no extension.
        if (dot < 0 || path.length() - dot > 6) {
            return "";
        }
        return path.substring(dot);
    }
}
