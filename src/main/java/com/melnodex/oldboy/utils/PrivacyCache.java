/*
 * Static state shared by the privacy hooks: a key-to-value cache of results, a per-key timestamp
 * map that throttles real calls to one per 80 seconds, and flags for privacy agreement and cache
 * use. A hook calls getCache, then isNotAgreePrivacy, then isRequestExpired, and only then
 * markRequestSent and putCache around the real call.
 */
package com.melnodex.oldboy.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class PrivacyCache {

    private static final String TAG = "PrivacyCache";
    public static long sGetConnectionInfoTime;

    /**
     * Throttle window in milliseconds (80 seconds).
     */
    public static final int GET_DURATION = 80 * 1000;
    public static HashMap<String, Long> mLastTime = new HashMap<>();

    private static final HashMap<String, Object> cache = new HashMap<>();

    private static volatile boolean privacyAgreed = false;
    private static volatile boolean cacheEnabled = true;

    /**
     * A key that was never marked counts as expired. For example, if a key is marked at 1000 ms, a
     * check at 50000 ms gives 49000 < 80000, so it is not expired; at 81000 ms the difference
     * equals 80000, so it is expired again.
     */
    public static boolean isRequestExpired(String key) {
        boolean isExpired = true;
        if (mLastTime.containsKey(key)) {
            Long last = mLastTime.get(key);
            if (System.currentTimeMillis() - last < GET_DURATION) {
                isExpired = false;
            }
        }
        return isExpired;
    }

    public static void markRequestSent(String key) {
        Log.d(TAG, "send_request");
        mLastTime.put(key, System.currentTimeMillis());
    }

    public static <T> T getCache(String key) {
        // With caching turned off every lookup misses, so the hooks fall through to the agreement
        // and throttle checks.
        if (!cacheEnabled) {
            return null;
        }
        Object t = null;
        synchronized (PrivacyCache.class) {
            t = cache.get(key);
        }
        if (t != null) {
            try {
                Log.d(TAG, "getCache key=" + key + " value=" + t);
                return (T) t;
            } catch (Exception e) {
                Log.e(TAG, "getCache: key=" + key + " e=" + e.getMessage());
            }

        }
        Log.d(TAG, "getCache key=" + key + " return null");
        return null;
    }

    public static <T> List<T> getListCache(String key) {
        if (!cacheEnabled) {
            return null;
        }
        Object t = null;
        synchronized (PrivacyCache.class) {
            t = cache.get(key);
        }
        if (t != null) {
            try {
                Log.d(TAG, "getListCache key=" + key + " value=" + t);
                return (List<T>) t;
            } catch (Exception e) {
                Log.e(TAG, "getListCache: key=" + key + " e=" + e.getMessage());
            }

        }
        Log.d(TAG, "getListCache key=" + key + " return null");
        return null;
    }

    /**
     * Stores the value under the class lock and returns that same object, so a hook can cache and
     * return the real result in one expression. A stored null still reads back as a miss.
     */
    public static <T> T putCache(String key, T value) {
        Log.i(TAG, "putCache key=" + key + " value=" + value);
        synchronized (PrivacyCache.class) {
            cache.put(key, value);
        }
        return value;
    }

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public static void setPrivacyAgreed(boolean agreed) {
        privacyAgreed = agreed;
    }

    public static void logRequest(String method) {
        Log.d(TAG, method);
    }

    /**
     * Returns true, meaning the call must be blocked, until setPrivacyAgreed(true) has been
     * called.
     */
    public static boolean isNotAgreePrivacy(String key) {
        if (privacyAgreed) {
            return false;
        }
        Log.d(TAG, "isNotAgreePrivacy false: key=" + key);
        return true;
    }

    public static boolean isPrivacyNotAgreed(String key) {
        return isNotAgreePrivacy(key);
    }
}
