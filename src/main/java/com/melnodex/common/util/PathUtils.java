/*
 * Builds file paths by joining segments with the platform separator.
 */
package com.melnodex.common.util;

import java.io.File;

/**
 * 路径拼接
 */
public class PathUtils {

    /**
     * 用分隔符连接各段，如join("/sdcard", "a", "b")为"/sdcard/a/b"；段首尾多余的分隔符去掉
     */
    public static String join(String first, String... more) {
        StringBuilder sb = new StringBuilder(first == null ? "" : first);
        for (String part : more) {
            // Null or empty parts are skipped and add no separator.
            if (part == null || part.length() == 0) {
                continue;
            }
            // Trailing separators are cut from what is built so far and leading ones from the
            // part, so exactly one separator stands between them. For example, join("/", "a")
            // gives "/a" and join("/a/", "/b") gives "/a/b".
            while (sb.length() > 0 && sb.charAt(sb.length() - 1) == File.separatorChar) {
                sb.deleteCharAt(sb.length() - 1);
            }
            String p = part;
            while (p.startsWith(File.separator)) {
                p = p.substring(1);
            }
            sb.append(File.separatorChar).append(p);
        }
        return sb.toString();
    }
}
