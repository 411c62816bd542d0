/*
 * Forwards lifecycle calls and events to AnalyticsManager's single instance and keeps no state of
 * its own. onEvent and recordEvent both reduce to logEvent, and record reduces to
 * logEventWithLabel, so every event path ends in one of two send calls.
 */
package com.melnodex.opera.stats.analytics;

import android.content.Context;

import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

/**
 * Opera's event names go to the app's analytics (AnalyticsManager) under the same names.
 */
public class Analytics {

    /**
     * The shared instance; since the class holds no fields, callers use this one.
     */
    public static final Analytics Ins_Analytics = new Analytics();

    public void onResume(Context context) {
        AnalyticsManager.Ins_Analytics.onResume(context);
    }

    public void onPause(Context context) {
        AnalyticsManager.Ins_Analytics.onPause(context);
    }

    public void logEvent(String event) {
        AnalyticsManager.Ins_Analytics.sendEvent(event);
    }

    public void onEvent(String event) {
        logEvent(event);
    }

    public void recordEvent(String event) {
        logEvent(event);
    }

    public void record(String event, String label) {
        logEventWithLabel(event, label);
    }

    public void logEventWithLabel(String event, String label) {
        AnalyticsManager.Ins_Analytics.sendEvent(event, label);
    }
}
