/*
 * Builds file-system paths for the app. Three bases are read once at class load: the shared
 * external storage root, and the app's files and cache folders from StorageUtils using App's
 * context. getDirPath maps a DIR_* key to a folder, mostly under the files folder, creates it if
 * absent and returns it. The bean methods instead choose between a HOME_PATH folder on shared
 * storage and the same subpath under the files folder, depending on whether DownloadManager2 has a
 * task for the bean's mRid. The remaining methods forward to these.
 */
package com.melnodex.oldboy.storage;

import android.os.Environment;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager2;

import java.io.File;

import com.melnodex.common.util.PathUtils;
import com.melnodex.common.util.StorageUtils;

/**
 * 所有的文件存储，尽量都使用这里的方法取得路径。
 */

public class StoragePaths {
    /**
     * Keys for getDirPath; DIR_LYRIC has no case there, so it falls to the default and gives an
     * empty path.
     */
    public static final int DIR_ROOT = 0;
    public static final int DIR_HOME = 1;
    public static final int DIR_DOWNLOAD = 2;
    public static final int DIR_CACHE = 3;
    public static final int DIR_LYRIC = 4;
    public static final int DIR_PLAYLISTS = 5;
    public static final int DIR_CODECS = 6;
    public static final int DIR_PLAYCACHE = 7;
    public static final int DIR_CRASH = 8;
    public static final int DIR_XML = 9;
    public static final int DIR_EXT_ROOT = 10;
    public static final int DIR_WELCOME = 11;
    public static final int DIR_LOG = 12;
    public static final int DIR_MVCACHE = 13;
    public static final int DIR_MVDOWNLOAD = 14;
    public static final int DIR_MUSIC_DOWNLOAD = 15;
    public static final int DIR_ACTIVE = 16;
    public static final int DIR_YOUKU_DOWN = 17;
    public static final int DIR_SELECT_PIC = 18;
    public static final int DIR_BANZOU = 19;
    public static final int DIR_SING_RECORD = 20;
    public static final int DIR_USER_VIDEO = 21;
    public static final int DIR_USER_PIC = 22;

    /**
     * Appended to BasePath only on the shared-storage branch of the bean methods; the leading
     * slash lets plain concatenation build the path.
     */
    public static String HOME_PATH = "/DuoOpera";
    /**
     * These fields are set during class initialization, so App.getContext() must already return a
     * context the first time this class is touched; being public and non-final, a later assignment
     * changes every path built after it.
     */
    public static String BasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String BaseSDFilesPath = StorageUtils.getFilesDirPath(App.getContext());
    public static String BaseSDCachePath = StorageUtils.getCacheDirPath(App.getContext());

    public static String getBaseSDFilesPath(){
        return BaseSDFilesPath;
    }

    /**
     * Example: with a task for bean.mRid the result is BasePath + "/DuoOpera/cache/mvcache";
     * without one it is BaseSDFilesPath + "/cache/mvcache". bean must be non-null since mRid is
     * read directly.
     */
    public static String getMvCachePath(CommonBean bean) {
        return selectAndCreateDir(BasePath + HOME_PATH + "/cache/mvcache", BaseSDFilesPath + "/cache/mvcache",
                DownloadManager2.getInstance().hasTask(bean.mRid));
    }

    /**
     * Same choice as getMvCachePath, ending in "/download/video" on either base.
     */
    public static String getVideoPath(CommonBean bean) {
        return selectAndCreateDir(BasePath + HOME_PATH + "/download/video", BaseSDFilesPath + "/download/video",
                DownloadManager2.getInstance().hasTask(bean.mRid));
    }

    /**
     * Same choice again, ending in "/download/audio".
     */
    public static String getAudioPath(CommonBean bean) {
        return selectAndCreateDir(BasePath + HOME_PATH + "/download/audio", BaseSDFilesPath + "/download/audio",
                DownloadManager2.getInstance().hasTask(bean.mRid));
    }

