/*
 * Turns values into strings with a fallback by forwarding to StringUtils. The int form ignores its
 * default because an int always has a value, so toStr(7, "-") gives "7".
 */
package com.melnodex.common.util;

/**
 * 值转为字符串，为null时取默认值
 */
public class ValueUtils {

    public static String toStr(String value, String defaultValue) {
        return StringUtils.orDefault(value, defaultValue);
    }

    /**
     * 数字转为字符串，数字总有值，不会用到默认值
     */
    public static String toStr(int value, String defaultValue) {
        return String.valueOf(value);
    }

    public static String orDefault(String value, String defaultValue) {
        return StringUtils.orDefault(value, defaultValue);
    }

    /**
     * 对象为null时返回默认值，否则返回其toString()
     */
    public static String asString(Object value, String defaultValue) {
        return StringUtils.optString(value, defaultValue);
    }
}
