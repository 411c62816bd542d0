package com.youku.player2.plugin.orientation;

/** Stand-in for the Youku orientation plugin's orientation bands. */
public enum DeviceOrientation {
    UNKONWN, ORIENTATION_PORTRAIT, ORIENTATION_REVERSE_LANDSCAPE, ORIENTATION_REVERSE_PORTRAIT, ORIENTATION_LANDSCAPE
}
