package com.youku.player2.plugin.orientation;

/** Stand-in for the Youku orientation plugin's callback: the device turned to a new band. */
public interface OrientationCallback {
    void onResume();

    void onPortrait();

    void onReverseLandscape();

    void onReversePortrait();

    void onLandscape();
}
