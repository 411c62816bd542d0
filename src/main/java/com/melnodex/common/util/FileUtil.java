/*
 * Every method hands its path straight to FileUtils2 and returns that result unchanged, so empty
 * paths and missing files behave exactly as in FileUtils2.
 */
package com.melnodex.common.util;

/**
 * 文件工具类，做法同FileUtils2
 */
public class FileUtil {

    public static boolean exists(String path) {
        return FileUtils2.exists(path);
    }

    public static boolean delete(String path) {
        return FileUtils2.delete(path);
    }

    /**
     * 以UTF-8写入文字，覆盖原内容
     */
    public static boolean writeText(String path, String text) {
        return FileUtils2.writeString(path, text);
    }
}