    /**
     * isSD picks sdPath when true and selfPath otherwise; the path is returned whatever mkdirs
     * reports, so a caller cannot assume the folder exists, and an existing folder is left as is.
     */
    public static String selectAndCreateDir(String sdPath, String selfPath, boolean isSD) {
        String selectPath = isSD ? sdPath : selfPath;
        File file = new File(selectPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return selectPath;
    }

    /**
     * Most keys resolve under BaseSDFilesPath; DIR_ROOT gives BasePath itself, DIR_ACTIVE a folder
     * under BasePath joined by PathUtils, and DIR_EXT_ROOT whatever StorageUtils reports.
     */
    public static String getDirPath(int dir) {
        String path;
        switch (dir) {
            case DIR_DOWNLOAD:
                path = BaseSDFilesPath + "/download";
                break;
            case DIR_PLAYLISTS:
                path = BaseSDFilesPath + "/playlists";
                break;
            case DIR_CODECS:
                path = BaseSDFilesPath + "/codecs";
                break;
            case DIR_PLAYCACHE:
                path = BaseSDFilesPath + "/cache/playcache";
                break;
            case DIR_CRASH:
                path = BaseSDFilesPath + "/crash";
                break;
            case DIR_XML:
                path = BaseSDFilesPath + "/xml";
                break;
            case DIR_WELCOME:
                path = BaseSDFilesPath + "/welcome";
                break;
            case DIR_EXT_ROOT:
                path = StorageUtils.getExternalRootPath();
                break;
            case DIR_LOG:
                path = BaseSDFilesPath + "/log";
                break;
            case DIR_MVCACHE:
                path = BaseSDFilesPath + "/cache/mvcache";
                break;
            case DIR_MVDOWNLOAD:
                path = BaseSDFilesPath + "/download/video";
                break;
            case DIR_MUSIC_DOWNLOAD:
                path = BaseSDFilesPath + "/download/audio";
                break;
            case DIR_ACTIVE:
                // The only key besides DIR_ROOT built on BasePath, so it lives on shared storage
                // rather than in the app's files folder.
                path = PathUtils.join(BasePath, "MelnoDexGame", "active");
                break;
            case DIR_HOME:
                path = BaseSDFilesPath;
                break;
            case DIR_CACHE:
                path = BaseSDFilesPath + "/cache";
                break;
            case DIR_ROOT:
                path = BasePath;
                break;
            case DIR_YOUKU_DOWN:
                path = BaseSDFilesPath + "/download/youku";
                break;
            case DIR_SELECT_PIC:
                path = BaseSDFilesPath + "/selectpic";
                break;
            case DIR_BANZOU:
                path = BaseSDFilesPath + "/banzou";
                break;
            case DIR_SING_RECORD:
                path = BaseSDFilesPath + "/record";
                break;
            case DIR_USER_VIDEO:
                path = BaseSDFilesPath + "/uservideo";
                break;
            case DIR_USER_PIC:
                path = BaseSDFilesPath + "/userpic";
                break;
            // An unlisted key gives the empty string, which the method returns.
            default:
                path = "";
                break;
        }

        // Every key, including those outside the files folder, gets its folder created before
        // returning; as in selectAndCreateDir, the mkdirs result is not looked at.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    // The callers reach getDirPath under several names.
    public static String getDir(int dir) {
        return getDirPath(dir);
    }

    public static String getPath(int dir) {
        return getDirPath(dir);
    }

    public static String getDirectory(int dir) {
        return getDirPath(dir);
    }

    /** The app's folder on the shared storage. */
    public static String getRootDir() {
        // DIR_ROOT maps to BasePath, the external storage root itself, with no HOME_PATH appended.
        return getDirPath(DIR_ROOT);
    }

    public static String getCacheDirByType(int dir) {
        return getDirPath(dir);
    }

    /** The app's home folder. */
    public static String getDir() {
        // DIR_HOME resolves to BaseSDFilesPath with nothing appended.
        return getDirPath(DIR_HOME);
    }

    /** The folder for short-lived files. */
    public static String getTempDir() {
        // DIR_CACHE is BaseSDFilesPath + "/cache", inside the files folder rather than
        // BaseSDCachePath.
        return getDirPath(DIR_CACHE);
    }

    public static String getVideoDir(CommonBean bean) {
        return getVideoPath(bean);
    }

    public static String getAudioDir(CommonBean bean) {
        return getAudioPath(bean);
    }

    /** Where the bean's partial download lives. */
    public static String getTmpDir(CommonBean bean) {
        // The same mvcache folder getMvCachePath picks, chosen by whether the bean has a download
        // task.
        return getMvCachePath(bean);
    }

    /** The bean's video download folder, with a trailing separator. */
    public static String getDownloadDir(CommonBean bean) {
        // Example: with no task for the bean this is BaseSDFilesPath + "/download/video" followed
        // by File.separator.
        return getVideoPath(bean) + File.separator;
    }

    /** The bean's video download folder, with a trailing separator. */
    public static String getPublicDir(CommonBean bean) {
        // Gives exactly the same string as getDownloadDir for the same bean.
        return getVideoPath(bean) + File.separator;
    }
}
