package com.melnodex.oldboy.data.mgr;

/**
 * The app's usage state as the ad and singing pages read it; kept in DataManager's preferences.
 */
public class AppModeManager {

    /** How many times the app has been started. */
    public static int getUsageCount() {
        return DataManager.getAppLaunchCount();
    }

    /** The test (review) mode switched on in the settings. */
    public static boolean isTestMode() {
        return DataManager.isOpenTest();
    }

    /** Adds time sung, in milliseconds, to the total. */
    public static void addSingTime(long time) {
        DataManager.addSingDuration(time);
    }
}
