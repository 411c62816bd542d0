/*
 * Reports whether the device has a connected network and whether that network is not WiFi, using
 * the ConnectivityManager's active network. The no-argument forms take their context from
 * AppContextInitializer. Every check goes through getActiveNetwork, which returns null instead of
 * throwing when the context or the service is missing, and a null result counts as not connected.
 */
package com.melnodex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.common.initializers.AppContextInitializer;

/**
 * 网络状态：是否连网、是否走移动数据
 */
public class NetworkUtils2 {

    /**
     * A null here means there is no answer, and both callers then return false.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isConnected(AppContextInitializer.getContext());
    }

    /**
     * 已连网且不是WIFI(移动数据)
     */
    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Any connected type other than WiFi counts, so an ethernet link is reported as mobile
        // just as cellular is.
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        return isMobile(AppContextInitializer.getContext());
    }

    public static boolean isMobileNetwork() {
        return isMobile();
    }
}
