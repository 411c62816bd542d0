/*
 * Static helpers for strings that treat null as an ordinary input: comparisons and searches return
 * false instead of throwing, and number and boolean parsing fall back to a caller-supplied
 * default. Other helpers turn null into a default, check for JSON and URLs, format counts and
 * decode URLs. isEmpty is the shared null-or-zero-length test most checks build on, and
 * editDistance backs the near-duplicate filter in addIfDissimilar. No method keeps state.
 */
package com.melnodex.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串相关工具类
 */
public class StringUtils {



    /**
     * 计算字符串之间的编辑距离
     */
    public static int editDistance(String s, String t) {
        // An empty side costs one insertion per character of the other, so the other length is the
        // whole distance.
        if (isEmpty(s)) return t.length();
        if (isEmpty(t)) return s.length();
        int s_len = s.length(), t_len = t.length();
        // temp[i][j] holds the distance between the first i chars of s and the first j of t; row
        // and column 0 are the cost of building from nothing.
        int temp[][] = new int[s_len + 1][t_len + 1];
        for (int i = 0; i <= s_len; i++) temp[i][0] = i;
        for (int i = 0; i <= t_len; i++) temp[0][i] = i;
        for (int i = 1; i <= s_len; i++) {
            for (int j = 1; j <= t_len; j++) {
                // Each cell is the cheapest of a deletion, an insertion, or keeping or
                // substituting the current pair; "kitten" against "sitting" ends at 3.
                temp[i][j] = Math.min(temp[i - 1][j], temp[i][j - 1]) + 1;
                if (s.charAt(i - 1) == t.charAt(j - 1)) {
                    temp[i][j] = Math.min(temp[i][j], temp[i - 1][j - 1]);
                } else {
                    temp[i][j] = Math.min(temp[i][j], temp[i - 1][j - 1] + 1);
                }
            }
        }
        return temp[s_len][t_len];
    }

    /**
     * 向列表添加字符串，相似度过高的会忽略
     *
     * @param list   列表不为空
     * @param string 待添加的字符串
     * @return 是否忽略了
     */
    public static boolean addIfDissimilar(List<String> list, String string) {
        if (isEmpty(string)) {
            return false;
        }
        // A string counts as a near duplicate when it is fewer than 5 edits from any entry;
        // "download_01" against "download_02" is 1 edit, so it is skipped and true returned.
        int ignoreDistance = 5;
        // Strings shorter than 8 characters return false without being added, as do null and empty
        // ones.
        if (string.length() < 8) {
            return false;
        }
        for (String appendedStr : list) {
            int distance = editDistance(appendedStr, string);
            if (distance < ignoreDistance) {
                return true;
            }
        }
        // Only reached when every entry is at least 5 edits away; the whole list is scanned on
        // each call.
        list.add(string);
        return false;
    }

    /**
     * 判断字符串中是否包含特定内容，包括null，String.contains()无法处理null
     *
     * @param string null返回false
     * @param part   null返回false
     */
    public static boolean contains(String string, String part) {
        if (string == null || part == null) {
            return false;
        }
        return string.contains(part);
    }


    /**
     * 去掉字符串中的空格和标点符号
     */
    public static String removeBlankAndPunct(String string) {
        // \p{Blank} is space or tab and \p{Punct} is ASCII punctuation, so "a, b!" becomes "ab"
        // while full-width punctuation stays.
        return string.replaceAll("[\\p{Blank}|\\p{Punct}]*", "");
    }

    /**
     * 判断字符串内容是否相同，包括null、回车、首尾空格，String.equals()无法处理null
     *
     * @param string null返回false
     * @param other  null返回false
     */
    public static boolean equalsTrimmed(String string, String other) {
        if (string == null || other == null) {
            return false;
        }
        // Only leading and trailing chars up to U+0020, line breaks included, are dropped: " ab\n"
        // equals "ab", but "a b" does not.
        return string.trim().equals(other.trim());
    }

    /**
     * 忽略大小写地判断字符串内容是否相同，包括null、回车、首尾空格
     *
     * @param string null返回false
     * @param other  null返回false
     */
    public static boolean equalsTrimmedIgnoreCase(String string, String other) {
        if (string == null || other == null) {
            return false;
        }
        return string.trim().equalsIgnoreCase(other.trim());
    }





