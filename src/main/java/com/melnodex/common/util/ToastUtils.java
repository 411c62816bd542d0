/*
 * Every method, including showError, shows the same short toast through ToastUtil.showShort,
 * except showLong, which uses the long duration. Nothing here changes, formats or filters the
 * message before it is shown.
 */
package com.melnodex.common.util;

/** Short and long toasts of a message, shown through ToastUtil. */
public class ToastUtils {

    public static void show(String message) {
        ToastUtil.showShort(message);
    }

    public static void showToast(String message) {
        ToastUtil.showShort(message);
    }

    public static void showShort(String message) {
        ToastUtil.showShort(message);
    }

    public static void showText(String message) {
        ToastUtil.showShort(message);
    }

    public static void showMessage(String message) {
        ToastUtil.showShort(message);
    }

    public static void showError(String message) {
        ToastUtil.showShort(message);
    }

    public static void showLong(String message) {
        ToastUtil.showLong(message);
    }
}
