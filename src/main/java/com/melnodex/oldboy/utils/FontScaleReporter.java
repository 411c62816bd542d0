/*
 * Sends the system font scale as an analytics event when it differs from 1.0 by more than 0.01, at
 * most once per 24 hours. The time of the last send is kept in preferences.
 */
package com.melnodex.oldboy.utils;

import android.app.Activity;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

public class FontScaleReporter {

    private static final String FONT_SCALE_SP_KEY = "sp_font_scale";

    private static boolean shouldReportFontScale() {
        long lastTime = PrefUtils.getLong(FONT_SCALE_SP_KEY, 0L);
        if (lastTime <= 0) {
            return true;
        }

        long delta = System.currentTimeMillis() - lastTime;
        // 86400000 ms is 24 hours. A stored time of zero or less counts as never sent, so it
        // reports at once.
        if (delta <= 86400000) {
            return false;
        }

        return true;
    }

    public static void reportFontScale(Activity activity) {
        if (activity == null) {
            return;
        }
        float fontScale = activity.getResources().getConfiguration().fontScale;
        if (Math.abs(fontScale - 1.f) > 0.01f && shouldReportFontScale()) {
            PrefUtils.putLong(FONT_SCALE_SP_KEY, System.currentTimeMillis());
            AnalyticsManager.Ins_Analytics.sendEvent("event_font_scale", "" + fontScale);
        }
    }

}
