// Stand-in for Alibaba analytics' logger (imported under its shrunk name if_.const_; not served):
// if__8 logs a message with its throwable.
package com.alibaba.analytics.if_;

import android.util.Log;

public class const_ {
    public static void if__8(String msg, Throwable t) {
        Log.w("Analytics", msg, t);
    }
}
