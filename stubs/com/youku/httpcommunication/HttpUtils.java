package com.youku.httpcommunication;

import android.content.Context;

import java.io.FileInputStream;

/** Stand-in for the Youku HTTP library's helpers. */
public class HttpUtils {
    /** Whether this process is the app's main process (its name is the package name). */
    public static boolean isInMainProcess() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app != null && app.getPackageName().equals(processName());
        } catch (Exception e) {
            return false;
        }
    }

    private static String processName() throws Exception {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8");
        }
    }

    /**
     * Whether a host goes through Alibaba's network SDK. Its service is not in this build, so
     * every host goes through OkHttp.
     */
    public static boolean shouldUseNetworkSdk(String host) {
        return false;
    }
}
