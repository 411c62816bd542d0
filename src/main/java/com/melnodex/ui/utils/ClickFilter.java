/*
 * Static throttle keyed by item id that delegates to ClickThrottle.isAllowedWithin; canClick and
 * allowClick always give the same answer.
 */
package com.melnodex.ui.utils;

/** Drops repeated clicks on one item: a click is allowed when the last allowed one is intervalMs old. */
public final class ClickFilter {

    private ClickFilter() {
    }

    public static boolean canClick(String itemId, long intervalMs) {
        return ClickThrottle.isAllowedWithin(itemId, intervalMs);
    }

    public static boolean allowClick(String itemId, long intervalMs) {
        return canClick(itemId, intervalMs);
    }
}
