/*
 * Stores a per-URL signature string in app preferences, keyed by the URL or cache key. Empty keys
 * or values are never written, and removal ignores an empty key.
 */
package com.melnodex.oldboy.network;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.common.util.StringUtils;

public class CacheSignatures {

    public static void removeSignature(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        PrefUtils.remove(url);
    }

    /**
     * Read straight from preferences; an empty key is not filtered here.
     */
    public static String getSignature(String url) {
        return PrefUtils.getString(url);
    }

    public static void saveSignature(String url, String sig) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(sig)) {
            return;
        }

        PrefUtils.putString(url, sig);
    }
}
