/*
 * Thin static checks that each end in one of two sources: PermissionUtils2's storage permission or
 * NetworkUtils' Wi-Fi state. usePublicStorage, hasStorageAccess and useHomeStorage all give the
 * same answer as hasStoragePermission, and isPrivileged gives the same answer as isWifi.
 */
package com.melnodex.oldboy.utils;

import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;

/**
 * The state checks the download pages make before they act.
 */
public class AppUtils {

    public static boolean hasStoragePermission() {
        return PermissionUtils2.hasStoragePermission();
    }

    /**
     * With the storage permission downloads are kept in the app's folder on the shared storage
     * (StoragePaths.BasePath + HOME_PATH); without it, in the app's own files folder.
     */
    public static boolean usePublicStorage() {
        return hasStoragePermission();
    }

    public static boolean hasStorageAccess() {
        return usePublicStorage();
    }

    public static boolean useHomeStorage() {
        return usePublicStorage();
    }

    public static boolean isWifi() {
        return NetworkUtils.isWifiConnected();
    }

    /** On Wi-Fi a download or play goes ahead with no mobile data prompt. */
    public static boolean isPrivileged() {
        return isWifi();
    }
}
