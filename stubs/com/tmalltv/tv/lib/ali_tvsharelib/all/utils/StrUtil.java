package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

/** Stand-in for the Tmall TV share library's string helper. */
public class StrUtil {
    /** A valid string is not null and not empty. */
    public static boolean isValidStr(String str) {
        return str != null && !str.isEmpty();
    }
}
