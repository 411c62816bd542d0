/*
 * Polls once a second, up to 120 times (about two minutes), until the given package shows as
 * installed, then launches it and sends an analytics event marked activated. A static set of
 * package names stops a second thread from polling the same package at once: the name is added
 * when run starts and removed when the loop ends, by install or by timeout.
 */
package com.melnodex.oldboy.download.downfile;

import android.content.Intent;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;

public class CheckAndStartAppThread extends Thread {

  private static final String TAG = CheckAndStartAppThread.class.getSimpleName();
  private String mPackageName;
  /**
   * Shared by every instance; a name stays here while its polling loop runs.
   */
  private static HashSet<String> mRunning = new HashSet<String>();

  public CheckAndStartAppThread(String pkgName) {
    super();
    mPackageName = pkgName;
    Logger.log(TAG, "create new thread.");
  }

  @Override
  public void run() {
    if (mRunning.contains(mPackageName)) {
      Logger.log(TAG, "same task exists! return!");
      return;
    }
    else {
      mRunning.add(mPackageName);
    }
    Logger.log(TAG, "new CheckAndStartAppThread starts!");
    int idx = 0;
    while (idx < 120) {
      if (CommonUtils.isPackageInstalled(mPackageName)) {
        // start the app
        Intent intent = App.getContext().getPackageManager().getLaunchIntentForPackage(mPackageName);
        // A package without a launch intent is not started but is still reported as activated.
        if (intent != null) {
          App.getContext().startActivity(intent);
        }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("status", "activated");
        data.put("name", mPackageName);
        MobclickAgent.onEvent(App.getContext(), "EVENT_DOWNLOAD_APP", data);
        break;
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      idx++;
      Logger.log(TAG, "check " + idx + "times");
    }
    mRunning.remove(mPackageName);
  }
}
