/*
 * Static wrapper around one named SharedPreferences file taken from the application context. Typed
 * getters pass the caller's default through, and setters write each value with a synchronous
 * commit and return its success. It also stores per-channel timestamps for the last post or
 * comment. getBoolean, getInt, getLong and getString only delegate to the "2" or WithDefault
 * variants, so each pair behaves the same.
 */
package com.melnodex.oldboy.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melnodex.oldboy.App;

/**
 * SharedPreference操作
 */
@SuppressWarnings("SameParameterValue")
public class SharedPrefsUtil {

    /**
     * Read once when the class loads, so App.getApp() must already return the application before
     * any method here is first used.
     */
    private static Context context = App.getApp();

    private SharedPrefsUtil() {
    }

    /**
     * 删除指定key的SP配置
     */
    public static boolean removeKey(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        // commit writes to disk before returning and reports whether the write succeeded, so it
        // blocks the calling thread.
        return editor.commit();
    }

    /**
     * 获取/保存发布帖子或评论的时间
     */
    public static long getPostOrCommentTime(boolean isPost, int channelId) {
        // Keys combine the kind and the channel; for example, a post in channel 12 uses "post_12".
        // A result of -1 means no time has been saved.
        String keyCode = isPost ? "post" : "comment";
        return getLong2(keyCode + "_" + channelId, -1);
    }

    public static void savePostOrCommentTime(boolean isPost, int channelId) {
        String keyCode = isPost ? "post" : "comment";
        putLong(keyCode + "_" + channelId, System.currentTimeMillis());
    }

    /**
     * 按系统版本选择模式获取SP
     **/
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences getPreferences() {
        // On API 11 and up the file is opened with MODE_MULTI_PROCESS, so writes from another
        // process are reloaded when it is fetched. Older versions use MODE_PRIVATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return context.getSharedPreferences("_duoduonews", Context.MODE_MULTI_PROCESS);
        } else {
            return context.getSharedPreferences("_duoduonews", Context.MODE_PRIVATE);
        }
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean2(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getInt2(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getLong2(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getStringWithDefault(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public static int getInt2(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(String key) {
        return getStringWithDefault(key, null);
    }

    public static String getStringWithDefault(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean putFloat(String key, float value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        return editor.commit();
    }

}
