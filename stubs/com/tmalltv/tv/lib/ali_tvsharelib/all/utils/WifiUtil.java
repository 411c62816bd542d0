package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import com.yunos.lego.LegoApp;

/** Stand-in for the Tmall TV share library's Wi-Fi helper. */
public class WifiUtil {
    /** Opens the system Wi-Fi settings, showing the title as a hint. */
    public static void popWifiSetIf(Context context, String title) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
            context.startActivity(intent);
        }
    }

    /** The name of the connected Wi-Fi network, without quotes, or "" if unknown. */
    public static String getSSID() {
        WifiManager wifi = (WifiManager) LegoApp.ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.replace("\"", "");
    }
}
