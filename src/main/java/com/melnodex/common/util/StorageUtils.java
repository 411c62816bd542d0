/*
 * Gives absolute paths for the app's files and cache folders. It prefers the app's own folders on
 * external storage and falls back to internal storage when those are unavailable.
 */
package com.melnodex.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用的文件目录与缓存目录
 */
public class StorageUtils {

    /**
     * 应用在外部存储上的文件目录，没有外部存储时用内部文件目录
     */
    public static String getFilesDirPath(Context context) {
        // getExternalFilesDir returns null when external storage is not mounted. The internal
        // folder is then used, so getAbsolutePath is never called on null.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 应用在外部存储上的缓存目录，没有外部存储时用内部缓存目录
     */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 外部存储的根目录
     */
    public static String getExternalRootPath() {
        // This is the shared external storage root, not a folder belonging to the app.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
