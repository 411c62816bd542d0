/*
 * Allows one report per type and source id every 12 hours by storing the time of the last allowed
 * report in preferences.
 */
package com.melnodex.oldboy.ui.controller;

import android.support.annotation.NonNull;

import com.melnodex.base.utils.PrefUtils;

/**
 * 举报类帮助类
 */
public class ReportIllegalController {
    private static final String REPORT_ILLEGAL_PREFIX = "PREF_REPORT_ILLEGAL_";

    /**
     * 判断是否可以再次举报，同一对象12小时内只能举报一次
     * @param type 举报类型
     * @param sourceId 被举报对象的id
     * @return 可以举报时返回 true，并记录本次举报时间
     */
    public static boolean canReportAgain(@NonNull String type, int sourceId, int uid) {
        String key = REPORT_ILLEGAL_PREFIX + type + "_" + sourceId;
        long last = PrefUtils.getLong(key, 0L);
        long now = System.currentTimeMillis();
        // 12*60*60*1000 is 43,200,000 ms. A missing key reads as 0, so the first report passes,
        // and only allowed reports store a time, so refused attempts never extend the window.
        if (now - last > 12 * 60 * 60 * 1000) {
            PrefUtils.putLong(key, now);
            return true;
        }
        return false;
    }
}
