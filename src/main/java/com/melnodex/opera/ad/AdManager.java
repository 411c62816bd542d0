/*
 * Both getters always return null, so every caller has to treat a null provider as meaning there
 * is no ad to show or preload.
 */
package com.melnodex.opera.ad;

/**
 * Picks the ad providers of the opera app. No ad platform SDK is part of this build, so there is
 * no provider (no fill): the splash screen then goes on to the main screen without an ad.
 */
public class AdManager {

    public static AdProvider getSplashProvider() {
        return null;
    }

    public static AdProvider getPreloadProvider() {
        return null;
    }
}
