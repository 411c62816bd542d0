/*
 * Alias wrappers that forward each call to FileUtils2, so results on empty paths and missing files
 * match it. The one method with its own logic, prepareDelete, combines getParentPath and createDir
 * so that a later rename into the target's folder can succeed.
 */
package com.melnodex.common.util;

import java.io.File;

/**
 * 文件工具类，做法同FileUtils2
 */
public class FileUtils {

    public static boolean exists(String path) {
        return FileUtils2.exists(path);
    }

    public static boolean isFileExists(String path) {
        return FileUtils2.exists(path);
    }

    public static boolean isFileExist(String path) {
        return FileUtils2.exists(path);
    }

    public static boolean delete(String path) {
        return FileUtils2.delete(path);
    }

    /**
     * Suffix matching is a case-sensitive endsWith on the name: ".mp4" matches "a.mp4" but not
     * "a.MP4".
     */
    public static File[] listFiles(String dir, String[] suffixes) {
        return FileUtils2.listFilesBySuffix(dir, suffixes);
    }

    public static File[] listSubDirs(String dir) {
        return FileUtils2.listSubDirs(dir);
    }

    /**
     * 以UTF-8写入文字，覆盖原内容
     */
    public static boolean write(String path, String text) {
        return FileUtils2.writeString(path, text);
    }

    public static boolean createDirs(String path) {
        return FileUtils2.createDir(path);
    }

    /**
     * 删除前(改名为待删文件前)确保所在目录存在
     */
    public static boolean prepareDelete(String path) {
        // getParentPath gives null for an empty path or a bare name such as "a.txt", so nothing is
        // created and false is returned.
        String parent = FileUtils2.getParentPath(path);
        return parent != null && FileUtils2.createDir(parent);
    }

    public static String getParentPath(String path) {
        return FileUtils2.getParentPath(path);
    }

    public static boolean copyFile(String from, String to) {
        return FileUtils2.copyFile(from, to);
    }
}
