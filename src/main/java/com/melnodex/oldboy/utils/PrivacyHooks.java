/*
 * Intercepts reads of device identifiers, network details, location, sensors and installed-app
 * lists, each hook replacing the platform method named in its @Proxy and @TargetClass annotations.
 * Most hooks follow one sequence: return the cached value if present; return an empty result while
 * privacy is not agreed; return it again if the real call ran less than 80 seconds ago; otherwise
 * record the time, run the real method through Origin.call() and cache the result. While caching
 * is enabled, a non-null result is reused for the rest of the process. A null result instead
 * leaves later calls inside the throttle window. Installed-app queries and location updates never
 * reach the platform.
 */
package com.melnodex.oldboy.utils;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationListener;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.support.annotation.NonNull;
import android.telephony.CellInfo;

import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

import static com.melnodex.oldboy.utils.PrivacyCache.getCache;
import static com.melnodex.oldboy.utils.PrivacyCache.getListCache;
import static com.melnodex.oldboy.utils.PrivacyCache.isNotAgreePrivacy;
import static com.melnodex.oldboy.utils.PrivacyCache.isRequestExpired;
import static com.melnodex.oldboy.utils.PrivacyCache.logRequest;
import static com.melnodex.oldboy.utils.PrivacyCache.markRequestSent;
import static com.melnodex.oldboy.utils.PrivacyCache.putCache;

public class PrivacyHooks {

    @Proxy(value = "getString")
    @TargetClass(value = "android.provider.Settings$System", scope = Scope.SELF)
    public static String getSystemAndroidId(ContentResolver cr, String name) {
        // Only the android_id setting is intercepted, compared ignoring case. Any other name goes
        // straight to the real getString.
        if ("android_id".equalsIgnoreCase(name)) {
            String key = "ANDROID_ID";
            // Uses its own key, so a value read through Settings.System never answers
            // Settings.Secure, and the reverse.
            String cache = getCache(key);
            if (cache != null) {
                return cache;
            }
            if (isNotAgreePrivacy(key)) {
                // Before agreement, callers get an empty string rather than null.
                return "";
            }
            // Within 80 seconds of an earlier real read whose result was null, the caller also
            // gets an empty string instead of a retry.
            if (!isRequestExpired(key)) {
                return "";
            }
            markRequestSent(key);
            // The time is marked before the real call, so a call that throws still starts the
            // 80-second window.
            return putCache(key, (String) Origin.call());
        }
        return (String) Origin.call();
    }

    @Proxy(value = "getString")
    @TargetClass(value = "android.provider.Settings$Secure", scope = Scope.SELF)
    public static String getSecureAndroidId(ContentResolver cr, String name) {
        if ("android_id".equalsIgnoreCase(name)) {
            // Follows the same steps as the System variant, but keeps its cache entry and throttle
            // under a separate key.
            String key = "ANDROID_ID2";
            String cache = getCache(key);
            if (cache != null) {
                return cache;
            }
            if (isNotAgreePrivacy(key)) {
                return "";
            }
            if (!isRequestExpired(key)) {
                return "";
            }
            markRequestSent(key);
            return putCache(key, (String) Origin.call());
        }
        return (String) Origin.call();
    }

    @Proxy(value = "getAllCellInfo")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public List<CellInfo> getAllCellInfo() {
        // Before agreement, or inside the throttle window, the caller gets the immutable shared
        // empty list, so callers must not add to it.
        Object cache = getListCache("getAllCellInfo");
        if (cache != null) {
            return (List<CellInfo>) cache;
        }
        if (isNotAgreePrivacy("getAllCellInfo")) {
            return Collections.emptyList();
        }
        if (!isRequestExpired("getAllCellInfo")) {
            return Collections.emptyList();
        }
        markRequestSent("getAllCellInfo");
        return putCache("getAllCellInfo", (List<CellInfo>) Origin.call());
    }

