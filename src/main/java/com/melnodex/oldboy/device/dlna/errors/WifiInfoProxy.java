/*
 * Routes WifiManager.getConnectionInfo through PrivacyCache under the same key and timestamp as
 * NetworkProxy.getConnectionInfo. It returns a cached result that is under 80 seconds old, returns
 * null while privacy consent is missing, and otherwise returns a fresh query that is stored along
 * with its time.
 */
package com.melnodex.oldboy.device.dlna.errors;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melnodex.oldboy.utils.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class WifiInfoProxy {
    private WifiInfoProxy() {

    }

    @Proxy("getConnectionInfo") //插入的方法id
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF) //目标类名和所使用的扫描方式
    static WifiInfo getConnectionInfo(WifiManager manager) {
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
}
