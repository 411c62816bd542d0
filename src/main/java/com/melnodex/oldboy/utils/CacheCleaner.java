/*
 * Empties one cache directory, the one StoragePaths.getPath(3) returns, and returns a user-facing
 * summary. clearCache collects stats for each directory in its list; scanFileStats walks each
 * tree, adding up file sizes and counts while deleting entries. The totals are summed, and
 * formatSize turns the byte count into megabytes for the message.
 */
package com.melnodex.oldboy.utils;

import android.content.Context;

import com.melnodex.oldboy.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheCleaner {
    public static String clearCache(Context context) {
        List<File> cacheDirs = new ArrayList<>();
        // The list holds a single directory, but the loops below would total any further
        // directories added here.
        cacheDirs.add(new File(StoragePaths.getPath(3)));
        List<CacheStats> statsList = new ArrayList<>();
        for (File dir : cacheDirs) {
            statsList.add(scanFileStats(dir));
        }
        long clearSize = 0;
        int clearFileCount = 0;
        for (CacheStats stats : statsList) {
            clearSize += stats.size;
            clearFileCount += stats.fileCount;
        }
        // The Chinese message reads "cleared N files, freed X of space", with X in formatSize's
        // megabyte form.
        String cleanTip = "已清除" + clearFileCount + "个文件,为您清理" + formatSize(clearSize) + "空间";
        return cleanTip;
    }

    public static String formatSize(long size) {
        // Divides by 1048576 (1024 × 1024) and keeps two decimals, so 5242880 bytes gives "5.00M".
        // String.format uses the default locale, so some locales print a comma as the decimal
        // mark.
        return String.format("%.2f", new Object[]{Double.valueOf((double)size * 1.0 / (double)1048576)}) + "M";
    }

    // Counts and deletes everything below the given directory
    private static CacheCleaner.CacheStats scanFileStats(File file) {
        CacheCleaner.CacheStats stats = new CacheCleaner.CacheStats();
        if (file == null) {
            return stats;
        } else {
            // listFiles returns null when the path is not a readable directory. A null or empty
            // listing returns zeroed stats, and the top directory itself is never deleted.
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                File[] files = listFiles;
                int count = listFiles.length;

                for(int index = 0; index < count; ++index) {
                    File item = files[index];
                    // A subdirectory's own files are counted and deleted by the recursive call
                    // first, so it is empty by the time delete runs on it. Directories themselves
                    // are not added to fileCount.
                    if (item.isDirectory()) {
                        CacheCleaner.CacheStats subStats = scanFileStats(item);
                        stats.fileCount += subStats.fileCount;
                        stats.size += subStats.size;
                    } else {
                        // Size and count are added before deletion and whatever delete returns, so
                        // the totals describe what was found, not what was removed.
                        stats.size += item.length();
                        ++stats.fileCount;
                    }

                    item.delete();
                }

                return stats;
            } else {
                return stats;
            }
        }
    }

    /**
     * Holds running totals for one scan: size in bytes and the number of regular files.
     */
    static class CacheStats {
        public long size;
        public int fileCount;
    }
}
