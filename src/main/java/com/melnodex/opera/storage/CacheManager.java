/*
 * Empties the app's internal and external cache folders recursively, adding up the bytes of the
 * files whose deletion succeeded. It then turns that total into a megabyte message with one
 * decimal.
 */
package com.melnodex.opera.storage;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Clears the app's cache folders (images, web pages); downloads are kept.
 */
public class CacheManager {

    /**
     * Deletes everything in the internal and external cache folders and returns the text that
     * tells how much was freed, for example "已清除缓存1.5M".
     */
    public static String clearCache(Context context) {
        long freed = delete(context.getCacheDir());
        // The external cache folder can be null, for example when external storage is not
        // available; then only the internal folder counts.
        File external = context.getExternalCacheDir();
        if (external != null) {
            freed += delete(external);
        }
        // Bytes to megabytes: 1572864 / 1048576 gives 1.5. Locale.US keeps the point as the
        // decimal mark.
        return String.format(Locale.US, "已清除缓存%.1fM", freed / (1024.0 * 1024.0));
    }

    /** Deletes the folder's content (not the folder) and returns the bytes freed. */
    private static long delete(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                size += delete(f);
                // A subfolder is emptied first because a folder with content cannot be deleted;
                // the folder entry itself adds nothing to the size.
                f.delete();
            } else {
                // The length is read before deleting because a deleted file reports 0, and it is
                // counted only when delete succeeded.
                long len = f.length();
                if (f.delete()) {
                    size += len;
                }
            }
        }
        return size;
    }
}
