/*
 * Folder paths on external storage, fixed once when the class loads; each download folder ends
 * with a separator so a file name can be appended directly.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the chat module keeps the media it downloads.
 */
public class TUIKitConstants {

    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "melnodex" + File.separator + "chat";
    public static final String IMAGE_DOWNLOAD_DIR = APP_DIR + File.separator + "image" + File.separator;
    public static final String VIDEO_DOWNLOAD_DIR = APP_DIR + File.separator + "video" + File.separator;
}
