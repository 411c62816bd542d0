/*
 * Checks whether a download entry's address is now the absolute path of an existing local file; an
 * http URL fails the separator check.
 */
package com.melnodex.common.util;

import java.io.File;

/**
 * 下载文件的状态
 */
public class DownloadFileUtils {

    /**
     * 下载完成的条目，地址换成了本地文件的路径：是本地路径且文件存在时为true
     */
    public static boolean isDownloaded(String url) {
        return !StringUtils.isEmpty(url) && url.startsWith(File.separator) && new File(url).isFile();
    }
}
