/*
 * Keeps process-wide mutable state in public static fields that any class can read and write: the
 * pending push action and payload, the main Activity, ad timing and click markers, live-room ids,
 * wish-list and VIP-speed switches, and the cellular play and download permissions. The class has
 * no methods and no synchronization, so each value is whatever the last writer stored. Every field
 * except eggArea starts from a fixed default when the class loads.
 */
package com.melnodex.oldboy.data.global;

import android.app.Activity;

import com.melnodex.oldboy.data.mgr.DataManager;

import org.json.JSONObject;

public class AppState {
	
	public static String PushAction = "";
	
	public static JSONObject PushJson;
	
	public static long TRY_VIP_SPEED_TIME;

    public static Activity MainActivity;

	public static boolean LAUNCH_INTERSTITIAL_CLOSE = false;
	/**
	 * Evaluated once when AppState is first loaded, so later changes behind
	 * DataManager.getAreaEgg() are not seen unless this field is reassigned.
	 */
	public static String eggArea = DataManager.getAreaEgg();
    // 是否可播放移动网络提示
    public static boolean PLAY_MOBILE_TIP;

	/**
	 * 上次显示tab插屏广告的时间
	 */
	public static long lastShowTabInterstitialAdTime = 0l;

	public static long lastShowInterstitialAdTime = 0l;

	public static boolean DOWNLOAD_MOBILE_TIP;

	/**
	 * 点击插屏广告的时间
	 */
	public static long clickInterstitialAdTime = -1;

	/**
	 * 视频是否加载完毕
	 */
	public static boolean isVideoPlayLoad = false;

	/**
	 * 点击插屏广告的广告位
	 */
	public static String clickInterstitialAdType = "";

    /**
     * Both ids start at -1 rather than 0, so a check for an unset id has to compare against -1.
     */
    public static int enterStreamerSuid = -1;
    public static int mCurrentLiveId = -1;
    public static int showLoginDialogCount = 0;

    public static int SUB_FILE_COUNT = 0;

	/**
	 * 心愿单是否开放
	 */
	public static int IS_OPEN_WISH_LIST = 0;

	/**
	 * 是否正在显示插屏广告
	 */
	public static boolean isShowingInterAd = false;

    //首次点亮心愿单
    public static final int FST_LIGHT_GIFT_ID = 10019;
    //首次代表回复礼物
    public static final int ENTER_FST_GIFT_ID = 10020;
    public static final int SEND_REDPOCKET_GIFT_ID = 10021;

	/**
	 * VIP极速体验
	 */
	public static final int TRY_VIP_SPEED_DURATION = 60;

	/**
	 * VIP极速体验是否开启中
	 */
	public static  boolean VIP_SPEED = false;

    /**
     * 移动网络设置管理
     */
	public static class CellularPolicy {
        //是否是允许在3G移动网络下播放，否则为wifi下播放
        public static boolean mIsCan3GPlay;
        //是否是允许在3G移动网络下下载，否则为wifi下下载
        public static boolean mIsCan3GDload = false;
    }

	public static boolean PLAY_NOT_WIFI = false;
}
