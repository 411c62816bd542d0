/*
 * Every method except format(int, String) and toInt hands its work to StringUtils. The three count
 * formatters share a single implementation.
 */
package com.melnodex.common.util;

/**
 * 计数显示及数值与文字的转换
 */
public class CountFormatter {

    /**
     * 计数显示，一万及以上显示为"x.x万"，如12345显示为"1.2万"
     */
    public static String formatCount(int count) {
        return StringUtils.formatCount(count);
    }

    public static String format(int count) {
        return StringUtils.formatCount(count);
    }

    public static String format(long count) {
        return StringUtils.formatCount(count);
    }

    /**
     * 数字转为字符串，数字总有值，不会用到默认值
     */
    public static String format(int value, String defaultValue) {
        return String.valueOf(value);
    }

    /**
     * 字符串为null时返回默认值
     */
    public static String format(String value, String defaultValue) {
        return StringUtils.orDefault(value, defaultValue);
    }

    /**
     * 字符串转int，null、空或格式错误时返回默认值
     */
    public static int parse(String value, int defaultValue) {
        return StringUtils.parseInt(value, defaultValue);
    }

    public static boolean toBoolean(Object value, boolean defaultValue) {
        return StringUtils.toBoolean(value, defaultValue);
    }

    /**
     * long转int，超出int范围时返回默认值
     */
    public static int toInt(long value, int defaultValue) {
        // 3,000,000,000 is above Integer.MAX_VALUE and returns the default, while −5 returns −5.
        // Checking the range first avoids the wrap that a plain cast would give.
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return defaultValue;
        }
        return (int) value;
    }
}
