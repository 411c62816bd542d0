// Stand-in for Alibaba analytics' network OrientationCallback (not served): told when the
// connection type changes.
package com.alibaba.analytics.core.network;

import android.content.Context;

public interface OrientationCallback {
    void onConnectionChange(Context context, String networkType, String networkSubtype);
}
