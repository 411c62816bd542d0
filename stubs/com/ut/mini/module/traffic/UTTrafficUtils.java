// Stand-in for Alibaba UT analytics' UTTrafficUtils (not served): the cumulative byte counters of
// one uid, read from android.net.TrafficStats.
package com.ut.mini.module.traffic;

import android.net.TrafficStats;

public class UTTrafficUtils {
    public static UTTrafficItem getTrafficStatistic(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return null;
        }
        return new UTTrafficItem(rx, tx);
    }
}
