/*
 * Answers network questions through NetworkUtils2's no-argument checks. isConnected, isAvailable
 * and isNetworkAvailable always give the same result.
 */
package com.melnodex.common.util;

/**
 * 网络状态，做法同NetworkUtils2
 */
public class NetworkUtil {

    public static boolean isConnected() {
        return NetworkUtils2.isConnected();
    }

    public static boolean isAvailable() {
        return NetworkUtils2.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils2.isConnected();
    }

    public static boolean isMobile() {
        return NetworkUtils2.isMobile();
    }
}
