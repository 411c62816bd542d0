package com.youku.playerservice;

/** Stand-in for the Youku player service's network check (type 1: Wi-Fi, 2: mobile, 0: none). */
public interface NetworkChecker {
    int getNetworkType();

    boolean isWifiConnected();
}
