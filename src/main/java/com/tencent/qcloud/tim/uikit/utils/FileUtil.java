/*
 * Two static helpers: one turns a stored path into a Uri for display, the other turns a Uri back
 * into a local path.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Converts between the file paths and the Uris the chat screens show.
 */
public class FileUtil {

    /**
     * A path that already has a scheme (http, content, file) is parsed as is; a plain path becomes
     * a file Uri. An empty path gives null.
     */
    public static Uri getUriFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * The local path of a file Uri (or of a Uri without a scheme); null for any other Uri.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // Content and web Uris give null here, because only file Uris carry a local path.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        return null;
    }
}
