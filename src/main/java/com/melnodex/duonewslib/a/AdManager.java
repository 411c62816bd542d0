/*
 * nextAd always returns null, so callers asking for an ad must handle the case where there is
 * none.
 */
package com.melnodex.duonewslib.a;

import com.melnodex.duonewslib.bean.BaseDataBean;

/**
 * Ads for the news list. No ad network is part of the project, so there is never an ad to
 * insert.
 */
public class AdManager {

    /** The next ad item, or null when there is none (no fill). */
    public static BaseDataBean nextAd() {
        return null;
    }
}
