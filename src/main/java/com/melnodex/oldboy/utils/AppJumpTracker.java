/*
 * A single static hook that passes the opened package name on to UmengInitializer.updateChannel.
 */
package com.melnodex.oldboy.utils;

/**
 * Tracks jumps from the app to other apps.
 */
public class AppJumpTracker {

    /** A market page of this package was opened: the channel is updated as on the video ads. */
    public static void onMarketOpened(String packageName) {
        UmengInitializer.updateChannel(packageName);
    }
}
