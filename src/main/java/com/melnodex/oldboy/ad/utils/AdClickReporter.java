/*
 * Reports interstitial ad clicks, and the app's later moves to the background and back, to both
 * the analytics manager and the server as async JSON posts. reportAdClick maps a known ad unit to
 * a type key and stores that key with the click time in shared AppState. The background and
 * foreground reports read the stored type as their map key, so they rely on an earlier click
 * having set it.
 */
package com.melnodex.oldboy.ad.utils;

import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import java.util.HashMap;

public class AdClickReporter {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AdClickReporter instance;

    private AdClickReporter() {
    }

    public static AdClickReporter getInstance() {
        if (instance == null) {
            instance = new AdClickReporter();
        }
        return instance;
    }

    public void postStatistics(RequestUrl requestUrl, HashMap params) {
        // Any exception from building or sending the request is printed rather than thrown, so a
        // failed statistics post does not interrupt the caller.
        try {
            DuoHttpRequestFactory.newJsonRequest().asyncJsonPost(requestUrl, params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportAdClick(AdUnitName name) {
        // Any unit other than the three interstitial kinds leaves this empty, and the method
        // returns without recording or sending anything.
        String adType = "";
        if (name == AdUnitName.LAUNCH_INTERSTITIAL_AD) {
            adType = "launch_interstitial";
        } else if (name == AdUnitName.TAB_INTERSTITIAL_AD) {
            adType = "tab_interstitial";
        } else if (name == AdUnitName.FOREGROUND_INTERSTITIAL_AD) {
            adType = "foreground_intersitial";
        }
        if (StringUtils.isEmpty(adType)) {
            return;
        }
        // Stored so the later background and foreground reports can key their events by the same
        // ad type.
        AppState.clickInterstitialAdTime = System.currentTimeMillis();
        AppState.clickInterstitialAdType = adType;
        HashMap<String, String> map = new HashMap<>();
        // The ad type is the key and the action is the value, e.g. {tab_interstitial=click}.
        map.put(adType, "click");
        AnalyticsManager.Ins_Analytics.sendEvent("interstitial_ad_click_event", map);
        postStatistics(NetworkApi.logInterstitialAd(), map);
    }

    /**
     * 进入后台
     */
    public void reportEnterBackground() {
        HashMap<String, String> map = new HashMap<>();
        map.put(AppState.clickInterstitialAdType, "\u8fdb\u5165\u540e\u53f0");
        AnalyticsManager.Ins_Analytics.sendEvent("interstitial_ad_click_event", map);
        postStatistics(NetworkApi.logInterstitialAd(), map);
    }

    /**
     * 回到前台
     */
    public void reportReturnToForeground(long backTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put(AppState.clickInterstitialAdType, "\u56de\u5230\u524d\u53f0");
        AnalyticsManager.Ins_Analytics.sendEvent("interstitial_ad_click_event", map);
        postStatistics(NetworkApi.logInterstitialAd(), map);
        HashMap<String, String> backTimeMap = new HashMap<>();
        // Sent in whole seconds by integer division, so 65432 ms becomes "65".
        backTimeMap.put(AppState.clickInterstitialAdType, backTime / 1000 + "");
        AnalyticsManager.Ins_Analytics.sendEvent("interstitial_ad_click_back_time", backTimeMap);
        postStatistics(NetworkApi.logBackTime(), backTimeMap);
    }

}
