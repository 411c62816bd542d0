/*
 * Rate-limits repeated actions per string key by remembering the time of the last allowed call, in
 * a static table shared by every caller.
 */
package com.melnodex.ui.utils;

import java.util.Dictionary;
import java.util.Hashtable;

public class ClickThrottle {
    private static long intervalMs = 500;
    private static Dictionary<Integer, Long> lastClickTimes = new Hashtable<Integer, Long>();

    public static Boolean isAllowed(String itemId) {
        return isAllowedWithin(itemId, intervalMs);
    }

    public static Boolean isAllowed(String itemId, long timeIntervalMs) {
        return isAllowedWithin(itemId, timeIntervalMs);
    }

    public static Boolean isClickAllowed(String itemId, long timeIntervalMs) {
        return isAllowedWithin(itemId, timeIntervalMs);
    }

    /**
     * Keys on itemId.hashCode(), so a null id throws. Rejected calls do not update the time: with
     * 500 ms, calls at 1000, 1300 and 1500 return true, false and true.
     */
    public static Boolean isAllowedWithin(String itemId, long timeIntervalMs) {
        int tag = itemId.hashCode();
        long curTime = System.currentTimeMillis();
        if (lastClickTimes.get(tag) != null) {
            long last = lastClickTimes.get(tag);
            if (curTime - last < timeIntervalMs) {
                return false;
            } else {
                lastClickTimes.put(tag, curTime);
            }
        } else {
            lastClickTimes.put(tag, curTime);
        }
        return true;
    }
}
