/*
 * Sends ad analytics events through AnalyticsManager.Ins_Analytics, choosing a fixed event name
 * for each AdUnitName. Each send method builds a one-entry HashMap of attributes from its
 * arguments, then switches on the unit to pick the event name. For LONG_VIDEO_START_AD,
 * VIDEO_INSERT_AD and PORTRAIT_VIDEO_START_AD, the fail and log methods also branch on a source
 * string. A unit with no case, or a source with no branch, sends nothing. The three report methods
 * at the end only forward to the send methods, and no state is kept between calls.
 */
package com.melnodex.oldboy.utils;

import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import com.melnodex.common.util.StringUtils;

import java.util.HashMap;

public class AdAnalyticsUtils {

    /**
     * Records an ad failure. The map uses errorCode as the attribute key and errorMsg as its
     * value, so errorCode "timeout" with message "no response" sends {"timeout": "no response"}.
     * The event name depends on the unit and, for three units, on source. Calling it for
     * PORTRAIT_VIDEO_LIST_AD sends nothing, because that unit has no case here.
     */
    public static void sendAdFailLog(String errorMsg, AdUnitName adUnitName, String errorCode, String source){
        HashMap<String, String> map = new HashMap<>();
        // A HashMap accepts a null key, so a null errorCode still produces a one-entry map rather
        // than an exception at this point.
        map.put(errorCode, errorMsg);
        // Switching on a null enum throws NullPointerException, so a null adUnitName fails before
        // any event is sent.
        switch (adUnitName){
            case STREAM_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("stream_ad_fail_log_event", map);
                break;
            case BANNER_STREAM_LEFT:
                AnalyticsManager.Ins_Analytics.sendEvent("banner_stream_left_ad_fail_log_eventv2", map);
                break;
            case BANNER_STREAM_RIGHT:
                AnalyticsManager.Ins_Analytics.sendEvent("banner_stream_right_ad_fail_log_eventv2", map);
                break;
            case POST_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("post_video_start_ad_fail_log_event", map);
                break;
            // Both splash units fall through to one event, so cold and hot splash failures cannot
            // be told apart in this event.
            case SPLASH_AD:
            case HOT_SPLASH_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("splash_ad_fail_log_event", map);
                break;
            case LONG_VIDEO_START_AD:
                // Each comparison puts the literal first, so a null or unknown source matches no
                // branch and this unit sends no event instead of throwing.
                if ("stream_pic".equals(source)) {
                    // This event name is also sent by the VIDEO_INSERT_AD "stream_pic" branch
                    // below, so failures from both units are counted in one event.
                    AnalyticsManager.Ins_Analytics.sendEvent("short_video_start_ad_fail_log_event", map);
                } else if ("loop_stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_loop_stream_pic_ad_fail_log", map);
                } else if ("full_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_full_video_ad_fail_log_event", map);
                } else if ("reward_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_reward_video_ad_fail_log_event", map);
                }else if ("drawer_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_drawer_video_ad_fail_log_event", map);
                } else if ("stream_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_stream_video_ad_fail_log_event", map);
                }else if ("tiepian_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_tiepian_video_ad_fail_log_event", map);
                }
                break;
            // Handles six sources; "tiepian_video" has no branch for this unit, so it sends
            // nothing.
            case VIDEO_INSERT_AD:
                if ("stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("short_video_start_ad_fail_log_event", map);
                }else if ("loop_stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_loop_stream_pic_ad_fail_log", map);
                }else if ("full_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_full_video_ad_fail_log_event", map);
                }else if ("reward_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_reward_video_ad_fail_log_event", map);
                }else if ("drawer_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_drawer_video_ad_fail_log_event", map);
                }else if ("stream_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_stream_video_ad_fail_log_event", map);
                }
                break;
            // Handles only four sources: "full_video", "reward_video" and "drawer_video" send
            // nothing for this unit.
            case PORTRAIT_VIDEO_START_AD:
                if ("stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("p_video_stream_pic_ad_fail", map);
                }else if ("loop_stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("p_video_loop_stream_pic_ad_fail", map);
                }else if ("stream_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("p_video_stream_video_ad_fail", map);
                }
                else if ("tiepian_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_tiepian_ad_fail_log", map);
                }
                break;
            // The remaining units do not look at source, so any value, including null, sends the
            // same event.
            case PORTRAIT_VIDEO_BANNER_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_banner_ad_fail_log", map);
                break;
            case LAUNCH_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("launch_interstitial_ad_fail_log2", map);
                break;
            case FOREGROUND_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("foreground_interstitial_ad_fail_log2", map);
                break;
            case TAB_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("tab_interstitial_ad_fail_log2", map);
                break;
        }
    }

    /**
     * Records a general ad operation. It builds its map the same way as sendAdFailLog, but optType
     * is the key and optMsg the value. Note that optMsg comes first in the argument list, so
     * swapping the two strings swaps key and value without any error. The event names differ from
     * the failure ones.
     */
    public static void sendAdLog(String optMsg, AdUnitName adUnitName, String optType, String source) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(optType, optMsg);
        switch (adUnitName){
            case STREAM_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("stream_ad_log_event_v2", map);
                break;
            case BANNER_STREAM_LEFT:
                AnalyticsManager.Ins_Analytics.sendEvent("banner_stream_left_ad_log_eventv2", map);
                break;
            case BANNER_STREAM_RIGHT:
                AnalyticsManager.Ins_Analytics.sendEvent("banner_stream_right_ad_log_eventv2", map);
                break;
            case POST_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("post_video_start_ad_log_event", map);
                break;
            // As in the failure log, cold and hot splash share one event name.
            case SPLASH_AD:
            case HOT_SPLASH_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("splash_ad_log_event_v2", map);
                break;
            // Seven sources have their own event here; any other source, including null, sends
            // nothing.
            case LONG_VIDEO_START_AD:
                if ("stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_stream_pic_ad_log_event", map);
                } else if ("loop_stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_loop_stream_pic_ad_log", map);
                } else if ("full_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_full_video_ad_log_event", map);
                } else if ("reward_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_reward_video_ad_log_event", map);
                }else if ("drawer_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_drawer_video_ad_log_event", map);
                } else if ("stream_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_stream_video_ad_log_event", map);
                }else if ("tiepian_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("long_video_tiepian_video_ad_log_event", map);
                }
                break;
            // This unit covers the same four sources as in the failure log, and its event names
            // use the "portrait_video" prefix rather than "p_video".
            case PORTRAIT_VIDEO_START_AD:
                if ("stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_stream_pic_ad_log_event", map);
                }else if ("loop_stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_loop_stream_pic_ad_log_event", map);
                }else if ("stream_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_stream_video_ad_log_event", map);
                }else if ("tiepian_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_tiepian_ad_log", map);
                }
                break;
            // This unit has the same six sources as its failure branch; "tiepian_video" again
            // sends nothing.
            case VIDEO_INSERT_AD:
                if ("stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_stream_pic_ad_log_event", map);
                }else if ("loop_stream_pic".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_loop_stream_pic_ad_log", map);
                }else if ("full_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_full_video_ad_log_event", map);
                }else if ("reward_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_reward_video_ad_log_event", map);
                }else if ("drawer_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_drawer_video_ad_log_event", map);
                }else if ("stream_video".equals(source)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("insert_video_stream_video_ad_log_event", map);
                }
                break;
            case PORTRAIT_VIDEO_BANNER_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_banner_ad_log", map);
                break;
            case LAUNCH_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("launch_interstitial_ad_log2", map);
                break;
            case FOREGROUND_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("foreground_interstitial_ad_log2", map);
                break;
            case TAB_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("tab_interstitial_ad_log2", map);
                break;
        }

    }

    /**
     * Records an ad request. The argument order here is unit, then key, then value, unlike
     * sendAdLog. There is no source, so each unit maps to exactly one event. SPLASH_AD and
     * HOT_SPLASH_AD have no case and send nothing, while PORTRAIT_VIDEO_LIST_AD, which the two
     * methods above skip, is covered here.
     */
    public static void sendAdRequestLog(AdUnitName adUnitName, String optType, String optMsg){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(optType, optMsg);
        switch (adUnitName){
            case STREAM_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("list_stream_ad_request_log", map);
                break;
            case BANNER_STREAM_LEFT:
                AnalyticsManager.Ins_Analytics.sendEvent("banner_stream_left_request_log", map);
                break;
            case BANNER_STREAM_RIGHT:
                AnalyticsManager.Ins_Analytics.sendEvent("banner_stream_right_request_log", map);
                break;
            case POST_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("post_video_start_ad_request_log", map);
                break;
            case LONG_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("long_video_start_ad_request_log", map);
                break;
            case PORTRAIT_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_start_request_log", map);
                break;
            case VIDEO_INSERT_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("video_insert_request_log", map);
                break;
            case PORTRAIT_VIDEO_BANNER_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_banner_stream_request_log", map);
                break;
            case LAUNCH_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("launch_interstitial_request_ad_log", map);
                break;
            case FOREGROUND_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("foreground_interstitial_request_ad_log", map);
                break;
            case TAB_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("tab_interstitial_request_ad_log", map);
                break;
            case PORTRAIT_VIDEO_LIST_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_list_request_log", map);
                break;
        }
    }

    /**
     * Records an ad being shown. The attribute value is always source, and the key records which
     * sdk served the ad.
     */
    public static void sendAdShowLog(AdUnitName adUnitName, String source, String sdk){
        HashMap<String, String> map = new HashMap<String, String>();
        // An empty sdk gives the plain key "show"; otherwise the sdk name is appended. For
        // example, sdk "x" and source "feed" produce {"show_x": "feed"}.
        if (StringUtils.isEmpty(sdk)){
            map.put("show", source);
        }else {
            map.put("show_"+sdk, source);
        }

        // The splash units have no case here, so their shows are never recorded by this method.
        switch (adUnitName){
            case STREAM_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("list_stream_ad_show_log", map);
                break;
            case BANNER_STREAM_LEFT:
                AnalyticsManager.Ins_Analytics.sendEvent("banner_stream_left_show_logv2", map);
                break;
            case BANNER_STREAM_RIGHT:
                AnalyticsManager.Ins_Analytics.sendEvent("banner_stream_right_show_logv2", map);
                break;
            case POST_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("post_video_start_ad_show_log", map);
                break;
            case LONG_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("long_video_start_ad_show_logv2", map);
                break;
            case PORTRAIT_VIDEO_LIST_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_list_ad_show_log", map);
                break;
            case PORTRAIT_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_start_ad_show_logv2", map);
                break;
            case VIDEO_INSERT_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("video_insert_ad_show_logv4", map);
                break;
            case PORTRAIT_VIDEO_BANNER_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_banner_stream_show_logv2", map);
                break;
            case LAUNCH_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("launch_interstitial_ad_show_log", map);
                break;
            case FOREGROUND_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("foreground_interstitial_ad_show_log", map);
                break;
            case TAB_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("tab_interstitial_ad_show_log", map);
                break;
        }
    }

    /**
     * Records that an ad could not be shown, attaching only the current network type. No error
     * code or message is recorded.
     */
    public static void sendAdShowFailNetLog(AdUnitName adUnitName){
        HashMap<String, String> map = new HashMap<String, String>();
        // The network type is read when this method is called, so it reflects the connection at
        // report time, not at request time. App.getContext() must already be available.
        map.put("net_state", NetworkUtils.getNetworkType(App.getContext()));
        // Event names here are upper case, and the two splash units again send nothing.
        switch (adUnitName){
            case STREAM_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("LIST_STREAM_AD_SHOW_FAIL_NETTYPE", map);
                break;
            case BANNER_STREAM_LEFT:
                AnalyticsManager.Ins_Analytics.sendEvent("BANNER_STREAM_LEFT_SHOW_FAIL_NETTYPE", map);
                break;
            case BANNER_STREAM_RIGHT:
                AnalyticsManager.Ins_Analytics.sendEvent("BANNER_STREAM_RIGHT_SHOW_FAIL_NETTYPE", map);
                break;
            case POST_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("POST_VIDEO_START_AD_FAIL_NETTYPE", map);
                break;
            case LONG_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("LONG_VIDEO_START_AD_SHOW_FAIL_NETTYPE", map);
                break;
            case PORTRAIT_VIDEO_LIST_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("PORTRAIT_VIDEO_LIST_AD_SHOW_FAIL_NETTYPE", map);
                break;
            case PORTRAIT_VIDEO_START_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("PORTRAIT_VIDEO_START_AD_SHOW_FAIL_NETTYPE", map);
                break;
            case VIDEO_INSERT_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("VIDEO_INSERT_AD_SHOW_FAIL_NETTYPE", map);
                break;
            case PORTRAIT_VIDEO_BANNER_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("PORTRAIT_BANNER_STREAM_SHOW_FAIL_NETTYPE", map);
                break;
            case LAUNCH_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("LAUNCH_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE", map);
                break;
            case FOREGROUND_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("FOREGROUND_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE", map);
                break;
            case TAB_INTERSTITIAL_AD:
                AnalyticsManager.Ins_Analytics.sendEvent("TAB_INTERSTITIAL_AD_SHOW_FAIL_NETTYPE", map);
                break;
        }
    }

    // The ad units call the logs above under these names.
    public static void reportShow(AdUnitName adUnitName, String source, String sdk) {
        // Forwards unchanged, with the same argument order as sendAdShowLog.
        sendAdShowLog(adUnitName, source, sdk);
    }

    /**
     * Despite the name, this records only the network type through sendAdShowFailNetLog; nothing
     * says why no ad was available.
     */
    public static void reportNoAd(AdUnitName adUnitName) {
        sendAdShowFailNetLog(adUnitName);
    }

    /**
     * Keeps sendAdFailLog's argument order, with errorMsg first and errorCode third.
     */
    public static void reportFailure(String errorMsg, AdUnitName adUnitName, String errorCode, String source) {
        sendAdFailLog(errorMsg, adUnitName, errorCode, source);
    }
}
