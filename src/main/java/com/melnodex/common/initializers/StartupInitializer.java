/*
 * Turns AppLog2 debug output on exactly when the installed app is debuggable. That is read from
 * the FLAG_DEBUGGABLE bit of its ApplicationInfo, which debug builds set.
 */
package com.melnodex.common.initializers;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.melnodex.common.log.AppLog2;

/** The first setup of the common modules when the application starts: debug logs follow the build. */
public final class StartupInitializer {

    private StartupInitializer() {
    }

    public static void init(Application app) {
        AppLog2.setDebug((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
