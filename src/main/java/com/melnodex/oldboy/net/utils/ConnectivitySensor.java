/*
 * Reports the active network's name and proxy status from Android's connectivity service, serving
 * as the access point that the transfer factory checks. getApnName gives "None" when no network is
 * connected and keeps a WIFI type name as is. For any other network it uses the extra info when
 * that is non-empty. isProxy treats every connected non-WIFI name as a proxy.
 */
package com.melnodex.oldboy.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.net.impl.AccessPoint;

import java.net.InetSocketAddress;

public class ConnectivitySensor implements AccessPoint {

    ConnectivityManager connectivityManager;

    TelephonyManager telephonyManager;

    Context context;

    public ConnectivitySensor(Context context) {
        this.context = context;

        Object serivce = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager = (ConnectivityManager) serivce;

        Object telephony = context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager = (TelephonyManager) telephony;
    }

    @Override
    public String getApnName() {
        String apn = "None";

        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        if (null == net || net.getState() != NetworkInfo.State.CONNECTED) {
            return apn;
        }

        // 非WIFI连接时优先使用附加信息作为APN名称
        apn = net.getTypeName();
        // The loop runs once, and each break keeps the type name early. For example, type "MOBILE"
        // with extra info "x" returns "x".
        do {
            if (null == apn) {
                break;
            }

            if (apn.equalsIgnoreCase("WIFI")) {
                break;
            }

            String extra = net.getExtraInfo();
            if ((null == extra) || extra.equals("")) {
                break;
            }

            apn = extra;
            break;
        } while (true);

        return apn;
    }

    @Override
    public boolean isProxy() {
        final String apn = getApnName();
        // getApnName returns "None" when nothing is connected, so no connection means no proxy.
        if (TextUtils.isEmpty(apn) || apn.equals("None")) {
            return false;
        }
        if ("WIFI".equalsIgnoreCase(apn)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public InetSocketAddress getProxyAddress() {
        return null;
    }

    @Override
    public String getApnType() {
        return NetworkUtils.getNetType();
    }
}
