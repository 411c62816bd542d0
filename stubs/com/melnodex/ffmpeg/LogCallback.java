/*
 * Stand-in for the log callback of com.melnodex.ffmpeg (FFmpeg for Android, not in the project).
 * Written from this project's callers.
 */
package com.melnodex.ffmpeg;

public interface LogCallback {

    void apply(String message);
}
