/*
 * Stand-in for the callback of the FFmpeg command runner in com.melnodex.ffmpeg (a build of
 * FFmpeg for Android with its JNI library, not in the project). Written from this project's
 * callers.
 */
package com.melnodex.ffmpeg;

public interface ExecuteCallback {

    /**
     * Called once when the command has ended; 0 means success.
     */
    void apply(int returnCode);
}
