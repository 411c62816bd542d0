/*
 * Reads the report flag from shared preferences; it is false until the splash screen has stored
 * it.
 */
package com.melnodex.opera.data.manager;

import com.melnodex.common.util.SharedPrefs;

/**
 * Whether this install has already sent its user report (the splash screen stores the flag under
 * the same key after sending).
 */
public class UserReporter {

    public static boolean hasReported() {
        return SharedPrefs.getBoolean("key_report_user_app", false);
    }
}
