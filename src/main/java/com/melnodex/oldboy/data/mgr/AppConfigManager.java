package com.melnodex.oldboy.data.mgr;

/**
 * Which of the family's apps this build is, as the pages that order their tabs by it ask.
 */
public class AppConfigManager {

    /** "oldboy", "opera" or "taiji". */
    public static String getAppType() {
        return AccountManager.getProduct();
    }

    /** The square dance (广场舞) app puts its own category first. */
    public static boolean isSquareDanceFirst() {
        return AccountManager.isGcwApp();
    }
}
