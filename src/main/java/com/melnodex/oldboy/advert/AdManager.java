/*
 * A lazily created singleton with three parts. First, typed readers turn ServerConfig values into
 * strings, booleans, ints, floats and int pairs, with a default for each key. Second, two maps
 * create an ad unit for each AdUnitName on first use and keep it until onAppExit. Third, counters
 * that last only for this run decide when the tab interstitial may show. Callers ask for ads
 * through the methods in the ads section, which pick the unit and the ad type; the many getters
 * below each read one key.
 */
package com.melnodex.oldboy.advert;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.callback.StreamAdListener;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.RecommendBean;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.utils.ServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad and feature switches read from the server config (ServerConfig.getValue, one key for each
 * getter), and the ad units that serve each kind of ad: stream units (FeedAdUnitV3) for native
 * ads, and AdUnitManager for splash, banner and interstitial ads.
 */
public class AdManager {
    /**
     * Made on the first getInstance call; onAppExit empties its maps and counters but keeps the
     * instance.
     */
    private static AdManager instance;

    /**
     * Keyed by unit name only: a unit keeps the position id given on the first request for its
     * name, and later ids for that name are ignored.
     */
    private final Map<AdUnitName, FeedAdUnitV3> feedUnits = new HashMap<>();
    /**
     * Splash, banner and interstitial units, created by getShowUnit and kept until onAppExit.
     */
    private final Map<AdUnitName, AdUnitManager> showUnits = new HashMap<>();

    /**
     * Counts tab selections since the last tab interstitial; onTabInterstitialAdShown and
     * onAppExit set it back to 0.
     */
    private int tabClickCount = 0;
    private int tabInterstitialShowCount = 0;
    /**
     * Set by markAdClicked; onAppExit leaves it and launched unchanged.
     */
    private boolean adClicked = false;
    private boolean launched = false;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Any stored object is used through toString, so a number 3 reads as "3"; null or empty text
     * gives def.
     */
    private String getString(String key, String def) {
        Object value = ServerConfig.getInstance().getValue(key);
        return value == null || TextUtils.isEmpty(value.toString()) ? def : value.toString();
    }

