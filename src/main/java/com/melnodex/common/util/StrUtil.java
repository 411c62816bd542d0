/*
 * An empty-string check that forwards to StringUtils.isEmpty and adds no behavior of its own.
 */
package com.melnodex.common.util;

/**
 * 字符串检查，同StringUtils
 */
public class StrUtil {

    public static boolean isEmpty(String string) {
        return StringUtils.isEmpty(string);
    }
}
