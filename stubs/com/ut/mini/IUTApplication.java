// Stand-in for Alibaba UT analytics' IUTApplication (not served): what the app tells the
// analytics service about itself.
package com.ut.mini;

import android.content.Context;

public interface IUTApplication {
    String getUTAppVersion(Context context);
}
