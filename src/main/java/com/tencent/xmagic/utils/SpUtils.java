/*
 * Stores and reads int and string values in the "beauty" SharedPreferences file through static
 * helpers that share one Context set by init, which must run before any load or save call.
 */
package com.tencent.xmagic.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    /**
     * Preference keys that callers pass to the load and save methods below.
     */
    public static final String BAOHEDU_LEVEL = "baohedu_level";
    public static final String BIGEYE_LEVEL = "bigeye_level";
    public static final String BIZI_LEVEL = "bizi_level";
    public static final String DUIBIDU_LEVEL = "duibidu_level";
    public static final String HONGRUN_LEVEL = "hongrun_level";
    public static final String MOPI_LEVEL = "mopi_level";
    public static final String NANSHEN_LEVEL = "nanshen_level";
    public static final String NVSHEN_LEVEL = "nvshen_level";
    public static final String QINGXIDU_LEVEL = "qingxidu_level";
    public static final String SHOULIAN_PICK = "shoulian_pick";
    public static final String WHITE_LEVEL = "white_level";
    public static final String XIABA_LEVEL = "xiaba_level";
    public static final String ZHAILIAN_LEVEL = "zhailian_level";
    public static final String ZIRAN_LEVEL = "ziran_level";
    /**
     * Shared by every helper; it stays null until init runs, so an earlier call throws
     * NullPointerException.
     */
    private static Context mContext;

    private static SharedPreferences getSharedPreferences() {
        // Mode 4 is Context.MODE_MULTI_PROCESS; the preferences object is fetched again on each
        // call rather than cached.
        return SpUtils.mContext.getSharedPreferences("beauty", 4);
    }

    public static void init(Context context) {
        SpUtils.mContext = context;
    }

    public static int loadPrefInt(String key, int defValue) {
        // Returns defValue when the key is absent.
        return getSharedPreferences().getInt(key, defValue);
    }

    public static String loadPrefString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static boolean savePrefInt(String key, int value) {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putInt(key, value);
        // commit writes synchronously and returns false if the write to storage fails.
        return edit.commit();
    }

    public static boolean savePrefString(String key, String value) {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putString(key, value);
        // Same synchronous commit as savePrefInt; a null value removes the key.
        return edit.commit();
    }
}
