/*
 * A singleton front for a two-level cache. read tries MemoryCache first and falls back to
 * FileCache, copying file hits into memory; save writes to both, and delete clears a group from
 * both. Every method holds the instance lock, so reads and writes never interleave. Expiry lives
 * only in the file cache: read returns stale data as well, and callers must ask isExpired
 * themselves.
 */
package com.melnodex.oldboy.network.cache;

import java.util.Calendar;

/**
 * 缓存管理: cached replies by category, group and key, kept in memory and in the file cache with
 * an expiry in seconds.
 */
public class CacheManager {

    private static CacheManager sInstance;

    private final FileCache fileCache = new FileCache();
    private final MemoryCache memoryCache = MemoryCache.getInstance();

    private CacheManager() {
        // Expiry times are loaded once, when the singleton is first created.
        fileCache.loadExpireTimes();
    }

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    private static String memoryKey(String category, String group, String key) {
        // Example: ("a", "b", "c") gives "a/b/c".
        return category + "/" + group + "/" + key;
    }

    public synchronized byte[] read(String category, String group, String key) {
        byte[] data = memoryCache.get(memoryKey(category, group, key));
        if (data == null) {
            data = fileCache.readBytes(category, group, key);
            if (data != null) {
                // A file hit is put into memory, so the next read of the same key does not touch
                // the file cache.
                memoryCache.put(memoryKey(category, group, key), data);
            }
        }
        return data;
    }

    public synchronized boolean isExpired(String category, String group, String key) {
        return fileCache.isExpired(category, group, key);
    }

    /**
     * The version is that of the reply's format; a new version is written over the old entry
     * under the same key.
     */
    public synchronized void save(String category, String group, int expireSeconds, int version, String key,
                                  byte[] data) {
        if (data == null) {
            // Null data saves nothing and leaves any earlier entry in place.
            return;
        }
        // Calendar.SECOND marks expireSeconds as a count of seconds.
        fileCache.saveBytes(category, group, expireSeconds, Calendar.SECOND, key, data);
        // Expiry times are written out on every save, so the next loadExpireTimes finds them.
        fileCache.saveExpireTimes();
        memoryCache.put(memoryKey(category, group, key), data);
    }

    /**
     * Deletes a whole group (every key of one request) from the file and the memory cache.
     */
    public synchronized void delete(String category, String group) {
        fileCache.delete(category, group);
        // Passes the same "category/group/" start that memoryKey puts in front of every key of
        // this group.
        memoryCache.removeAll(category + "/" + group + "/");
    }
}
