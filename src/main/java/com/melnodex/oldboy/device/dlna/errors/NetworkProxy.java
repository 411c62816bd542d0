/*
 * Routes calls to WifiManager.getConnectionInfo and NetworkInterface.getHardwareAddress through
 * PrivacyCache using Lancet's @Proxy and @TargetClass annotations, so the real system call is made
 * only after privacy consent and its result is cached. WifiInfoProxy uses the same cache key and
 * timestamp field for connection info, so a lookup through either class refreshes both.
 */
package com.melnodex.oldboy.device.dlna.errors;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melnodex.oldboy.utils.PrivacyCache;

import java.net.NetworkInterface;
import java.net.SocketException;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class NetworkProxy {
    private NetworkProxy() {

    }

    @Proxy("getConnectionInfo") //插入的方法id
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF) //目标类名和所使用的扫描方式
    static WifiInfo getConnectionInfo(WifiManager manager) {
        // A cached WifiInfo is reused for 80000 ms (80 seconds) after the last real query; once
        // older, consent is checked again before querying.
        WifiInfo wifiInfo = PrivacyCache.getCache("getConnectionInfo");
        if(wifiInfo != null && System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime < 80000){
            return wifiInfo;
        }
        if (PrivacyCache.isPrivacyNotAgreed("getConnectionInfo")) {
            return null;
        }
        PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
        return PrivacyCache.putCache("getConnectionInfo", manager.getConnectionInfo());
    }

    @Proxy("getHardwareAddress")
    @TargetClass(value = "java.net.NetworkInterface", scope = Scope.SELF)
    static byte[] getHardwareAddress(NetworkInterface ni) throws SocketException {
        // Keyed by interface name, e.g. getHardwareAddress:wlan0, so each interface caches its own
        // address.
        String cacheKey = "getHardwareAddress:" + ni.getName();
        byte[] cache = PrivacyCache.getCache(cacheKey);
        // A cached address never expires here; once stored it is returned for its interface.
        if (cache != null) {
            return cache;
        }
        if (PrivacyCache.isPrivacyNotAgreed("getHardwareAddress")) {
            return new byte[]{};
        }
        // 限制mac地址请求频率
        if (PrivacyCache.isRequestExpired("getHardwareAddress")) {
            PrivacyCache.markRequestSent("getHardwareAddress");
            return PrivacyCache.putCache(cacheKey, ni.getHardwareAddress());
        }
        // Empty arrays are returned without being cached, so a later call tries again.
        return new byte[]{};
    }

}
