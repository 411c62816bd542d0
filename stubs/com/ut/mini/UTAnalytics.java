// Stand-in for Alibaba UT analytics' UTAnalytics (not served). There is no analytics service: it
// keeps the application it is given and a tracker that drops what it is sent.
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {
    private static final UTAnalytics sInstance = new UTAnalytics();
    private final UTTracker mDefaultTracker = new UTTracker();
    private Application mApplication;
    private IUTApplication mUTApplication;

    public static UTAnalytics getInstance() {
        return sInstance;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        mApplication = application;
        mUTApplication = utApplication;
    }

    public UTTracker getDefaultTracker() {
        return mDefaultTracker;
    }
}
