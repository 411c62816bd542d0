// Stand-in for the Youku cloud player SDK's AnalyticsCallback (not in the repo): tells the
// analytics stand-in the app's version.
package com.youku.cloud.player;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ut.mini.IUTApplication;

public class AnalyticsCallback implements IUTApplication {
    @Override
    public String getUTAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
