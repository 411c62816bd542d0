/*
 * The three native libraries load once, when the class is first used; a missing one fails that
 * first use with UnsatisfiedLinkError.
 */
package com.garretra.songstudio;

/**
 * Container conversions done by the native ffmpeg bridge.
 */
public class AudioConvert {
    static {
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * Rewrites an MP4 so its index comes before the media data (fast start). Returns 0 on success.
     */
    public static native int mp4Optimize(String inputFile, String outputFile);
}
