package com.tencent.xmagic.download;

import android.content.Context;
import android.os.Build;

import com.tencent.xmagic.utils.OnDownloadListener;

import java.io.File;

/**
 * Stand-in for Tencent Effect (XMagic) beauty SDK (com.tencent.xmagic). Libraries and assets are looked up
 * in the app's files folder under their MD5 name; there is no download service behind this
 * stand-in, so a download always fails.
 */
public class ResDownloadUtil {
    public static final int TYPE_LIBS = 1;

    public static boolean isCpuV8a() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi)) return true;
        }
        return false;
    }

    public static String getValidLibsDirectory(Context context, String md5) {
        return validDirectory(new File(new File(context.getFilesDir(), "xmagic_libs"), md5));
    }

    public static String getValidAssetsDirectory(Context context, String md5) {
        return validDirectory(new File(new File(context.getFilesDir(), "xmagic_assets"), md5));
    }

    private static String validDirectory(File dir) {
        String[] files = dir.list();
        return files != null && files.length > 0 ? dir.getAbsolutePath() : null;
    }

    public static void downBeautyRes(Context context, boolean wifiOnly, OnDownloadListener listener) {
        // Fails before returning, with no onDownloading call and nothing fetched, where the real
        // method downloads the files and reports progress.
        if (listener != null) listener.onDownloadFailed(TYPE_LIBS);
    }

    public static boolean isDownloading() {
        return false;
    }
}