    /**
     * Only "true" (in any case) or "1" mean true. A present value such as "yes", "on" or "0" gives
     * false, not def; def applies only when the key is missing or empty.
     */
    private boolean getBoolean(String key, boolean def) {
        String value = getString(key, null);
        return value == null ? def : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The value is trimmed before parsing, so " 12 " gives 12, while "1.5" or "12a" fall back to
     * def.
     */
    private int getInt(String key, int def) {
        String value = getString(key, null);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Same rule as getInt but with Float.parseFloat: "0.8" gives 0.8f, and "abc" gives def.
     */
    private float getFloat(String key, float def) {
        String value = getString(key, null);
        try {
            return value == null ? def : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Reads "a,b" from the config as two ints; missing or bad parts keep the defaults. */
    private int[] getIntPair(String key, int first, int second) {
        int[] pair = new int[]{first, second};
        String value = getString(key, null);
        if (value != null) {
            // Each part is parsed on its own. "4" gives {4, second}, "4,x" gives {4, second},
            // "x,7" gives {first, 7}, and parts past the second are ignored.
            String[] parts = value.split(",");
            for (int i = 0; i < parts.length && i < 2; i++) {
                try {
                    pair[i] = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return pair;
    }

    private static String unitKey(AdUnitName adUnitName) {
        // The enum constant's name in lower case: SPLASH_AD gives "splash_ad", so its keys look
        // like "splash_ad_source".
        return adUnitName.name().toLowerCase();
    }

    /**
     * Synchronized like the other users of the maps, so two threads asking for the same name at
     * once get the same unit.
     */
    private synchronized FeedAdUnitV3 getFeedUnit(AdUnitName adUnitName, String positionId) {
        FeedAdUnitV3 unit = feedUnits.get(adUnitName);
        if (unit == null) {
            unit = new FeedAdUnitV3(adUnitName, positionId);
            feedUnits.put(adUnitName, unit);
        }
        return unit;
    }

    private synchronized AdUnitManager getShowUnit(AdUnitName adUnitName) {
        AdUnitManager unit = showUnits.get(adUnitName);
        if (unit == null) {
            // Interstitial units take only their name. The two splash units share
            // splash_ad_source, and every other name reads its own "<unit>_source" key. The source
            // is read once, when the unit is made.
            switch (adUnitName) {
                case LAUNCH_INTERSTITIAL_AD:
                case TAB_INTERSTITIAL_AD:
                case FOREGROUND_INTERSTITIAL_AD:
                    unit = new AdUnitManager(adUnitName);
                    break;
                case SPLASH_AD:
                case HOT_SPLASH_AD:
                    unit = new AdUnitManager(getSplashAdSource(), adUnitName, AdStyle.BANNER);
                    break;
                default:
                    unit = new AdUnitManager(getString(unitKey(adUnitName) + "_source", ""), adUnitName, AdStyle.BANNER);
                    break;
            }
            showUnits.put(adUnitName, unit);
        }
        return unit;
    }

    // ---- ads ----

    /** The next ready stream ad of the unit, or null while it has none (its units keep loading). */
    public AdBean getAd(AdUnitName adUnitName) {
        // The stream picture type is the position id only for a unit created here; a unit made
        // earlier by another method keeps its own.
        FeedAdUnitV3 unit = getFeedUnit(adUnitName, AdTypes.STREAM_PIC_AD);
        AdBean ad = unit.getStreamAdInstance();
        // A miss asks the unit to load with no listener, so this call still returns null and a
        // later call may find the loaded ad.
        if (ad == null) {
            unit.onRequestStreamAd(null);
        }
        return ad;
    }

    /**
     * fetchAd and getNativeAd do the same lookup as getAd.
     */
    public AdBean fetchAd(AdUnitName adUnitName) {
        return getAd(adUnitName);
    }

    public AdBean getNativeAd(AdUnitName adUnitName) {
        return getAd(adUnitName);
    }

    /** The ad shown when the stream units have none: a stream ad of the backup unit, when enabled. */
    public AdBean getBackupAd() {
        // Off by default; backup_ad_on is a different key and is not checked here.
        if (!isBackupAdEnabled()) {
            return null;
        }
        return getAd(AdUnitName.STREAM_AD);
    }

    /**
     * getNormalAd and getVerticalVideoAd both read the portrait video start unit.
     */
    public AdBean getNormalAd() {
        return getAd(AdUnitName.PORTRAIT_VIDEO_START_AD);
    }

    public AdBean getVerticalVideoAd() {
        return getAd(AdUnitName.PORTRAIT_VIDEO_START_AD);
    }

    public AdBean getInsertAd(Activity activity, AdEventListener listener) {
        // insert_ad_source is read twice. The first read becomes the position id only if this call
        // creates the unit; the second is the ad type asked for every time.
        return getFeedUnit(AdUnitName.VIDEO_INSERT_AD, getInsertAdSource())
                .getStreamAdForType(getInsertAdSource(), activity, listener);
    }

    public AdBean loadInsertAd(Activity activity, AdEventListener listener) {
        return getInsertAd(activity, listener);
    }

    /** Asks the insert unit for an ad; the listener hears when one is ready or none came. */
    public void loadInsertAd(StreamAdListener listener) {
        // Uses the same unit as getInsertAd, so whichever of the two is called first fixes its
        // position id.
        getFeedUnit(AdUnitName.VIDEO_INSERT_AD, getInsertAdSource()).requestStreamAdWithListener(getInsertAdSource(), listener);
    }

    public AdBean getVideoAd(CommonBean bean, Activity activity, AdEventListener listener) {
        // Always the long-video start unit, asked for the TIEPIAN_VIDEO type.
        return getFeedUnit(AdUnitName.LONG_VIDEO_START_AD, AdTypes.TIEPIAN_VIDEO).getStreamAdForType(AdTypes.TIEPIAN_VIDEO, activity, listener);
    }

    public boolean isStreamPicReady() {
        // Only the left banner stream unit is checked; the right one may still be loading.
        return getFeedUnit(AdUnitName.BANNER_STREAM_LEFT, AdStyle.LOOP_STREAM_PIC).isStreamAdReady();
    }

    public void preloadBannerAds() {
        // Both stream sides load with the loop stream picture style, each in its own unit.
        getFeedUnit(AdUnitName.BANNER_STREAM_LEFT, AdStyle.LOOP_STREAM_PIC).requestStreamAd(AdStyle.LOOP_STREAM_PIC);
        getFeedUnit(AdUnitName.BANNER_STREAM_RIGHT, AdStyle.LOOP_STREAM_PIC).requestStreamAd(AdStyle.LOOP_STREAM_PIC);
    }

    public void loadPortraitBannerAd() {
        getFeedUnit(AdUnitName.PORTRAIT_VIDEO_BANNER_AD, AdStyle.LOOP_STREAM_PIC).requestStreamAd(AdStyle.LOOP_STREAM_PIC);
    }

    public void showSplashAd(Activity activity, ViewGroup container, AdEventListener listener, boolean enterMain) {
        // enterMain true uses the cold-start splash unit and false the hot-start one; both read
        // splash_ad_source when first made.
        getShowUnit(enterMain ? AdUnitName.SPLASH_AD : AdUnitName.HOT_SPLASH_AD).showSplashAd(activity, container, listener);
    }

    public void showBanner(Activity activity, ViewGroup container, int width, int height, AdEventListener listener) {
        // Always the left banner unit, so its source comes from "banner_stream_left_source". It is
        // a different unit from the stream unit of the same name held in feedUnits.
        getShowUnit(AdUnitName.BANNER_STREAM_LEFT).showBannerAd(activity, container, width, height, listener);
    }

    public void showPortraitBannerAd(Activity activity, ViewGroup container, int width, int height, AdEventListener listener) {
        getShowUnit(AdUnitName.PORTRAIT_VIDEO_BANNER_AD).showBannerAd(activity, container, width, height, listener);
    }

    public void showInterstitialAd(Activity activity, AdUnitName adUnitName, AdEventListener listener) {
        // Interstitial names get a plain AdUnitManager; any other name passed here falls to the
        // default branch and gets a banner-style unit.
        getShowUnit(adUnitName).requestAndShowInterstitial(activity, listener);
    }

    /** Refreshes the held units' ads. */
    public synchronized void refresh() {
        // Only units already made are refreshed; names never requested still have no unit.
        for (FeedAdUnitV3 unit : feedUnits.values()) {
            unit.refreshAds();
        }
    }

    public synchronized void resumeAds() {
        for (FeedAdUnitV3 unit : feedUnits.values()) {
            unit.preloadAds();
        }
    }

    /**
     * Feed units are released before both maps are cleared, so the next request for any name
     * builds a new unit and reads its source again.
     */
    public synchronized void onAppExit() {
        for (FeedAdUnitV3 unit : feedUnits.values()) {
            unit.release();
        }
        feedUnits.clear();
        showUnits.clear();
        tabClickCount = 0;
        tabInterstitialShowCount = 0;
    }

    public void onPostListResume() {
        // Loads the same STREAM_AD unit that getBackupAd reads.
        getFeedUnit(AdUnitName.STREAM_AD, AdTypes.STREAM_PIC_AD).requestStreamAd(AdTypes.STREAM_PIC_AD);
    }

    public void onCommunityTabEntered() {
        // Starts loading the post video start unit with the TIEPIAN_VIDEO type.
        getFeedUnit(AdUnitName.POST_VIDEO_START_AD, AdTypes.TIEPIAN_VIDEO).requestStreamAd(AdTypes.TIEPIAN_VIDEO);
    }

    // ---- per-unit values: "<unit>_<name>" keys ----

    public int getUnitLimit(AdUnitName adUnitName) {
        // 0 when the "<unit>_limit" key is missing or not a whole number.
        return getInt(unitKey(adUnitName) + "_limit", 0);
    }

    /** [ready ads to keep, bidding refill threshold] */
    public int[] getStreamCountConfig(AdUnitName adUnitName) {
        // For example, "banner_stream_left_stream_count" set to "3" gives {3, 1}; unset gives {2,
        // 1}.
        return getIntPair(unitKey(adUnitName) + "_stream_count", 2, 1);
    }

    /** [max failures, cooldown minutes] */
    public int[] getRetryConfig(AdUnitName adUnitName) {
        // Unset gives {3, 10}; "5" alone gives {5, 10}.
        return getIntPair(unitKey(adUnitName) + "_retry", 3, 10);
    }

    public int getSkipAfterSeconds(AdUnitName adUnitName) {
        // 5 unless "<unit>_skip_after_seconds" holds a whole number.
        return getInt(unitKey(adUnitName) + "_skip_after_seconds", 5);
    }

    public int getVideoAdMaxDuration(AdUnitName adUnitName) {
        // 15 unless "<unit>_max_duration" holds a whole number.
        return getInt(unitKey(adUnitName) + "_max_duration", 15);
    }

    public boolean isFullScreenVideoAd(AdUnitName adUnitName) {
        return getBoolean(unitKey(adUnitName) + "_full_screen", false);
    }

    public boolean isDjAlbum(String albumName) {
        // Both album checks share matchesName, each with its own key of names.
        return matchesName("dj_album_names", albumName);
    }

    public boolean isKidAlbum(String albumName) {
        return matchesName("kid_album_names", albumName);
    }

    /** True when the name is one of the config's comma-separated names. */
    private boolean matchesName(String key, String name) {
        // An exact, case-sensitive match with no trimming. With "A, B" stored, "A" matches but "B"
        // does not, because the second part is " B". An empty or null name never matches.
        return !TextUtils.isEmpty(name) && Arrays.asList(getString(key, "").split(",")).contains(name);
    }

    public float getBannerWidthRatio() {
        // 1 when unset or not a number; "0.9" gives 0.9f.
        return getFloat("banner_width_ratio", 1f);
    }

    /**
     * These style and mode switches are all off when the server sends nothing.
     */
    public boolean getAdStyleConfig() {
        return getBoolean("ad_style_config", false);
    }

    public boolean getFeedAdStyle() {
        return getBoolean("feed_ad_style", false);
    }

    public boolean getPostAdConfig() {
        return getBoolean("post_ad_config", false);
    }

    public boolean getVideoListAdStyle() {
        return getBoolean("video_list_ad_style", false);
    }

    public boolean getRecommendAdMode() {
        return getBoolean("recommend_ad_mode", false);
    }

    public boolean isVip() {
        return getBoolean("vip", false);
    }

    /** The live rooms read the default gift without a check: one the server never sent is an empty gift. */
    public GiftInfo getDefaultGift() {
        String json = getString("default_gift", null);
        // A present value is parsed by Gson as one GiftInfo object on each call; nothing is
        // cached.
        return json == null ? new GiftInfo() : new Gson().fromJson(json, GiftInfo.class);
    }

    public List<RecommendBean> getTopBannerList() {
        String json = getString("top_banner_list", null);
        List<RecommendBean> list = json == null ? null
                : new Gson().<List<RecommendBean>>fromJson(json, new TypeToken<List<RecommendBean>>() {}.getType());
        // Never null: a missing key, or JSON that Gson reads as null, gives a new empty list.
        return list == null ? new ArrayList<RecommendBean>() : list;
    }

    public List<String> getDefaultUploadTags() {
        List<String> tags = new ArrayList<>();
        // Comma-separated, with each tag trimmed and blanks dropped: "a, ,b " gives ["a", "b"],
        // and unset gives an empty list.
        for (String tag : getString("default_upload_tags", "").split(",")) {
            if (!TextUtils.isEmpty(tag.trim())) {
                tags.add(tag.trim());
            }
        }
        return tags;
    }

    // ---- counters kept for this run ----

    public void setLaunched(boolean launched) {
        // canShowTabInterstitialAd returns false until this is set to true.
        this.launched = launched;
    }

    public void markAdClicked(boolean clicked) {
        adClicked = clicked;
    }

    public boolean hasClickedAd() {
        return adClicked;
    }

    public void onTabPageSelected() {
        // canShowTabInterstitialAd does not read this count; it is exposed only through
        // getTabClickCount.
        tabClickCount++;
    }

    public int getTabClickCount() {
        return tabClickCount;
    }

    public int getTabInterstitialShowCount() {
        return tabInterstitialShowCount;
    }

    public void onTabInterstitialAdShown() {
        // A show adds one to this run's show count and restarts the click count: after 4 tab
        // selections and a show, the counts are 1 shown and 0 clicks.
        tabInterstitialShowCount++;
        tabClickCount = 0;
    }

    public void onTabInterstitialShown() {
        // Both aliases count against the tab interstitial limit, whichever kind of interstitial
        // was shown.
        onTabInterstitialAdShown();
    }

    public void onInterstitialShown() {
        onTabInterstitialAdShown();
    }

    /** The tab interstitial is on and has not yet reached its shows for this run. */
    public boolean canShowTabInterstitialAd() {
        // Needs all three: launched set, the switch on, and fewer shows than the maximum. With
        // tab_interstitial_max_show_count unset, the maximum is 0, so this is always false; with
        // 2, it turns false once two shows have been counted.
        return launched && isTabInterstitialAdEnabled() && tabInterstitialShowCount < getTabInterstitialMaxShowCount();
    }

    // ---- switches and values ----

    public String getAdMatchRegex() {
        // Raw text only; nothing here compiles or checks it.
        return getString("ad_match_regex", "");
    }

    public String getBannerAlign() {
        return getString("banner_align", "");
    }

    /**
     * banner_delay and banner_delay_seconds are separate keys; neither falls back to the other.
     */
    public int getBannerDelay() {
        return getInt("banner_delay", 0);
    }

    public int getBannerDelaySeconds() {
        return getInt("banner_delay_seconds", 0);
    }

    /**
     * Every int getter in this section gives 0 when its key is missing or not a whole number.
     */
    public int getBannerMinLaunchCount() {
        return getInt("banner_min_launch_count", 0);
    }

    public String getBannerPosition() {
        return getString("banner_position", "");
    }

    public int getBannerShowThreshold() {
        return getInt("banner_show_threshold", 0);
    }

    public String getBannerType() {
        return getString("banner_type", "");
    }

    /**
     * The license key and its url are plain config strings, "" when not sent.
     */
    public String getBeautyLicenseKey() {
        return getString("beauty_license_key", "");
    }

    public String getBeautyLicenseUrl() {
        return getString("beauty_license_url", "");
    }

    /**
     * The cartoon, dj, kid, opera, oldboy and taiji groups share one key pattern:
     * "<name>_ad_image", "_download_url", "_logo_url", "_market_config" and "_market_url". Oldboy
     * and taiji have no ad image key.
     */
    public String getCartoonAdImage() {
        return getString("cartoon_ad_image", "");
    }

    public String getCartoonDownloadUrl() {
        return getString("cartoon_download_url", "");
    }

    public String getCartoonLogoUrl() {
        return getString("cartoon_logo_url", "");
    }

    public String getCartoonMarketConfig() {
        return getString("cartoon_market_config", "");
    }

    public String getCartoonMarketUrl() {
        return getString("cartoon_market_url", "");
    }

    /**
     * 0 when unset; isCloseButtonEnabled is a separate switch and is on by default.
     */
    public int getCloseButtonDelay() {
        return getInt("close_button_delay", 0);
    }

    public String getCustomTabTitle() {
        return getString("custom_tab_title", "");
    }

    public String getDefaultChannel() {
        return getString("default_channel", "");
    }

    public int getDefaultTabIndex() {
        return getInt("default_tab_index", 0);
    }

    public String getDjAdImage() {
        return getString("dj_ad_image", "");
    }

    public String getDjDownloadUrl() {
        return getString("dj_download_url", "");
    }

    public String getDjLogoUrl() {
        return getString("dj_logo_url", "");
    }

    public String getDjMarketConfig() {
        return getString("dj_market_config", "");
    }

    public String getDjMarketUrl() {
        return getString("dj_market_url", "");
    }

    /**
     * Each insert ad value is read on demand; getInsertAd and loadInsertAd check none of them.
     */
    public int getInsertAdDelay() {
        return getInt("insert_ad_delay", 0);
    }

    public int getInsertAdInterval() {
        return getInt("insert_ad_interval", 0);
    }

    public int getInsertAdLoopCount() {
        return getInt("insert_ad_loop_count", 0);
    }

    /**
     * insert_ad_min_play_count and insert_ad_min_open_count are two independent keys.
     */
    public int getInsertAdMinPlayCount() {
        return getInt("insert_ad_min_play_count", 0);
    }

    /**
     * A server change reaches only an insert unit made after the change, since an existing unit
     * keeps its first position id.
     */
    public String getInsertAdSource() {
        return getString("insert_ad_source", "");
    }

    public int getInterstitialInterval() {
        return getInt("interstitial_interval", 0);
    }

    public String getKidAdImage() {
        return getString("kid_ad_image", "");
    }

    public String getKidDownloadUrl() {
        return getString("kid_download_url", "");
    }

    public String getKidLogoUrl() {
        return getString("kid_logo_url", "");
    }

    public String getKidMarketConfig() {
        return getString("kid_market_config", "");
    }

    public String getKidMarketUrl() {
        return getString("kid_market_url", "");
    }

    public String getKsChannel() {
        return getString("ks_channel", "");
    }

    /**
     * The left and right intervals are separate keys, each 0 when unset.
     */
    public int getLeftAdIntervalSeconds() {
        return getInt("left_ad_interval_seconds", 0);
    }

    /**
     * The login gift and login welfare keys here are distinct from the login icon url and login
     * text keys at the end of the class.
     */
    public String getLoginGiftIcon1() {
        return getString("login_gift_icon1", "");
    }

    public String getLoginGiftIcon2() {
        return getString("login_gift_icon2", "");
    }

    public String getLoginGiftText1() {
        return getString("login_gift_text1", "");
    }

    public String getLoginGiftText2() {
        return getString("login_gift_text2", "");
    }

    public String getLoginSlogan() {
        return getString("login_slogan", "");
    }

    public String getLoginTitle() {
        return getString("login_title", "");
    }

    public String getLoginWelfareIcon1() {
        return getString("login_welfare_icon1", "");
    }

    public String getLoginWelfareIcon2() {
        return getString("login_welfare_icon2", "");
    }

    public String getLoginWelfareText1() {
        return getString("login_welfare_text1", "");
    }

    public String getLoginWelfareText2() {
        return getString("login_welfare_text2", "");
    }

    public String getLotteryIcon() {
        return getString("lottery_icon", "");
    }

    public String getLotteryIconUrl() {
        return getString("lottery_icon_url", "");
    }

    public int getMaxNotificationDialogCount() {
        return getInt("max_notification_dialog_count", 0);
    }

    public String getMiniProgramUserName() {
        return getString("mini_program_user_name", "");
    }

    public String getOldboyDownloadUrl() {
        return getString("oldboy_download_url", "");
    }

    public String getOldboyLogoUrl() {
        return getString("oldboy_logo_url", "");
    }

    public String getOldboyMarketConfig() {
        return getString("oldboy_market_config", "");
    }

    public String getOldboyMarketUrl() {
        return getString("oldboy_market_url", "");
    }

    public String getOperaAdImage() {
        return getString("opera_ad_image", "");
    }

    public String getOperaDownloadUrl() {
        return getString("opera_download_url", "");
    }

    public String getOperaLogoUrl() {
        return getString("opera_logo_url", "");
    }

    public String getOperaMarketConfig() {
        return getString("opera_market_config", "");
    }

    public String getOperaMarketUrl() {
        return getString("opera_market_url", "");
    }

    /**
     * Raw pattern text, like getAdMatchRegex, and "" when unset.
     */
    public String getPhoneRegex() {
        return getString("phone_regex", "");
    }

    /**
     * The portrait ad and portrait banner values use their own keys, apart from the banner and
     * start ad values.
     */
    public int getPortraitAdInterval() {
        return getInt("portrait_ad_interval", 0);
    }

    public int getPortraitAdLoopCount() {
        return getInt("portrait_ad_loop_count", 0);
    }

    public int getPortraitAdSkipSeconds() {
        return getInt("portrait_ad_skip_seconds", 0);
    }

    public int getPortraitBannerDelaySeconds() {
        return getInt("portrait_banner_delay_seconds", 0);
    }

    public int getPortraitBannerMinLaunchCount() {
        return getInt("portrait_banner_min_launch_count", 0);
    }

    public String getPortraitBannerPlatform() {
        return getString("portrait_banner_platform", "");
    }

    public int getPortraitBannerRefreshSeconds() {
        return getInt("portrait_banner_refresh_seconds", 0);
    }

    public String getPortraitBannerRenderType() {
        return getString("portrait_banner_render_type", "");
    }

    public String getPromoteImage() {
        return getString("promote_image", "");
    }

    public String getRecommendEntryImage() {
        return getString("recommend_entry_image", "");
    }

    public String getRecommendEntryType() {
        return getString("recommend_entry_type", "");
    }

    public int getRightAdIntervalSeconds() {
        return getInt("right_ad_interval_seconds", 0);
    }

    public int getSkipSeconds() {
        return getInt("skip_seconds", 0);
    }

    /**
     * Read when a splash unit is first made; later changes take effect only after onAppExit clears
     * the units.
     */
    public String getSplashAdSource() {
        return getString("splash_ad_source", "");
    }

    /**
     * The start ad interval and loop count are read independently, each 0 when unset.
     */
    public int getStartAdInterval() {
        return getInt("start_ad_interval", 0);
    }

    public int getStartAdLoopCount() {
        return getInt("start_ad_loop_count", 0);
    }

    /**
     * Of the three tab interstitial values, canShowTabInterstitialAd reads only the maximum show
     * count.
     */
    public int getTabInterstitialClickThreshold() {
        return getInt("tab_interstitial_click_threshold", 0);
    }

    public int getTabInterstitialInterval() {
        return getInt("tab_interstitial_interval", 0);
    }

    /**
     * 0 when unset, which keeps canShowTabInterstitialAd false.
     */
    public int getTabInterstitialMaxShowCount() {
        return getInt("tab_interstitial_max_show_count", 0);
    }

    public String getTaijiDownloadUrl() {
        return getString("taiji_download_url", "");
    }

    public String getTaijiLogoUrl() {
        return getString("taiji_logo_url", "");
    }

    public String getTaijiMarketConfig() {
        return getString("taiji_market_config", "");
    }

    public String getTaijiMarketUrl() {
        return getString("taiji_market_url", "");
    }

    public int getVideoAdDelay() {
        return getInt("video_ad_delay", 0);
    }

    public int getVideoAdSkipSeconds() {
        return getInt("video_ad_skip_seconds", 0);
    }

    /**
     * Returned as sent, or "" when unset; no set of allowed values is checked here.
     */
    public String getWeakNetworkStrategy() {
        return getString("weak_network_strategy", "");
    }

    /**
     * From here on, every switch uses getBoolean: only "true" or "1" turn it on, and the default
     * applies only to a missing or empty key.
     */
    public boolean isAdEnabled() {
        return getBoolean("ad_enabled", false);
    }

    /**
     * ad_enabled and ad_show_allowed are separate keys; neither implies the other here.
     */
    public boolean isAdShowAllowed() {
        return getBoolean("ad_show_allowed", false);
    }

    /**
     * One of the switches that stay on when the server sends nothing.
     */
    public boolean isAutoShowKeyboard() {
        return getBoolean("auto_show_keyboard", true);
    }

    public boolean isBackPlayEnabled() {
        return getBoolean("back_play_enabled", true);
    }

    public boolean isBackupAdEnabled() {
        return getBoolean("backup_ad_enabled", false);
    }

    /**
     * backup_ad_on is not the key getBackupAd checks; that one is backup_ad_enabled.
     */
    public boolean isBackupAdOn() {
        return getBoolean("backup_ad_on", false);
    }

    /**
     * banner_ad_allowed and banner_ad_enabled are read separately, and both are off by default.
     */
    public boolean isBannerAdAllowed() {
        return getBoolean("banner_ad_allowed", false);
    }

    public boolean isBannerAdEnabled() {
        return getBoolean("banner_ad_enabled", false);
    }

    public boolean isCartoonAdEnabled() {
        return getBoolean("cartoon_ad_enabled", false);
    }

    public boolean isCartoonPromoteEnabled() {
        return getBoolean("cartoon_promote_enabled", false);
    }

    public boolean isChanceLotteryEnabled() {
        return getBoolean("chance_lottery_enabled", false);
    }

    public boolean isClassicLottery() {
        return getBoolean("classic_lottery", false);
    }

    public boolean isClickAreaLimited() {
        return getBoolean("click_area_limited", false);
    }

    public boolean isClickLimited() {
        return getBoolean("click_limited", false);
    }

    public boolean isCloseButtonEnabled() {
        return getBoolean("close_button_enabled", true);
    }

    /**
     * confirm_download_enabled and download_confirm_enabled are two keys, both on by default;
     * turning one off leaves the other on.
     */
    public boolean isConfirmDownloadEnabled() {
        return getBoolean("confirm_download_enabled", true);
    }

    public boolean isCustomTabEnabled() {
        return getBoolean("custom_tab_enabled", false);
    }

    public boolean isDjAdEnabled() {
        return getBoolean("dj_ad_enabled", false);
    }

    public boolean isDjPromoteEnabled() {
        return getBoolean("dj_promote_enabled", false);
    }

    /**
     * All three download switches default to on.
     */
    public boolean isDownloadAllEnabled() {
        return getBoolean("download_all_enabled", true);
    }

    public boolean isDownloadConfirmEnabled() {
        return getBoolean("download_confirm_enabled", true);
    }

    public boolean isDownloadEnabled() {
        return getBoolean("download_enabled", true);
    }

    public boolean isExtraTabEnabled() {
        return getBoolean("extra_tab_enabled", false);
    }

    public boolean isFloatUploadEnabled() {
        return getBoolean("float_upload_enabled", false);
    }

    /**
     * On by default, unlike the other ad switches.
     */
    public boolean isHideAdMark() {
        return getBoolean("hide_ad_mark", true);
    }

    public boolean isHotSplashWait() {
        return getBoolean("hot_splash_wait", false);
    }

    public boolean isKidAdEnabled() {
        return getBoolean("kid_ad_enabled", false);
    }

    public boolean isKidPromoteEnabled() {
        return getBoolean("kid_promote_enabled", false);
    }

    /**
     * The two ks switches are both off by default.
     */
    public boolean isKsAltSourceEnabled() {
        return getBoolean("ks_alt_source_enabled", false);
    }

    public boolean isKsEnabled() {
        return getBoolean("ks_enabled", false);
    }

    public boolean isLaunchAdEnabled() {
        return getBoolean("launch_ad_enabled", false);
    }

    public boolean isLaunchInterstitialEnabled() {
        return getBoolean("launch_interstitial_enabled", false);
    }

    public boolean isLeftAdEnabled() {
        return getBoolean("left_ad_enabled", false);
    }

    public boolean isListHeadAdEnabled() {
        return getBoolean("list_head_ad_enabled", false);
    }

    public boolean isListenEnabled() {
        return getBoolean("listen_enabled", true);
    }

    /**
     * Three similar keys, live_bc_enabled, livebc_enabled and show_livebc, are read separately and
     * can disagree.
     */
    public boolean isLiveBcEnabled() {
        return getBoolean("live_bc_enabled", false);
    }

    /**
     * The live, live tab and search live switches default to on; the live float switch defaults to
     * off.
     */
    public boolean isLiveEnabled() {
        return getBoolean("live_enabled", true);
    }

    public boolean isLiveFloatEnabled() {
        return getBoolean("live_float_enabled", false);
    }

    public boolean isLiveTabEnabled() {
        return getBoolean("live_tab_enabled", true);
    }

    public boolean isLivebcEnabled() {
        return getBoolean("livebc_enabled", false);
    }

    public boolean isLotteryEnabled() {
        return getBoolean("lottery_enabled", false);
    }

    public boolean isLotteryNewVersion() {
        return getBoolean("lottery_new_version", false);
    }

    public boolean isMineAdEnabled() {
        return getBoolean("mine_ad_enabled", false);
    }

    public boolean isMiniProgramEnabled() {
        return getBoolean("mini_program_enabled", false);
    }

    public boolean isOldboyAdEnabled() {
        return getBoolean("oldboy_ad_enabled", false);
    }

    public boolean isOldboyMarketEnabled() {
        return getBoolean("oldboy_market_enabled", false);
    }

    public boolean isOldboyPromoteEnabled() {
        return getBoolean("oldboy_promote_enabled", false);
    }

    /**
     * On by default.
     */
    public boolean isOnlyButtonClickable() {
        return getBoolean("only_button_clickable", true);
    }

    public boolean isOperaAdEnabled() {
        return getBoolean("opera_ad_enabled", false);
    }

    public boolean isOperaMarketEnabled() {
        return getBoolean("opera_market_enabled", false);
    }

    public boolean isOperaPromoteEnabled() {
        return getBoolean("opera_promote_enabled", false);
    }

    public boolean isPhoneRequiredBeforeUpload() {
        return getBoolean("phone_required_before_upload", false);
    }

    public boolean isPhoneVerifyAfterUpload() {
        return getBoolean("phone_verify_after_upload", false);
    }

    /**
     * Each phone verification key is read on its own; none implies another here.
     */
    public boolean isPhoneVerifyEnabled() {
        return getBoolean("phone_verify_enabled", false);
    }

    public boolean isPhoneVerifyRequired() {
        return getBoolean("phone_verify_required", false);
    }

    /**
     * portrait, portrait_play_mode, portrait_video and use_portrait_player are four separate keys.
     */
    public boolean isPortrait() {
        return getBoolean("portrait", false);
    }

    public boolean isPortraitBannerAdEnabled() {
        return getBoolean("portrait_banner_ad_enabled", false);
    }

    public boolean isPortraitPlayMode() {
        return getBoolean("portrait_play_mode", false);
    }

    public boolean isPortraitVideo() {
        return getBoolean("portrait_video", false);
    }

    /**
     * Publishing and the upload tab both default to on.
     */
    public boolean isPublishVideoEnabled() {
        return getBoolean("publish_video_enabled", true);
    }

    public boolean isQuestionnaireEnabled() {
        return getBoolean("questionnaire_enabled", false);
    }

    public boolean isSearchLiveEnabled() {
        return getBoolean("search_live_enabled", true);
    }

    public boolean isSeeMoreEnabled() {
        return getBoolean("see_more_enabled", false);
    }

    public boolean isShowAdBanner() {
        return getBoolean("show_ad_banner", false);
    }

    public boolean isShowLivebc() {
        return getBoolean("show_livebc", false);
    }

    public boolean isSiblingAppAdEnabled() {
        return getBoolean("sibling_app_ad_enabled", false);
    }

    /**
     * The sing, small video and sound switches are on unless the server sends another value.
     */
    public boolean isSingEnabled() {
        return getBoolean("sing_enabled", true);
    }

    public boolean isSmallVideoEnabled() {
        return getBoolean("small_video_enabled", true);
    }

    public boolean isSoundEnabled() {
        return getBoolean("sound_enabled", true);
    }

    public boolean isSplashAdEnabled() {
        return getBoolean("splash_ad_enabled", false);
    }

    public boolean isSplashForceWait() {
        return getBoolean("splash_force_wait", false);
    }

    public boolean isSplashWaitEnabled() {
        return getBoolean("splash_wait_enabled", false);
    }

    public boolean isStoragePermissionCheckEnabled() {
        return getBoolean("storage_permission_check_enabled", false);
    }

    /**
     * stream_ad_enabled and stream_ad_on are different keys, and getAd checks neither.
     */
    public boolean isStreamAdEnabled() {
        return getBoolean("stream_ad_enabled", false);
    }

    public boolean isStreamAdOn() {
        return getBoolean("stream_ad_on", false);
    }

    /**
     * Not checked by isStreamPicReady, which only asks the left banner unit.
     */
    public boolean isStreamPicEnabled() {
        return getBoolean("stream_pic_enabled", false);
    }

    public boolean isStreamerBannerEnabled() {
        return getBoolean("streamer_banner_enabled", false);
    }

    /**
     * Defaults to on.
     */
    public boolean isStrictMode() {
        return getBoolean("strict_mode", true);
    }

    public boolean isTabInterstitialAdEnabled() {
        return getBoolean("tab_interstitial_ad_enabled", false);
    }

    public boolean isTaijiMarketEnabled() {
        return getBoolean("taiji_market_enabled", false);
    }

    /** On unless the server turns it off: RecommendFrg always hands the banner its adapter. */
    public boolean isTopBannerEnabled() {
        return getBoolean("top_banner_enabled", true);
    }

    public boolean isUploadTabEnabled() {
        return getBoolean("upload_tab_enabled", true);
    }

    /**
     * video_ad_enabled and video_play_ad_enabled are separate keys, both off by default.
     */
    public boolean isVideoAdEnabled() {
        return getBoolean("video_ad_enabled", false);
    }

    public boolean isVideoPlayAdEnabled() {
        return getBoolean("video_play_ad_enabled", false);
    }

    public boolean isVipExpireRemindEnabled() {
        return getBoolean("vip_expire_remind_enabled", false);
    }

    public boolean isXmagicEnabled() {
        return getBoolean("xmagic_enabled", false);
    }

    public boolean shouldTrackBannerClick() {
        return getBoolean("should_track_banner_click", false);
    }

    public boolean shouldVerifyPhone() {
        return getBoolean("should_verify_phone", false);
    }

    public boolean useDefaultLottery() {
        return getBoolean("use_default_lottery", false);
    }

    public boolean useLotteryActivity() {
        return getBoolean("use_lottery_activity", false);
    }

    public boolean useMelnodexForYouku() {
        return getBoolean("use_melnodex_for_youku", false);
    }

    public boolean usePortraitPlayer() {
        return getBoolean("use_portrait_player", false);
    }

    /**
     * Off by default, and neither getInsertAd nor loadInsertAd checks it.
     */
    public boolean isInsertAdEnabled() {
        return getBoolean("insert_ad_enabled", false);
    }

    public int getInsertAdMinOpenCount() {
        return getInt("insert_ad_min_open_count", 0);
    }

    /**
     * On when unset; as with every switch here, a value other than "true" or "1" turns it off.
     */
    public boolean isUseDefaultKey() {
        return getBoolean("use_default_key", true);
    }

    /**
     * These four login keys are separate from the login gift and login welfare keys, and each
     * gives "" when unset.
     */
    public String getLoginIconUrl1() {
        return getString("login_icon_url1", "");
    }

    public String getLoginIconUrl2() {
        return getString("login_icon_url2", "");
    }

    public String getLoginText1() {
        return getString("login_text1", "");
    }

    public String getLoginText2() {
        return getString("login_text2", "");
    }
}
