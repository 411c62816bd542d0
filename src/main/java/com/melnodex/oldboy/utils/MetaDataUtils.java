/*
 * One static lookup through the package manager's meta-data bundle for this app's own package.
 */
package com.melnodex.oldboy.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data entries from the manifest.
 */
public class MetaDataUtils {

    /**
     * The value as text, or null when the entry is missing or cannot be read.
     */
    public static String getString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            // Meta-data values may be numbers or booleans as well as text, so String.valueOf
            // turns, for example, the integer 5 into "5".
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            // A missing package info or any other failure falls back to null, the same as a
            // missing key.
            return null;
        }
    }
}
