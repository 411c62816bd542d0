/*
 * Answers product and feature questions for the rest of the app from fixed values. The feature
 * switches return constants, and each product check compares getProduct() with a product code,
 * ignoring case. Because getProduct() returns the opera code, isOpera, isOperaApp, isMale and
 * isMusicPromoteHidden return true, while the oldboy and taiji checks return false. That result
 * also picks the suffix and the app name below. Only isLoggedIn reads live state, by asking
 * UserManager.
 */
package com.melnodex.oldboy.data.mgr;

import com.melnodex.common.util.StringUtils;

public class AccountManager {

    public static final String APP_PROD_OLDBOY = "oldboy";
    public static final String APP_PROD_OPERA = "opera";
    public static final String APP_PROD_TAIJI = "taiji";

    public static boolean isVipEnabled() {
        return true;
    }

    public static boolean isDownloadEnabled() {
        return true;
    }

    public static boolean isPlayEnabled() {
        return true;
    }

    public static boolean isShareEnabled() {
        return true;
    }

    public static boolean isDanceEnabled() {
        return true;
    }

    public static boolean isActive() {
        return true;
    }

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Returns an empty string for a null or empty path. Otherwise it appends "_opera" or "_taiji"
     * for those products and leaves oldboy paths unchanged, so with the current product "splash"
     * becomes "splash_opera".
     */
    public static String withFlavorSuffix(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }

        try {
            StringBuilder sb = new StringBuilder(path);
            if (isOpera()) {
                sb.append("_opera");
            } else if (isTaiji()) {
                sb.append("_taiji");
            }
            return sb.toString();
        } catch (Throwable e) {

        }
        return "";
    }

    /**
     * Opera is checked before taiji, and the last name is the one used for the oldboy product.
     */
    public static String getAppName() {
        return isOpera() ? "戏曲多多" : isTaiji() ? "多太极" : "广场舞多多";
    }

    public static boolean isOldboy() {
        return getProduct().equalsIgnoreCase(APP_PROD_OLDBOY);
    }

    public static boolean isOpera() {
        return getProduct().equalsIgnoreCase(APP_PROD_OPERA);
    }


    public static boolean isTaiji() {
        return getProduct().equalsIgnoreCase(APP_PROD_TAIJI);
    }

    // 广场舞 (gcw) is the oldboy product
    public static boolean isGcwApp() {
        return isOldboy();
    }

    public static boolean isOperaApp() {
        return isOpera();
    }

    public static String getProduct() {
        return APP_PROD_OPERA;
    }

    public static boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    // the opera product's audience is mostly men
    public static boolean isMale() {
        return isOpera();
    }

    // a product does not promote its own app
    public static boolean isMusicPromoteHidden() {
        return isOpera();
    }

    public static boolean isDancePromoteHidden() {
        return isOldboy();
    }

}