    @Proxy(value = "getBSSID")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    public String getBssid() {
        // The key matches the platform method name, so a single entry serves every WifiInfo
        // object.
        Object cache = getCache("getBSSID");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getBSSID")) {
            return "";
        }
        if (!isRequestExpired("getBSSID")) {
            return "";
        }
        markRequestSent("getBSSID");
        return putCache("getBSSID", (String) Origin.call());
    }

    @Proxy(value = "getConfiguredNetworks")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    public List<WifiConfiguration> getConfiguredNetworks() {
        // Uses the single-value lookup, while the other list hooks use getListCache. Both read the
        // same map.
        Object cache = getCache("getConfiguredNetworks");
        if (cache != null) {
            return (List<WifiConfiguration>) cache;
        }
        if (isNotAgreePrivacy("getConfiguredNetworks")) {
            return Collections.emptyList();
        }
        if (!isRequestExpired("getConfiguredNetworks")) {
            return Collections.emptyList();
        }
        markRequestSent("getConfiguredNetworks");
        return putCache("getConfiguredNetworks", (List<WifiConfiguration>) Origin.call());
    }

    @Proxy(value = "getConnectionInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    public WifiInfo getConnectionInfo() {
        Object cache = getCache("getConnectionInfo");
        // Unlike the other hooks, the cached WifiInfo is reused only for 80 seconds after the last
        // real call, tracked by sGetConnectionInfoTime, and there is no throttle. For example,
        // after a real call at 0 s, a call at 79 s returns the cache and a call at 80 s calls
        // through again.
        if (cache != null && System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime < 80000) {
            return (WifiInfo) cache;
        }
        if (isNotAgreePrivacy("getConnectionInfo")) {
            // Before agreement the caller receives null, so users of this result must handle a
            // missing WifiInfo.
            return null;
        }
        PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
        return putCache("getConnectionInfo", (WifiInfo) Origin.call());
    }

    @Proxy(value = "getDeviceId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getDeviceId() {
        // The no-argument overload uses its own key, separate from the slot-indexed one below.
        Object cache = getCache("getDeviceId");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getDeviceId")) {
            return "";
        }
        if (!isRequestExpired("getDeviceId")) {
            return "";
        }
        markRequestSent("getDeviceId");
        return putCache("getDeviceId", (String) Origin.call());
    }

    @Proxy(value = "getDeviceId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getDeviceIdBySlot(int slotIndex) {
        // One key serves every slot index, so the result from the first slot that succeeds is
        // returned for all slots.
        Object cache = getCache("getDeviceId2");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getDeviceId2")) {
            return "";
        }
        if (!isRequestExpired("getDeviceId2")) {
            return "";
        }
        markRequestSent("getDeviceId2");
        return putCache("getDeviceId2", (String) Origin.call());
    }

    @Proxy(value = "getDhcpInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    public DhcpInfo getDhcpInfo() {
        // Both blocked paths return null rather than an empty DhcpInfo.
        Object cache = getCache("getDhcpInfo");
        if (cache != null) {
            return (DhcpInfo) cache;
        }
        if (isNotAgreePrivacy("getDhcpInfo")) {
            return null;
        }
        if (!isRequestExpired("getDhcpInfo")) {
            return null;
        }
        markRequestSent("getDhcpInfo");
        return putCache("getDhcpInfo", (DhcpInfo) Origin.call());
    }

    @Proxy(value = "getHardwareAddress")
    @TargetClass(value = "java.net.NetworkInterface", scope = Scope.SELF)
    public byte[] getHardwareAddress() throws SocketException {
        // One key covers every NetworkInterface instance, so the first interface's address is
        // returned for all of them. The cached array itself is returned, so a caller that changes
        // it changes what later callers see.
        Object cache = getCache("getHardwareAddress");
        if (cache != null) {
            return (byte[]) cache;
        }
        if (isNotAgreePrivacy("getHardwareAddress")) {
            // Blocked calls get a new zero-length array.
            return new byte[0];
        }
        if (!isRequestExpired("getHardwareAddress")) {
            return new byte[0];
        }
        markRequestSent("getHardwareAddress");
        return putCache("getHardwareAddress", (byte[]) Origin.call());
    }

    @Proxy(value = "getImei")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getImei() {
        // Same sequence as getDeviceId, with an empty string returned while the call is blocked.
        Object cache = getCache("getImei");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getImei")) {
            return "";
        }
        if (!isRequestExpired("getImei")) {
            return "";
        }
        markRequestSent("getImei");
        return putCache("getImei", (String) Origin.call());
    }

    @Proxy(value = "getImei")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getImeiBySlot(int slotIndex) {
        // As with the other slot overloads, one key serves every slot index.
        Object cache = getCache("getImei2");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getImei2")) {
            return "";
        }
        if (!isRequestExpired("getImei2")) {
            return "";
        }
        markRequestSent("getImei2");
        return putCache("getImei2", (String) Origin.call());
    }

    @Proxy(value = "getInstalledApplications")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        // Never calls the platform: every caller sees no installed applications, whatever the
        // flags or the privacy state.
        logRequest("getInstalledApplications");
        return Collections.emptyList();
    }

    @Proxy(value = "getInstalledApplicationsAsUser")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        // Logged and answered with an empty list for any user id.
        logRequest("getInstalledApplicationsAsUser");
        return Collections.emptyList();
    }

    @Proxy(value = "getInstalledPackages")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    public List<PackageInfo> getInstalledPackages(int flags) {
        // Package queries are blocked in the same way as application queries.
        logRequest("getInstalledPackages");
        return Collections.emptyList();
    }

    @Proxy(value = "getInstalledPackagesAsUser")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    public List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        // Always empty, regardless of flags or user.
        logRequest("getInstalledPackagesAsUser");
        return Collections.emptyList();
    }

    @Proxy(value = "getLastKnownLocation")
    @TargetClass(value = "android.location.LocationManager", scope = Scope.SELF)
    public Location getLastKnownLocation(final String provider) {
        // One cache entry serves every provider argument, so the first provider's location is
        // returned for later requests that name other providers.
        Object cache = getCache("getLastKnownLocation");
        if (cache != null) {
            return (Location) cache;
        }
        if (isNotAgreePrivacy("getLastKnownLocation")) {
            return null;
        }
        if (!isRequestExpired("getLastKnownLocation")) {
            return null;
        }
        markRequestSent("getLastKnownLocation");
        return putCache("getLastKnownLocation", (Location) Origin.call());
    }

    @Proxy(value = "getMacAddress")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    public String getMacAddress() {
        // The MAC string is cached once per process under a key shared by all WifiInfo objects.
        Object cache = getCache("getMacAddress");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getMacAddress")) {
            return "";
        }
        if (!isRequestExpired("getMacAddress")) {
            return "";
        }
        markRequestSent("getMacAddress");
        return putCache("getMacAddress", (String) Origin.call());
    }

    @Proxy(value = "getSSID")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    public String getSsid() {
        // The SSID is cached like the BSSID, so a later network change is not reflected while a
        // cached value exists.
        Object cache = getCache("getSSID");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getSSID")) {
            return "";
        }
        if (!isRequestExpired("getSSID")) {
            return "";
        }
        markRequestSent("getSSID");
        return putCache("getSSID", (String) Origin.call());
    }

    @Proxy(value = "getScanResults")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    public List<ScanResult> getScanResults() {
        // Scan results are cached once, so later scans are not seen while the cache holds a list.
        Object cache = getListCache("getScanResults");
        if (cache != null) {
            return (List<ScanResult>) cache;
        }
        if (isNotAgreePrivacy("getScanResults")) {
            return Collections.emptyList();
        }
        if (!isRequestExpired("getScanResults")) {
            return Collections.emptyList();
        }
        markRequestSent("getScanResults");
        return putCache("getScanResults", (List<ScanResult>) Origin.call());
    }

    /**
     * The sensor list is cached under a separate key for each type, so each type gets its own
     * list.
     */
    @Proxy(value = "getSensorList")
    @TargetClass(value = "android.hardware.SensorManager", scope = Scope.SELF)
    public List<Sensor> getSensorList(int type) {
        // The throttle is per type as well: for example, type 1 uses key getSensorList1, and
        // marking it does not block a query for type 2.
        String key = "getSensorList" + type;
        Object cache = getListCache(key);
        if (cache != null) {
            return (List<Sensor>) cache;
        }
        if (isNotAgreePrivacy(key)) {
            return Collections.emptyList();
        }
        if (!isRequestExpired(key)) {
            return Collections.emptyList();
        }
        markRequestSent(key);
        return putCache(key, (List<Sensor>) Origin.call());
    }

    @Proxy(value = "getSimSerialNumber")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getSimSerialNumber() {
        // Empty string while blocked, and a cached serial number afterwards.
        Object cache = getCache("getSimSerialNumber");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getSimSerialNumber")) {
            return "";
        }
        if (!isRequestExpired("getSimSerialNumber")) {
            return "";
        }
        markRequestSent("getSimSerialNumber");
        return putCache("getSimSerialNumber", (String) Origin.call());
    }

    @Proxy(value = "getSubscriberId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getSubscriberId() {
        // The no-argument overload keeps its own key, separate from the slot-indexed
        // getSubscriberId2.
        Object cache = getCache("getSubscriberId");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getSubscriberId")) {
            return "";
        }
        if (!isRequestExpired("getSubscriberId")) {
            return "";
        }
        markRequestSent("getSubscriberId");
        return putCache("getSubscriberId", (String) Origin.call());
    }

    @Proxy(value = "getSubscriberId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    public String getSubscriberIdBySlot(int slotIndex) {
        // One key serves all slot indices, as with the other slot overloads.
        Object cache = getCache("getSubscriberId2");
        if (cache != null) {
            return (String) cache;
        }
        if (isNotAgreePrivacy("getSubscriberId2")) {
            return "";
        }
        if (!isRequestExpired("getSubscriberId2")) {
            return "";
        }
        markRequestSent("getSubscriberId2");
        return putCache("getSubscriberId2", (String) Origin.call());
    }

    @Proxy(value = "requestLocationUpdates")
    @TargetClass(value = "android.location.LocationManager", scope = Scope.SELF)
    public void requestLocationUpdates(@NonNull String provider, long minTimeMs,
                                       float minDistanceM, @NonNull LocationListener listener) {
        // The request is only logged: the listener is never registered and receives no location
        // updates.
        logRequest("requestLocationUpdates");
    }

}
