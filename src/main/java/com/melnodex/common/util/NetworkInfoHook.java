/*
 * Replaces calls to three network identity getters, through lancet @Proxy hooks, with versions
 * routed through PrivacyCache. Each hook first returns a cached value, then answers with null or
 * an empty result until privacy consent is given, and only then calls the real method and stores
 * its result. The two address hooks also throttle real calls through isRequestExpired and
 * markRequestSent.
 */
package com.melnodex.common.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melnodex.oldboy.utils.PrivacyCache;

import java.net.NetworkInterface;
import java.net.SocketException;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class NetworkInfoHook {

    private NetworkInfoHook() {}

    /**
     * 缓存 WifiInfo，80 秒内直接返回缓存；未同意隐私协议时返回 null。
     */
    @Proxy("getConnectionInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    static WifiInfo cachedConnectionInfo(WifiManager wifiManager) {
        WifiInfo cached = (WifiInfo) PrivacyCache.getCache("getConnectionInfo");
        // A cached value older than 80000 ms is ignored, and a null cache entry always falls
        // through to the consent check.
        if (cached != null && (System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime)
                < 80000L) {
            return cached;
        }
        if (PrivacyCache.isNotAgreePrivacy("getConnectionInfo")) {
            return null;
        }
        // The time is stamped before the real call, so the freshness window starts when the
        // request is made.
        PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
        return PrivacyCache.putCache("getConnectionInfo", wifiManager.getConnectionInfo());
    }

    /**
     * 缓存硬件地址；未同意隐私协议或请求未到期时返回空数组。
     */
    @Proxy("getHardwareAddress")
    @TargetClass(value = "java.net.NetworkInterface", scope = Scope.SELF)
    static byte[] cachedHardwareAddress(NetworkInterface networkInterface) throws SocketException {
        // Cached per interface name, so each interface keeps its own address, while the consent
        // and throttle keys are shared by all interfaces.
        String cacheKey = "getHardwareAddress:" + networkInterface.getName();
        byte[] cached = (byte[]) PrivacyCache.getCache(cacheKey);
        if (cached != null) {
            return cached;
        }
        if (PrivacyCache.isNotAgreePrivacy("getHardwareAddress")) {
            return new byte[0];
        }
        if (!PrivacyCache.isRequestExpired("getHardwareAddress")) {
            return new byte[0];
        }
        // markRequestSent runs before the real call, so it has already happened even when
        // getHardwareAddress throws SocketException.
        PrivacyCache.markRequestSent("getHardwareAddress");
        return PrivacyCache.putCache(cacheKey, networkInterface.getHardwareAddress());
    }


    /**
     * 缓存 MAC 地址；未同意隐私协议或请求未到期时返回空字符串。
     */
    @Proxy("getMacAddress")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    static String cachedMacAddress(WifiInfo wifiInfo) {
        String cached = (String) PrivacyCache.getCache("getMacAddress");
        if (cached != null) {
            return cached;
        }
        if (PrivacyCache.isNotAgreePrivacy("getMacAddress")) {
            return "";
        }
        if (!PrivacyCache.isRequestExpired("getMacAddress")) {
            return "";
        }
        PrivacyCache.markRequestSent("getMacAddress");
        return PrivacyCache.putCache("getMacAddress", wifiInfo.getMacAddress());
    }
}
