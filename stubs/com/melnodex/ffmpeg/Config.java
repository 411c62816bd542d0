/*
 * Stand-in for Config of com.melnodex.ffmpeg (FFmpeg for Android with its JNI library, not in the
 * project). Written from this project's callers: keeps the font folders, environment variables
 * and callbacks that commands would run with.
 */
package com.melnodex.ffmpeg;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Config {

    private static final Map<String, String> fontNameMap = new HashMap<String, String>();
    private static final Map<String, String> environment = new HashMap<String, String>();
    private static String fontDirectory;
    private static LogCallback logCallback;
    private static StatisticsCallback statisticsCallback;

    public static synchronized void setFontDirectory(Context context, String fontDirectoryPath,
                                                     Map<String, String> fontNameMapping) {
        fontDirectory = fontDirectoryPath;
        fontNameMap.clear();
        if (fontNameMapping != null) {
            fontNameMap.putAll(fontNameMapping);
        }
    }

    public static synchronized void setEnvironmentVariable(String name, String value) {
        environment.put(name, value);
    }

    public static synchronized void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static synchronized void setStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static synchronized void log(String message) {
        if (logCallback != null) {
            logCallback.apply(message);
        }
    }
}
