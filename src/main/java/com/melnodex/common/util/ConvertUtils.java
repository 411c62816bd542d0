/*
 * The conversion is done entirely by StringUtils.optString.
 */
package com.melnodex.common.util;

/**
 * 值转为字符串
 */
public class ConvertUtils {

    /**
     * 对象为null时返回默认值，否则返回其toString()
     */
    public static String toStr(Object value, String defaultValue) {
        return StringUtils.optString(value, defaultValue);
    }
}
