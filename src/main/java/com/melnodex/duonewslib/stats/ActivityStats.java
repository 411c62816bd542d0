/*
 * Static pass-throughs that forward their arguments unchanged to the matching MobclickAgent call,
 * without checking or adding anything.
 */
package com.melnodex.duonewslib.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The news module's statistics, sent through Umeng: events with their attributes, the pages shown
 * (onPageStart / onPageEnd mark a page's start and end) and the activities resumed and paused.
 */
public final class ActivityStats {

    /**
     * Never instantiated; every member is static.
     */
    private ActivityStats() {
    }

    public static void onEvent(Context context, String event, Map<String, String> args) {
        MobclickAgent.onEvent(context, event, args);
    }

    /** A page stops showing. */
    public static void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    /** A page starts showing. */
    public static void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    /**
     * Should be paired with onPause for the same activity so its visit is measured.
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
