/*
 * Thin wrappers over android.util.Log that put TUIKit- in front of every tag.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.util.Log;

/**
 * The chat module's log, tagged with a common prefix so its lines can be filtered together.
 */
public class TUIKitLog {

    private static final String PREFIX = "TUIKit-";

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text null, since Log rejects a null
        // message.
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
