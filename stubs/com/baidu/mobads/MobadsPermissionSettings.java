/* Stand-in for the Baidu Mobads SDK, which is not served: no ad is loaded; every request answers as a network with no fill. */
package com.baidu.mobads;

public class MobadsPermissionSettings {
    private static boolean appListAllowed = true;

    public static void setPermissionAppList(boolean allowed) {
        appListAllowed = allowed;
    }

    public static boolean isPermissionAppList() {
        return appListAllowed;
    }
}
