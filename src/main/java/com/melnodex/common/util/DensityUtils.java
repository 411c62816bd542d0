/*
 * All conversions go to DensityUtils2, with or without a context. The directory getters build
 * every path from getDirPath and create any missing directory on each call.
 */
package com.melnodex.common.util;

import android.content.Context;
import android.os.Environment;

import com.melnodex.common.initializers.AppContextInitializer;

import java.io.File;

/**
 * dp、sp与像素的换算(做法同DensityUtils2)，以及K歌录制用到的目录
 */
public class DensityUtils {

    /**
     * Appended to the base directory's path, so it starts with a separator.
     */
    private static final String KSHARE_ROOT = "/kshare";

    public static int dp2px(int dp) {
        return DensityUtils2.dpToPx(dp);
    }

    public static int dpToPx(int dp) {
        return DensityUtils2.dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return DensityUtils2.dpToPx(dp);
    }

    public static int dpToPx(Context context, int dp) {
        return DensityUtils2.dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return DensityUtils2.dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return DensityUtils2.spToPx(context, sp);
    }

    /**
     * 服务端给出的尺寸按dp换算为当前屏幕的像素
     */
    public static int scaleValue(int value) {
        // A value of 20 from the server becomes 60px at density 3.
        return DensityUtils2.dpToPx(value);
    }

    /**
     * K歌的根目录，与Session.getRoot()相同：应用外部文件的Download目录下的kshare；
     * 没有外部存储时用应用内部文件目录。不存在时创建
     */
    public static String getDirPath() {
        Context context = AppContextInitializer.getContext();
        // Null when shared storage is not available; the app's internal files directory is used
        // instead.
        File base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (base == null) {
            base = context.getFilesDir();
        }
        // Depends on AppContextInitializer already holding a context.
        return createDir(base.getPath() + KSHARE_ROOT);
    }

    public static String getStoragePath() {
        return getDirPath();
    }

    public static String getStorageDir() {
        return getDirPath();
    }

    /**
     * 临时文件目录，不以分隔符结尾
     */
    public static String getTempDir() {
        // Goes through getDirPath, so the root is checked on every call before the child is made.
        return createDir(getDirPath() + "/temp");
    }

    /**
     * 下载的歌曲保存目录，以分隔符结尾，后面直接接文件名
     */
    public static String getSavePath() {
        return createDir(getDirPath() + "/song") + File.separator;
    }

    /**
     * 缓存目录，以分隔符结尾，后面直接接文件名
     */
    public static String getCachePath() {
        return createDir(getDirPath() + "/cache") + File.separator;
    }

    private static String createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; the path is returned whether or not the
            // directory now exists.
            dir.mkdirs();
        }
        return path;
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils2.dpToPx(context, dp);
    }
}
