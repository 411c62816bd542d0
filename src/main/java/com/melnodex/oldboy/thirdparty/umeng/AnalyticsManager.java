/*
 * Initializes analytics with the given context, then creates the ShareHelper singleton, which
 * registers the WeChat and QQ share keys.
 */
package com.melnodex.oldboy.thirdparty.umeng;

import android.content.Context;

public class AnalyticsManager {
  public static Analytics Ins_Analytics = Analytics.Ins;

  public static void init(Context context) {
    Ins_Analytics.init(context);

    ShareHelper.getInstance();
  }
}
