/*
 * The maker checks look for names inside brand and manufacturer taken together, and the push
 * checks reuse them, so any brand counted as OPPO or Xiaomi also gets that push handling. The
 * storage methods return 0 or false when external storage is not mounted.
 */
package com.melnodex.base.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/** Facts about the device: model, system version, maker and external storage. */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidVersion() {
        // The API level number, unlike the release name from getOsVersion.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private static boolean brandIs(String... names) {
        // Locale.US keeps lowercasing independent of the device language. Brand Redmi with
        // manufacturer Xiaomi gives "redmi xiaomi", which isXiaomi matches.
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase(Locale.US);
        for (String name : names) {
            // A substring test, so any brand whose name contains one of the words matches.
            if (brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomi() {
        return brandIs("xiaomi", "redmi");
    }

    public static boolean isHuawei() {
        return brandIs("huawei", "honor");
    }

    public static boolean isMeizu() {
        return brandIs("meizu");
    }

    public static boolean isOppo() {
        return brandIs("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return brandIs("vivo");
    }

    /** Xiaomi's push puts the offline message into the intent's extras as its own bundle. */
    public static boolean usesVendorPushBundle() {
        return isXiaomi();
    }

    /** OPPO's push carries the offline message in an "entity" extra. */
    public static boolean usesEntityPushExtra() {
        return isOppo();
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdcard() {
        return isSdcardAvailable();
    }

    /** Free space of the external storage in MB (0 without one). */
    public static long getFreeSpace() {
        if (!isSdcardAvailable()) {
            return 0;
        }
        File dir = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(dir.getPath());
        // Both factors are long, so large volumes do not overflow, and the result rounds down:
        // 1000000 blocks of 4096 bytes are 4096000000 bytes, shown as 3906 MB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }
}
