/*
 * Base class for a keyed cache whose data subclasses read and write, with freshness tracked
 * separately. writeCache records the current time in shared preferences under path+key+".time".
 * isCacheOutOfDate compares that time with a validity window, 120 minutes by default. getCacheTime
 * instead reports the modification time of the file at path+key. setDefaultCachePath must be
 * called before the one-argument constructor is used, because a null path throws.
 */
package com.melnodex.oldboy.ui.view.comment;

import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import java.io.File;
import java.util.Date;

public abstract class DataCache<T> {
    private final static String TAG = "o";
    private static String sDefaultCachePath;
    private int mValidMinutes = 120;// cache's valid minutes, default
    // 2h
    private boolean forceOld = false;// force use old cache
    protected String mCacheKey;
    protected String mCachePath;

    public static String SUFFIX_TIME = ".time";

    public static String getDefaultCachePath() {
        return sDefaultCachePath;
    }

    public static void setDefaultCachePath(String path) {
        sDefaultCachePath = path;
    }

    public DataCache(String key) {
        this(sDefaultCachePath, key);
    }

    public DataCache(String path, String key) {
        if (path == null) {
            throw new RuntimeException("The cache path can't be null!");
        }
        mCachePath = path;
        mCacheKey = key;
    }


    public Date getCacheTime() {
        try {
            // The path and key are joined directly, so the path needs its own trailing separator.
            String path = mCachePath + mCacheKey;
            long t = new File(path).lastModified();
            // File.lastModified returns 0 when the file is missing or cannot be read, which is
            // reported as no cache time.
            if (t == 0) {
                return null;
            }
            Date date = new Date();
            date.setTime(t);
            return date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isCacheOutOfDate() {
        if (forceOld) {
            forceOld = false;
            return true;
        }
        return isCacheOutOfDate(mValidMinutes);
    }

    public boolean isCacheOutOfDate(int out_of_date_min) {
        if (forceOld) {
            forceOld = false;
            return true;
        }
        long time = getCacheTime(SUFFIX_TIME);
        // A missing timestamp counts as stale, and so does one reset to 0 by setForceOld or
        // deleteCache.
        if (time == 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - time;
        long second = delta / 1000;
        Logger.log(TAG, "time since cached: " + second/3600 + "小时" + second%3600/60 + "分钟" + second%60 + "秒");
        // Example: a 120-minute window is 7,200,000 ms. The 1000L factor moves the multiplication
        // into long arithmetic.
        if (delta > out_of_date_min * 60 * 1000L) {
            Logger.log(TAG, "cache out of date.");
            return true;
        }
        Logger.log(TAG, "cache is valid. use cache.");
        return false;
    }

    private long getCacheTime(String suffix) {
        return SharedPrefsUtil.getLong2(mCachePath + mCacheKey + suffix, 0);
    }

    public T readCache() {
        return onReadCache();
    }

    protected abstract T onReadCache();

    public void setCacheKey(String k) {
        mCacheKey = k;
    }

    public void setCachePath(String p) {
        mCachePath = p;
    }

    public void setCacheValidTime(int out_of_date_min) {
        // Negative values are ignored. A value of 0 makes any elapsed time greater than 0 ms
        // stale.
        if (out_of_date_min < 0)
            return;
        mValidMinutes = out_of_date_min;
    }
    public void setForceNew() {
        // Marks the cache as fresh now without writing any data.
        SharedPrefsUtil.putLong(mCachePath + mCacheKey + SUFFIX_TIME, System.currentTimeMillis());
    }

    public void setForceOld() {
        this.forceOld = true;
        // okay, the cache is already out of date
        SharedPrefsUtil.putLong(mCachePath + mCacheKey + SUFFIX_TIME, 0);
    }

    private void setCacheTime(String suffix, long newTime) {
        SharedPrefsUtil.putLong(mCachePath + mCacheKey + suffix, newTime);
    }

    protected boolean deleteCache(T data) {
        boolean deleted = false;
        String filepath = mCachePath + mCacheKey;
        if (filepath.length() != 0) {
            File file = new File(filepath);
            // The timestamp is cleared only when the file was actually removed.
            if (file.delete()) {
                setCacheTime(SUFFIX_TIME, 0);
                deleted = true;
            }
        }
        return deleted;
    }

    protected abstract boolean onWriteCache(T o);

    public boolean writeCache(T data) {
        // The timestamp is updated only when the subclass reports a successful write.
        boolean success = onWriteCache(data);
        if (success) {
            setCacheTime(SUFFIX_TIME, System.currentTimeMillis());
        }
        return success;
    }
}