    /**
     * 检查字符串是否是空字符串("")或null，String.isEmpty()只判断""
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * 判断字符串是否是JSON格式
     */
    public static boolean isJson(String string) {
        // Text is JSON when it parses as an object or, failing that, as an array; "[1,2]" passes
        // the second try, while a bare "5" fails both.
        try {
            new JSONObject(string);
        } catch (Exception ex) {
            try {
                new JSONArray(string);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否是URL地址
     */
    public static boolean isUrl(String string) {
        return string != null && (string.startsWith("http") || string.startsWith("ftp") || string.startsWith("rtsp") || string.startsWith("mms"));
    }

    public static String removeExtension(String string) {
        // pos > 0 keeps names whose only dot comes first, such as ".nomedia"; "a.tar.gz" loses
        // just ".gz".
        int pos = string.lastIndexOf(".");
        if (pos > 0) {
            return string.substring(0, pos);
        }
        return string;
    }

    /**
     * 检查字符串是否不为空字符串("")且不为null
     */
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * 字符串为null时返回默认值
     */
    public static String orDefault(String string, String defaultValue) {
        return string == null ? defaultValue : string;
    }

    public static String valueOrDefault(String string, String defaultValue) {
        return orDefault(string, defaultValue);
    }

    public static String nullToDefault(String string, String defaultValue) {
        return orDefault(string, defaultValue);
    }

    public static String toStr(String string, String defaultValue) {
        return orDefault(string, defaultValue);
    }

    /**
     * 数字转为字符串，数字总有值，不会用到默认值
     */
    public static String toStr(long value, String defaultValue) {
        return String.valueOf(value);
    }

    /**
     * 对象为null时返回默认值，否则返回其toString()
     */
    public static String optString(Object object, String defaultValue) {
        return object == null ? defaultValue : object.toString();
    }

    public static String toStringOrDefault(Object object, String defaultValue) {
        return optString(object, defaultValue);
    }

    /**
     * 字符串转int，null、空或格式错误时返回默认值，首尾空格忽略
     */
    public static int parseInt(String string, int defaultValue) {
        if (isEmpty(string)) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse as 42; "4.2", or "3000000000" beyond int range, throws
            // NumberFormatException and yields the default.
            return Integer.parseInt(string.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toInt(String string, int defaultValue) {
        return parseInt(string, defaultValue);
    }

    public static int toIntOrDefault(String string, int defaultValue) {
        return parseInt(string, defaultValue);
    }

    /**
     * 字符串转float，null、空或格式错误时返回默认值
     */
    public static float parseFloat(String string, float defaultValue) {
        if (isEmpty(string)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(string.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 字符串转double，null、空或格式错误时返回默认值
     */
    public static double parseDouble(String string, double defaultValue) {
        if (isEmpty(string)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(string.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double toDouble(String string, double defaultValue) {
        return parseDouble(string, defaultValue);
    }

    /**
     * 对象转boolean：Boolean取其值，数字非0为true，字符串"true"/"false"或数字，其他返回默认值
     */
    public static boolean toBoolean(Object object, boolean defaultValue) {
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        if (object instanceof Number) {
            // intValue truncates, so 0.5 gives 0 and therefore false.
            return ((Number) object).intValue() != 0;
        }
        if (object == null) {
            return defaultValue;
        }
        String text = object.toString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        // Other text is read as an int: "1" is true, "0" false, and unparsable text such as "yes"
        // turns the default into 1 or 0 and back, returning the default.
        return parseInt(text, defaultValue ? 1 : 0) != 0;
    }

    /**
     * 计数显示，一万及以上显示为"x.x万"，如12345显示为"1.2万"
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // 12345 / 10000.0 is 1.2345, printed as "1.2万"; 19999 rounds to "2.0万", and the default
        // locale picks the decimal separator.
        return String.format(Locale.getDefault(), "%.1f万", count / 10000.0);
    }

    /**
     * URL解码(UTF-8)，失败时返回原字符串
     */
    public static String decode(String string) {
        if (string == null) {
            return null;
        }
        try {
            // URLDecoder turns "+" into a space and %XX escapes into UTF-8 bytes; a malformed
            // escape such as "%G1" throws IllegalArgumentException, and the input comes back
            // unchanged.
            return URLDecoder.decode(string, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return string;
        }
    }

}
