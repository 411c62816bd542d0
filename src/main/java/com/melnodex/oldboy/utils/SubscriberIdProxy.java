/*
 * A Lancet @Proxy replaces calls to TelephonyManager.getSubscriberId with a gated version. A
 * cached value is returned first. Without privacy agreement, or while
 * PrivacyCache.isRequestExpired is false, it returns an empty string. Otherwise it marks the
 * request as sent, calls the real method and stores the result through PrivacyCache.putCache.
 */
package com.melnodex.oldboy.utils;

import android.telephony.TelephonyManager;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class SubscriberIdProxy {

    private SubscriberIdProxy() {

    }

    @Proxy("getSubscriberId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    static String getSafeSubscriberId(TelephonyManager telephonyManager) {
        String subscriberId = (String) PrivacyCache.getCache("getSubscriberId");
        if (subscriberId != null) {
            return subscriberId;
        }

        if (PrivacyCache.isNotAgreePrivacy("getSubscriberId")) {
            return "";
        }

        if (!PrivacyCache.isRequestExpired("getSubscriberId")) {
            return "";
        }

        PrivacyCache.markRequestSent("getSubscriberId");
        return PrivacyCache.putCache("getSubscriberId",
                telephonyManager.getSubscriberId());
    }
}
