// Stand-in for Alibaba layermanager's LMUtilLog (missing from the repo): debug log tagged with the
// calling class.
package com.alibaba.layermanager.utils;

import android.util.Log;

public class LMUtilLog {
    public static void debugLog(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), msg);
    }
}
