/*
 * Stores the last measured keyboard height in pixels in private SharedPreferences, and gives a
 * density-scaled default until a height is saved.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.common.BaseApplicatoin;

/**
 * Remembers the soft keyboard height, so the input panels can take the same height.
 */
public class SoftKeyBoardUtil {

    private static final String PREFS = "tuikit_soft_keyboard";
    private static final String KEY_HEIGHT = "height";
    /** Used until a keyboard height has been measured, in dp. */
    private static final int DEFAULT_HEIGHT_DP = 260;

    public static int getSoftKeyBoardHeight() {
        Context context = BaseApplicatoin.getContext();
        int saved = prefs(context).getInt(KEY_HEIGHT, 0);
        // 0 is the default for a missing key, so only a stored positive height is used.
        if (saved > 0) {
            return saved;
        }
        // Rounds 260dp to pixels; for example, 260 * 2.75 + 0.5 = 715.5 becomes 715.
        return (int) (DEFAULT_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void saveSoftKeyBoardHeight(int height) {
        // Zero or negative heights are ignored, so a bad measurement cannot replace a saved one.
        if (height > 0) {
            prefs(BaseApplicatoin.getContext()).edit().putInt(KEY_HEIGHT, height).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
