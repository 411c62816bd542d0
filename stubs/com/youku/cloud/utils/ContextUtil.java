// Stand-in for the Youku cloud player SDK (not in the repo, not served): the application context,
// taken from the framework (the running application).
package com.youku.cloud.utils;

import android.content.Context;

public class ContextUtil {
    /** The application context, or null if no application runs yet. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
