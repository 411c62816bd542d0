/*
 * Base for file-backed JSON caches whose freshness is tracked in PrefUtils rather than by the
 * file's own time. Subclasses supply loadJson and storeJson. save calls storeJson and, only on
 * success, stores the current time under cachePath + cacheName + SUFFIX_TIME, which checkExpired
 * compares against maxAgeMinutes. readCache, load and getJson all end in loadJson without checking
 * expiry, so a subclass must call isExpired itself. deleteCache resets the stored time to 0, which
 * checkExpired treats as expired.
 */
package com.melnodex.oldboy.data.cache;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.oldboy.log.Logger;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * 基础的本地缓存
 */
abstract public class FileCache<T> {
	private static final String TAG = "a";
	protected String cachePath;
	protected String cacheName;
	private int maxAgeMinutes = 60 * 2;//两小时
    public static String SUFFIX_TIME = ".time";
    private static String cacheRoot;
    /**
     * 返回cache的根目录，具体目录由使用方决定
     */
    public static String getCacheRoot(){
        return cacheRoot;
    }
    public static void setCacheRoot(String root){
        cacheRoot = root;
    }
	/**
	 * Uses the static cacheRoot, so setCacheRoot must run before this constructor; otherwise the
	 * path is null and the two-argument constructor throws.
	 */
	public FileCache(String fname) {
		this(cacheRoot, fname);
	}

	public FileCache(String path, String fname) {
		if (path == null) {
			throw new RuntimeException("The cache path can't be null!");
		}

		cachePath = path;
		cacheName = fname;
	}

	protected boolean deleteCache(T data){
        String filename = cachePath + cacheName;
        if (filename.length() == 0) {
            return false;
        }

        File file = new File(cachePath, cacheName);
        if (file.delete()) {
            PrefUtils.putLong(cachePath+cacheName + SUFFIX_TIME, 0L);
            return true;
        }
        return false;
    }
	public Date getLastModified() {
		try {
			long msec = new File(cachePath + cacheName).lastModified();
			if (0 == msec) {
				return null;
			}
			Date lastModified = new Date();

			lastModified.setTime(msec);

			return lastModified;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public boolean isExpired(){
		return checkExpired(maxAgeMinutes);
	}
	public boolean checkExpired(int maxAge) {
		long lastTimestamp = PrefUtils.getLong(cachePath+cacheName + SUFFIX_TIME, 0L);
		// A timestamp that was never saved reads as 0, as does one reset by deleteCache, and both
		// count as expired.
		if (0 == lastTimestamp) {
			return true;
		}
		long elapsedTime = System.currentTimeMillis() - lastTimestamp;
		long elapsedSeconds = elapsedTime / 1000;

		Logger.debug(TAG, "elapsedTime: " + elapsedTime);
		Logger.debug(TAG, "time since cached: " + elapsedSeconds / 3600 + "小时" + elapsedSeconds % 3600 / 60 + "分钟" + elapsedSeconds % 60 + "秒");

		// Example: maxAge 30 allows 1,800,000 ms; a write 31 minutes ago gives 1,860,000 ms and is
		// expired, while exactly 30 minutes still counts as valid.
		if (elapsedTime > maxAge * 60 * 1000L) {
			Logger.debug(TAG, "cache out of date.");
            return true;
		}
		Logger.debug(TAG, "cache is valid. use cache.");
		return false;

	}


	abstract protected JSONObject loadJson();

	public JSONObject getJson() {
		return loadJson();
	}

	// The list pages read and write the cache under these names.
	public JSONObject readCache() {
		return getJson();
	}

	public JSONObject load() {
		return getJson();
	}

	public boolean writeCache(T data) {
		return save(data);
	}

	/**
	 * Changing the name or path also changes the timestamp key, so the cache reads as expired
	 * until the next successful save.
	 */
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	abstract protected boolean storeJson(T data);

	public void setMaxAgeMinutes(int minutes) {
		// Negative values are ignored; 0 makes any entry older than 1 ms expired.
		if (minutes < 0) {
			return;
		}

		this.maxAgeMinutes = minutes;
	}

	public boolean save(T data) {
		boolean ret = storeJson(data);
		if(ret)
			PrefUtils.putLong(cachePath+cacheName + SUFFIX_TIME, System.currentTimeMillis());
		return ret;

	}


}
