/*
 * Sends user reports and live-broadcast reports to the server, throttled per target by a last-sent
 * stamp kept in shared preferences under keys built from a common prefix. Each method returns true
 * only when it sent a request. It stores the stamp right after dispatch, whatever the asynchronous
 * result.
 */
package com.melnodex.oldboy.data.mgr;

import android.support.annotation.NonNull;

import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.json.JSONObject;

public class RoomManager {

  private static final String REPORT_ILLEGAL_PREFIX = "PREF_REPORT_ILLEGAL_";

  public static boolean reportUser(@NonNull String suid, int sceneId, int reportType) {
    // A target never reported reads as 0, so the first report for a user and scene is sent.
    long lastTime = SharedPrefsUtil.getLong2(REPORT_ILLEGAL_PREFIX + suid + "_" + sceneId, 0L);
    long nowTime = System.currentTimeMillis();
    // at most one report per user and scene every 12 hours
    if (nowTime - lastTime > (1000 * 60 * 60 * 12)) {
      // 12 hours is 43,200,000 ms. The stamp is written once the request is queued, so a failed
      // request still blocks a repeat until that time has passed.
      DuoHttpRequestFactory.getInstance().asyncGet(NetworkApi.reportWithType(suid, sceneId, reportType), null, null);

      SharedPrefsUtil.putLong(REPORT_ILLEGAL_PREFIX + suid + "_" + sceneId, nowTime);
      return true;
    }
    return false;
  }

  public static boolean reportLiveBroadcast(@NonNull String discription, int targetSuid, int liveType) {
    // The key holds only the target, not the reason, and the window is one second, so a second
    // report about the same streamer within a second is dropped.
    long lastTime = SharedPrefsUtil.getLong2(REPORT_ILLEGAL_PREFIX + "illegal_livebc_" + targetSuid,
        0);
    long nowTime = System.currentTimeMillis();
    if (nowTime - lastTime > 1000) {
      JSONObject json = new JSONObject();
      try {
        json.put("streamer_suid", targetSuid);
        json.put("reason", liveType);
        json.put("desp", discription);
      } catch (Exception e) {
        // A failed put only prints the trace, and the request is still sent with whichever fields
        // were set.
        e.printStackTrace();
      }
      DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(NetworkApi.reportIllegalLivebc(), json, null, null);
      SharedPrefsUtil.putLong(REPORT_ILLEGAL_PREFIX + "illegal_livebc_" + targetSuid, nowTime);

      return true;
    }
    return false;
  }
}
