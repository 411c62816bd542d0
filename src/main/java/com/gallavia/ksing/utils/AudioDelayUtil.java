/*
 * Reads recording settings from one private preferences file and keeps the device's video level in
 * a static field. Every getter opens the same file through prefs and returns a fixed default when
 * the key was never written. Those defaults are 0 for the delays, 50, 50 and 0 for the mixer
 * settings, true for both tip flags and an empty string for other keys. The two tip flags are the
 * only values written here. The video level lives in memory only, so it must be set again after
 * the process restarts.
 */
package com.gallavia.ksing.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavia.ksing.bean.SystemDevice.MachineLever;

/**
 * Recording settings kept in the "audio_delay" preferences: the voice delay per recording type
 * (ms), the last mixer settings, the move tips already shown and a few account strings. The device's
 * video level is kept in memory once rated.
 */
public class AudioDelayUtil {

    private static final String PREFS = "audio_delay";

    private static final String KEY_RECORD_DELAY = "record_delay";
    private static final String KEY_LOCAL_VIDEO_DELAY = "local_video_delay";
    private static final String KEY_DEFAULT_DELAY = "default_delay";
    private static final String KEY_AUTO_DELAY = "auto_delay_time";
    private static final String KEY_DELAY = "delay";
    private static final String KEY_SHOW_MOVE_TIP = "show_move_tip";
    private static final String KEY_FIRST_SHOW_MOVE_TIP = "first_show_move_tip";
    private static final String KEY_VOICE = "voice_volume";
    private static final String KEY_MUSIC = "music_volume";
    private static final String KEY_EFFECT = "effect_index";

    /**
     * Not saved to preferences; null means no level has been set yet.
     */
    private static MachineLever sMachineLever = null;

    private static SharedPreferences prefs(Context context) {
        // All settings share this one file, opened in private mode.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads any string key from the same file, returning an empty string when the key is absent.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Voice volume, music volume and selected effect index, in that order.
     */
    public static Integer[] getSavedSettings(Context context) {
        SharedPreferences sp = prefs(context);
        // The three values are boxed and returned in a fixed order, defaulting to 50, 50 and 0.
        return new Integer[]{sp.getInt(KEY_VOICE, 50), sp.getInt(KEY_MUSIC, 50), sp.getInt(KEY_EFFECT, 0)};
    }

    public static long getRecordDelay(Context context) {
        // Each delay reads 0 until its key has been written.
        return prefs(context).getLong(KEY_RECORD_DELAY, 0);
    }

    public static long getLocalVideoDelay(Context context) {
        return prefs(context).getLong(KEY_LOCAL_VIDEO_DELAY, 0);
    }

    public static long getDefaultDelay(Context context) {
        return prefs(context).getLong(KEY_DEFAULT_DELAY, 0);
    }

    public static long getAutoDelayTime(Context context) {
        return prefs(context).getLong(KEY_AUTO_DELAY, 0);
    }

    public static long getDelay(Context context) {
        return prefs(context).getLong(KEY_DELAY, 0);
    }

    public static boolean isShowMoveTip(Context context) {
        // Defaults to true, so the tip shows until it is turned off.
        return prefs(context).getBoolean(KEY_SHOW_MOVE_TIP, true);
    }

    public static void setShowMoveTip(boolean show, Context context) {
        // apply updates the in-memory copy at once and writes the file in the background, so an
        // immediate read already sees the new value.
        prefs(context).edit().putBoolean(KEY_SHOW_MOVE_TIP, show).apply();
    }

    public static boolean isFirstShowMoveTip(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_SHOW_MOVE_TIP, true);
    }

    public static void setFirstShowMoveTip(boolean show, Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_SHOW_MOVE_TIP, show).apply();
    }

    public static boolean isInitialized() {
        return sMachineLever != null;
    }

    public static void setMachineLever(MachineLever level) {
        // Passing null makes isInitialized false again.
        sMachineLever = level;
    }

    public static MachineLever getMachineLever() {
        return sMachineLever;
    }
}
