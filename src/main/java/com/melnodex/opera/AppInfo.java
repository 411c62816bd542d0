/*
 * Holds app-wide identity values in static fields that init fills from the package manager, the
 * manifest meta-data and the secure settings. The static block runs init when the class first
 * loads, if the App instance already exists. Until init runs, every field reads as an empty string
 * and getString cannot be used.
 */
package com.melnodex.opera;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.melnodex.oldboy.App;

/**
 * Version, channel and device id of the opera app, read from the package and the system.
 */
public class AppInfo {

    public static String VERSION_CODE = "";
    public static String VERSION_NAME = "";
    public static String UMENG_CHANNEL = "";
    public static String ANDROID_ID = "";

    private static Context context;

    static {
        // The application object exists before any screen, so the values are there for the
        // splash report too; MainActivity reads them again with its own context.
        if (App.getInstance() != null) {
            init(App.getInstance());
        }
    }

    public static void init(Context ctx) {
        // Taking the application context means the static field never holds an Activity.
        context = ctx.getApplicationContext();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            VERSION_CODE = String.valueOf(info.versionCode);
            VERSION_NAME = info.versionName == null ? "" : info.versionName;
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data leaves the channel as it was. A numeric value comes
            // back as a number and String.valueOf turns it into text, so 1001 becomes "1001".
            if (appInfo.metaData != null) {
                Object channel = appInfo.metaData.get("UMENG_CHANNEL");
                UMENG_CHANNEL = channel == null ? "" : String.valueOf(channel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the fields already set keep their values and the device
            // id below is still read.
            e.printStackTrace();
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ANDROID_ID = id == null ? "" : id;
    }

    /**
     * Needs init to have run first, since context is only set there.
     */
    public static String getString(int resId) {
        return context.getString(resId);
    }
}
