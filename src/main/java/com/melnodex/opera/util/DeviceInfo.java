/*
 * Builds a flat JSON string of brand, model, SDK level, OS release, screen size in pixels, app
 * version code and channel, read from Build, the app's display metrics and AppInfo.
 */
package com.melnodex.opera.util;

import android.os.Build;
import android.util.DisplayMetrics;

import com.melnodex.oldboy.App;
import com.melnodex.opera.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device description the splash screen reports once per install.
 */
public class DeviceInfo {

    /** Model, system, screen and app version as a JSON object string. */
    public static String getInfo() {
        JSONObject obj = new JSONObject();
        try {
            DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
            obj.put("brand", Build.BRAND);
            obj.put("model", Build.MODEL);
            obj.put("sdk", Build.VERSION.SDK_INT);
            obj.put("os", Build.VERSION.RELEASE);
            // Written as width x height, e.g. "1080x1920"; the display metrics follow the current
            // orientation, so a landscape screen gives the wider number first.
            obj.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            obj.put("ver", AppInfo.VERSION_CODE);
            obj.put("channel", AppInfo.UMENG_CHANNEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
