// Stand-in for Alibaba UT analytics' UTTracker (not served). There is no analytics service: a
// sent hit is logged and dropped.
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTTracker {
    public void send(Map<String, String> hit) {
        Log.d("UTTracker", "no analytics service, dropped " + hit);
    }
}
