package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yunos.lego.LegoApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tmall TV share library's connectivity watcher: reads the active network from
 * ConnectivityManager and tells its listeners when the type changes.
 */
public class ConnectivityMgr {
    public enum ConnectivityType {
        NONE, WIFI, MOBILE, ETHERNET
    }

    public interface IConnectivityListener {
        void onConnectivityChanged(ConnectivityType old, ConnectivityType nuevo);
    }

    private static ConnectivityMgr sInst;
    private final List<IConnectivityListener> listeners = new ArrayList<>();
    private ConnectivityType current;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityType old = current;
            current = readConnectivity();
            if (old != current) {
                for (IConnectivityListener listener : new ArrayList<>(listeners)) {
                    listener.onConnectivityChanged(old, current);
                }
            }
        }
    };

    public static synchronized ConnectivityMgr getInst() {
        if (sInst == null) {
            sInst = new ConnectivityMgr();
        }
        return sInst;
    }

    private ConnectivityMgr() {
        current = readConnectivity();
        LegoApp.ctx().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private ConnectivityType readConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) LegoApp.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectivityType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectivityType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectivityType.ETHERNET;
            default:
                return ConnectivityType.MOBILE;
        }
    }

    public ConnectivityType getCurrentConnectivity() {
        return current;
    }

    public void registerConnectivityListener(IConnectivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterConnectivityListenerIf(IConnectivityListener listener) {
        listeners.remove(listener);
    }
}
