// Stand-in for Alibaba analytics' StringUtils (not served).
package com.alibaba.analytics.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
