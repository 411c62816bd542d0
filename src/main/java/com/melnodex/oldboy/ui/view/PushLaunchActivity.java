/*
 * Handles a tapped push notification. It reads the intent's "body" extra as JSON and looks in the
 * nested "extra" object for three known keys, checked in the order sys_msg, hot_video_msg,
 * new_drama_video_msg, and keeps the first one found. On the UI thread it then starts
 * SplashActivity with that key as "type" and its string value as "data", both empty when nothing
 * matched, and finishes itself as soon as it is resumed.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.common.log.AppLog2;
import com.melnodex.oldboy.App;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PushLaunchActivity extends UmengNotifyClickActivity {

  private static final String TAG = PushLaunchActivity.class.getName();

  @Override public void onMessage(Intent intent) {
    super.onMessage(intent);

    try {
      if (intent == null) {
        return;
      }
      String body = intent.getStringExtra("body");
      AppLog2.log(TAG, "body: " + body);

      String pushExtra = "";

      String type = "";

      if (!TextUtils.isEmpty(body)) {
        try {
          // If body parses to something other than a JSON object, the cast throws, and the inner
          // catch leaves type and pushExtra empty; the launch below still happens.
          JSONObject jsonObject = (JSONObject) new JSONTokener(body).nextValue();
          JSONObject extra = jsonObject == null ? null : jsonObject.optJSONObject("extra");
          if (extra != null) {
            if (extra.has("sys_msg")) {
              type = "sys_msg";
              pushExtra = extra.optString("sys_msg");
            } else if (extra.has("hot_video_msg")) {
              type = "hot_video_msg";
              pushExtra = extra.optString("hot_video_msg");
            } else if (extra.has("new_drama_video_msg")) {
              type = "new_drama_video_msg";
              pushExtra = extra.optString("new_drama_video_msg");
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      final String finalType = type;
      final String finalPushExtra = pushExtra;
      runOnUiThread(new Runnable() {
        @Override public void run() {
          Intent intent = new Intent(
              App.getContext(),
              SplashActivity.class);
          intent.putExtra("type", finalType == null ? "" : finalType);
          intent.putExtra("data", finalPushExtra != null ? finalPushExtra : "");
          AppLog2.log(TAG, "type==" + finalType);
          AppLog2.log(TAG, "data==" + finalPushExtra);
          // Both extras are always put, even as empty strings, so SplashActivity.navigateNext
          // always sees a "type" extra and takes its push branch to MainActivity.
          startActivity(intent);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    AppLog2.log(TAG, "onResume");
    finish();
  }
}
