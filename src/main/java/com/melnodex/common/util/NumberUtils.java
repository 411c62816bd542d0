/*
 * Turns a numeric user id into decimal text wherever an id string is needed, and passes count
 * formatting to StringUtils. Every id form gives the same text as String.valueOf, so a suid of
 * 12345 becomes "12345" whichever name is called. A room id is the same text as its streamer's
 * suid.
 */
package com.melnodex.common.util;

/**
 * 用户id的文字形式及计数显示
 */
public class NumberUtils {

    /**
     * 计数显示，一万及以上显示为"x.x万"
     */
    public static String formatCount(int count) {
        return StringUtils.formatCount(count);
    }

    public static String formatCount(long count) {
        return StringUtils.formatCount(count);
    }

    /**
     * suid的文字形式，用作推送别名、直播群组id和腾讯云的用户id
     */
    public static String format(int suid) {
        return String.valueOf(suid);
    }

    public static String formatId(int suid) {
        return format(suid);
    }

    public static String toTxId(int suid) {
        return format(suid);
    }

    public static String toTxUserId(int suid) {
        return format(suid);
    }

    /**
     * 主播的直播间以主播的suid命名
     */
    public static String suidToRoomId(int streamerSuid) {
        return format(streamerSuid);
    }

    /**
     * 设备id用作未登录时的推送别名，null时为""
     */
    public static String formatDeviceId(String deviceId) {
        // A null device id becomes "", so the result is never null.
        return deviceId == null ? "" : deviceId;
    }
}
