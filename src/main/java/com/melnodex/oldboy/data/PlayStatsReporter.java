/*
 * Keeps a refresh counter in a lazily created shared instance. When asked to report, it sends one
 * of two analytics events, but only if the stored app-open time is at most three minutes old. Each
 * event carries network, device, OS, channel, ad-click, new-user, video-reported and refresh-count
 * values. Refreshes must be counted through incrementRefreshCount before reportShortSession for
 * them to appear in the report.
 */
package com.melnodex.oldboy.data;

import com.melnodex.base.utils.SystemUtils;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

public class PlayStatsReporter {

  private int refreshCount = 0;
  private static PlayStatsReporter instance;

  /**
   * Creates the instance on the first call; the constructor is also public, so separately built
   * instances keep their own counters.
   */
  public static PlayStatsReporter getInstance() {
    if (null == instance) {
      instance = new PlayStatsReporter();
    }

    return instance;
  }

  public PlayStatsReporter() {
  }

  public void incrementRefreshCount() {
    ++refreshCount;
  }

  public void reportShortSession(boolean isClickEnter) {

    // When no open time is stored, -1 makes duration larger than now, so the method returns early.
    long userOpenTime = SharedPrefsUtil.getLong2("key_open_app_time", -1L);
    long now = System.currentTimeMillis();
    long duration = now - userOpenTime;
    // The limit is 180000 ms. For example, an app opened 100000 ms ago reports, while one opened
    // 200000 ms ago does not; exactly 180000 still reports.
    if (duration > 1000 * 60 * 3) {
      return;
    }

    Map<String, String> params = new HashMap<>();
    params.put("net_work", NetworkUtils.getNetworkType(App.getContext()));
    params.put("dev", DeviceInfo.DEVICE_NAME);
    params.put("os_version", SystemUtils.getOsVersion());

    params.put("is_play_video", PlayVideoLog.getInstance().isReported() + "");
    params.put("from_channel", DeviceInfo.UMENG_CHANNEL);
    params.put("click_ad", AdManager.getInstance().hasClickedAd() + "");
    params.put("is_new_user", (DataManager.getUserType() == 1) + "");

    params.put("refresh_count", refreshCount + "");

    // The flag selects which of the two event names is sent; both events carry the same
    // parameters.
    if (isClickEnter) {
      AnalyticsManager.Ins_Analytics.sendEvent("event_less_three_minutes_exit", params);
    }else {
      AnalyticsManager.Ins_Analytics.sendEvent("event_less_three_minutes_home", params);
    }


  }

}
