/*
 * Loads and shows ads for one ad unit, creating one AdProvider per source and id and caching it in
 * a map. Banner, splash and simple units take a pipe-separated list of source codes and try each
 * source's loader in list order. Interstitial units parse their ids into a waterfall of priority
 * groups and a separate list of bidding entries. requestAndShowInterstitial walks the groups
 * through the shared index position and shows a bid instead when its price beats the current
 * group's ecpm in minCpm. Each entry's state field (0 pending or reset, 1 loaded, 2 failed) and
 * the global AppState.isShowingInterAd flag coordinate the asynchronous load callbacks so that one
 * interstitial is shown at a time.
 */
package com.melnodex.oldboy.advert;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.bean.AdConfig;
import com.melnodex.oldboy.ad.bean.AdPosGroup;
import com.melnodex.oldboy.ad.bean.AdProvider;
import com.melnodex.oldboy.ad.bean.InterstitialIdPosData;
import com.melnodex.oldboy.ad.callback.AdBidListener;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.callback.StreamAdListener;
import com.melnodex.oldboy.data.global.AdIdResolver;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.utils.AdAnalyticsUtils;
import com.melnodex.oldboy.utils.ServerConfig;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdUnitManager implements ServerConfig.ConfigListener {

    private static final String TAG = "AdUnitY";

    public boolean enabled = false;
    public String positionId;
    private String[] adSourceIds;
    /**
     * Keyed by source code plus ad id, so "tx" with id "123" is stored under "tx123"; both factory
     * methods share it, so a key returns whichever loader was created first. An unknown source
     * caches null, and callers skip null loaders.
     */
    private Map<String, AdProvider> adCache;
    public AdUnitName adUnitName;

    private int adWidth;
    private int adHeight;

    /**
     * Built from a TreeMap, so groups run in ascending priority value; position indexes into this
     * list.
     */
    private ArrayList<AdPosGroup> posGroups;
    /**
     * Bidding entries only; each one's price is overwritten with the cpm the provider reports when
     * it loads.
     */
    private List<InterstitialIdPosData> interstitialList;
    /**
     * True when any bidding entry exists; waterfall hits then wait until every bid has finished
     * before showing.
     */
    private boolean hasPriorityAds;
    /**
     * Price floor a bid must strictly exceed; it holds the ecpm of the group currently being
     * requested.
     */
    private float minCpm;

    private int maxRetry = 0;
    /**
     * Index of the waterfall group to request next; it advances when a whole group fails and is
     * reset to 0 after a show or when it runs past the last group.
     */
    public int position = 0;

    /**
     * Only this constructor registers the instance with ServerConfig, so only these units react to
     * onConfigUpdate.
     */
    public AdUnitManager(String adIds, AdUnitName adUnitName, String positionId) {
        super();
        if (!TextUtils.isEmpty(adIds)) {
            String[] ids;
            // The pipe is escaped because split takes a regex; "bd|tx" gives two source codes.
            ids = adIds.split("\\|");
            if (ids != null && ids.length > 0) {
                this.adSourceIds = ids;
            }
        }
        this.adUnitName = adUnitName;
        adCache = new HashMap<>();
        this.positionId = positionId;

        // Width is half of DeviceInfo.HEIGHT with a floor of 200, e.g. 1920 gives 960 and 300
        // gives 200.
        int defaultAdWidth = DeviceInfo.HEIGHT;
        adWidth = defaultAdWidth / 2 > 200 ? defaultAdWidth / 2 : 200;
        if (adUnitName == AdUnitName.PORTRAIT_VIDEO_BANNER_AD) {
            adWidth = DeviceInfo.WIDTH;
        }
        // Height is 3/20 of the width using integer division, e.g. 960 / 20 = 48, times 3 = 144.
        adHeight = adWidth / 20 * 3;
        ServerConfig.getInstance().addConfigListener(this);
    }

    /**
     * Builds the interstitial waterfall; with no ids for the unit it returns early and leaves
     * posGroups and interstitialList null.
     */
    public AdUnitManager(AdUnitName adUnitName) {
        adCache = new HashMap<>();
        this.adUnitName = adUnitName;

        String adIds = null;
        switch (adUnitName) {
            case LAUNCH_INTERSTITIAL_AD:
                adIds = AdIdResolver.Constants.LAUNCH_INTERSTITIAL_AD_IDS;
                break;
            case TAB_INTERSTITIAL_AD:
                adIds = AdIdResolver.Constants.TAB_INTERSTITIAL_AD_IDS;
                break;
            case FOREGROUND_INTERSTITIAL_AD:
                adIds = AdIdResolver.Constants.FOREGROUND_INTERSTITIAL_AD_IDS;
                break;
        }
        if (StringUtils.isEmpty(adIds)) {
            return;
        }
        List<InterstitialIdPosData> data = FeedAdUnitV3.parseList(adIds, InterstitialIdPosData.class);
        if (data == null) {
            data = new ArrayList<>();
        }
        interstitialList = new ArrayList<>();
        TreeMap<Integer, List<InterstitialIdPosData>> groups = new TreeMap<>();
        posGroups = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            InterstitialIdPosData posData = data.get(i);
            // Bidding entries skip the waterfall and are kept for price competition.
            if (posData.isBidding) {
                interstitialList.add(posData);
                continue;
            }
            int pos = posData.priority;
            if (groups.get(pos) == null) {
                List<InterstitialIdPosData> list = new ArrayList<>();
                list.add(posData);
                groups.put(pos, list);
            } else {
                groups.get(pos).add(posData);
            }
        }
        // Any bidding entry switches the unit into the wait-for-all-bids mode.
        if (!CollectionUtils.isEmpty(interstitialList)) {
            hasPriorityAds = true;
        }
        // A group's ecpm is the highest price among its entries, starting from 0, e.g. prices 3.5
        // and 5.0 give 5.0.
        for (Integer priority : groups.keySet()) {
            AdPosGroup group = new AdPosGroup();
            group.positions = groups.get(priority);
            group.priority = priority;
            float maxCpm = 0;
            boolean hasPriorityData = false;
            for (int i = 0; i < group.positions.size(); i++) {
                float cpm = group.positions.get(i).price;
                if (cpm > maxCpm) {
                    maxCpm = cpm;
                }
                if (!hasPriorityData && group.positions.get(i).isBidding) {
                    hasPriorityData = true;
                }
            }
            group.ecpm = maxCpm;
            group.hasPriority = hasPriorityData;
            posGroups.add(group);
        }
        if (CollectionUtils.isEmpty(posGroups)) {
            return;
        }
        // The first group has the lowest priority value, so its ecpm is the starting floor.
        minCpm = posGroups.get(0).ecpm;
    }

    public AdUnitManager(AdUnitName adUnitName, String positionId) {
        adCache = new HashMap<>();
        this.adUnitName = adUnitName;
        this.positionId = positionId;
    }

    /**
     * Stores the position id; only the four stream ids report readiness, and isStreamAdReady here
     * answers false.
     */
    public boolean showAdForPosition(String position) {
        this.positionId = position;
        switch (positionId) {
            case "loop_stream_pic":
            case "stream_pic":
            case "stream_video":
            case "tiepian_video":
                return isStreamAdReady();
        }
        return false;
    }

    /**
     * For each source with a resolvable id, this fetches or creates the cached loader and calls
     * release on it.
     */
    public void preloadAds() {
        if (adSourceIds != null && adSourceIds.length > 0) {
            for (String adSource : adSourceIds) {
                String adId = AdIdResolver.resolveAdId(adSource, adUnitName, positionId);
                if (TextUtils.isEmpty(adId)) {
                    continue;
                }
                AdProvider adLoader = getAdBySource(adSource, adId);
                if (adLoader != null)
                    adLoader.release();
            }
        }
    }

    /**
     * Same traversal as preloadAds, but it calls pause on each loader.
     */
    public void refreshAds() {
        if (adSourceIds != null && adSourceIds.length > 0) {
            for (String adSource : adSourceIds) {
                String adId = AdIdResolver.resolveAdId(adSource, adUnitName, positionId);
                if (TextUtils.isEmpty(adId))
                    continue;
                AdProvider adLoader = getAdBySource(adSource, adId);
                if (adLoader != null)
                    adLoader.pause();
            }
        }
    }

    public void release() {
    }

    /**
     * Only the four stream ids trigger a request; any other id does nothing.
     */
    public void requestStreamAd(String positionId) {
        switch (positionId) {
            case "loop_stream_pic":
            case "stream_pic":
            case "stream_video":
            case "tiepian_video":
                onRequestStreamAd(null);
                break;
        }
    }

    public void requestStreamAdWithListener(String positionId, final StreamAdListener listener) {
        switch (positionId) {
            case "loop_stream_pic":
            case "stream_pic":
            case "stream_video":
            case "tiepian_video":
                onRequestStreamAd(listener);
                break;
        }
    }

    /**
     * Returns null for types other than the four stream ids, and getStreamAdInstance itself
     * returns null here.
     */
    public AdBean getStreamAdForType(String type, Activity activity, AdEventListener listener) {
        AdBean feedAdItem = null;
        switch (type) {
            case "loop_stream_pic":
            case "stream_pic":
            case "stream_video":
            case "tiepian_video":
                feedAdItem = getStreamAdInstance();
                break;
            default:
                break;
        }
        return feedAdItem;
    }

    /**
     * Tries sources in configured order and stops at the first loader whose showSplash returns
     * true; when none succeeds nothing is reported.
     */
    public void showSplashAd(Activity activity, ViewGroup layoutContainer, AdEventListener listener) {
        if (adSourceIds != null && adSourceIds.length > 0) {
            for (String adSource : adSourceIds) {
                String adId = AdIdResolver.resolveAdId(adSource, adUnitName, positionId);
                if (TextUtils.isEmpty(adId))
                    continue;
                AdProvider adLoader = getAdBySource(adSource, adId);
                if (adLoader != null) {
                    boolean success = adLoader.showSplash(activity, layoutContainer, listener);
                    if (success) {
                        Logger.log(TAG, "showSplashAd----" + adSource);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Unlike the splash path, every resolved loader is asked to show a banner in the same
     * container.
     */
    public void showBannerAd(Activity activity, ViewGroup container, int w, int h, AdEventListener listener) {
        if (adSourceIds != null && adSourceIds.length > 0) {
            for (String adSource : adSourceIds) {
                String adId = AdIdResolver.resolveAdId(adSource, adUnitName, positionId);
                if (TextUtils.isEmpty(adId))
                    continue;
                AdProvider adLoader = getAdBySource(adSource, adId);
                if (adLoader != null) {
                    adLoader.showBanner(activity, container, w, h, listener);
                }
            }
        }
    }

    public AdBean getStreamAdInstance() {
        return null;
    }

    public boolean isStreamAdReady() {
        return false;
    }

    public void onRequestStreamAd(StreamAdListener listener) {
    }

    /**
     * Builds a loader from the full config bean; getAdBySource builds one from a bare id, and both
     * fill the same cache.
     */
    public AdProvider getAdForBean(AdConfig bean) {
        AdProvider adLoader = adCache.get(bean.source + bean.adId);
        if (adLoader == null) {
            if ("bd".equals(bean.source)) {
                adLoader = new BaiduAdSource(adUnitName, bean, positionId);
            } else if ("tx".equals(bean.source)) {
                adLoader = new GDTAdUtilV2(adUnitName, bean, positionId);
            } else if ("tt".equals(bean.source)) {
                adLoader = new ChuanShanJiaAdLoader(adUnitName, bean, positionId);
            } else if ("ks".equals(bean.source)) {
                adLoader = new KsAdSource(adUnitName, bean, positionId);
            }
            adCache.put(bean.source + bean.adId, adLoader);
        }
        return adLoader;
    }

    @Override
    public void onConfigUpdate() {
        Logger.log(TAG, "on config update listener");
        if ("reinit".equals(ServerConfig.getInstance().getBdSdkMode())) {
            if (adCache == null)
                return;
            getAdBySource("bd", AdIdResolver.resolveAppId("bd"));
            Logger.log(TAG, "bdskd reInit");
        } else if ("reinit".equals(ServerConfig.getInstance().getTxSdkMode())) {
            if (adCache == null)
                return;
            getAdBySource("tx", AdIdResolver.resolveAppId("tx"));
            Logger.log(TAG, "txskd reInit");
        } else if ("reinit".equals(ServerConfig.getInstance().getTtSdkMode())) {
            if (adCache == null)
                return;
            getAdBySource("tt", AdIdResolver.resolveAppId("tt"));
            Logger.log(TAG, "ttskd reInit");
        }
    }

    /**
     * Same lookup-or-create as getAdForBean but from a source code and id; unknown codes give
     * null.
     */
    public AdProvider getAdBySource(String adSource, String adId) {
        AdProvider adLoader = adCache.get(adSource + adId);
        if (adLoader == null) {
            if ("bd".equals(adSource)) {
                adLoader = new BaiduAdSource(adId, adUnitName);
            } else if ("tx".equals(adSource)) {
                adLoader = new GDTAdUtilV2(adId, adUnitName, positionId);
            } else if ("tt".equals(adSource)) {
                adLoader = new ChuanShanJiaAdLoader(adId, adUnitName, positionId);
            } else if ("ks".equals(adSource)) {
                adLoader = new KsAdSource(adId, adUnitName, positionId);
            }
            adCache.put(adSource + adId, adLoader);
        }
        return adLoader;
    }

    /**
     * 加载插屏广告
     */
    public void requestAndShowInterstitial(Activity activity, AdEventListener listener) {
        // No waterfall exists (no ids parsed), so the caller gets an immediate failure.
        if (CollectionUtils.isEmpty(posGroups)) {
            if (listener != null) {
                listener.onAdFailed("请求失败，无广告id");
            }
            return;
        }

        // Requests the group at position when it is in range; otherwise the fallback branch at the
        // end runs.
        if (position >= 0 && position <= posGroups.size() - 1) {
            Logger.log(TAG, "request_position == " + position);
            AdPosGroup posGroup = posGroups.get(position);
            // The floor is raised to this group's ecpm, so a bid must beat the group being
            // requested.
            minCpm = posGroup.ecpm;
            InterstitialIdPosData ad = getBestReadyInterstitial();
            // A fresh loaded bid priced strictly above the floor wins at once and restarts the
            // waterfall at group 0.
            if (ad != null && ad.price > minCpm) {
                showInterstitial(activity, listener, ad, getAdForBean(ad));
                position = 0;
                return;
            }

            // Looks for the first already-loaded entry in the group; without bidders it is shown
            // directly, with bidders only once no bid is still pending. The loop stops at that
            // entry whether or not it was shown.
            for (int i = 0; i < posGroup.positions.size(); i++) {
                InterstitialIdPosData data = posGroup.positions.get(i);
                AdProvider adLoader = getAdForBean(data);
                if (data.state != 1) {
                } else {
                    if (!hasPriorityAds) {
                        showInterstitial(activity, listener, data, adLoader);
                    } else {
                        if (allFinished(interstitialList)) {
                            showBestInterstitial(data, activity, listener);
                        }
                    }
                    break;
                }
            }

            // A show started above, so nothing more is requested.
            if (AppState.isShowingInterAd) {
                position = 0;
                return;
            }
            // Second pass over the group: loaded entries are shown or deferred to the bids,
            // entries without a loader are marked failed, and the rest are loaded with state 0
            // while pending. With bidders still pending, a loaded entry is neither shown nor
            // returned on, and the loop goes on to the remaining entries.
            for (int i = 0; i < posGroup.positions.size(); i++) {
                InterstitialIdPosData interstitial = posGroup.positions.get(i);
                AdProvider adLoader = getAdForBean(interstitial);
                if (interstitial.state == 1) {
                    if (!hasPriorityAds && !AppState.isShowingInterAd) {
                        showInterstitial(activity, listener, interstitial, adLoader);
                        return;
                    } else {
                        if (allFinished(interstitialList)) {
                            showBestInterstitial(interstitial, activity, listener);
                            return;
                        }
                    }
                } else if (adLoader == null) {
                    interstitial.state = 2;
                } else {
                    Logger.log(TAG, "request interstitial == " + interstitial.toString());
                    interstitial.state = 0;
                    adLoader.loadInterstitial(activity, new AdBidListener() {
                        @Override
                        public void onValue(String source, float cpm) {
                            Logger.log(TAG, "onSuccess interstitial == " + interstitial.toString() + "，cpm :" + cpm);
                            interstitial.consumed = false;
                            interstitial.state = 1;
                            interstitial.loadTime = System.currentTimeMillis();
                            if (!hasPriorityAds && !AppState.isShowingInterAd) {
                                showInterstitial(activity, listener, interstitial, adLoader);
                            } else {
                                if (allFinished(interstitialList)) {
                                    showBestInterstitial(interstitial, activity, listener);
                                }
                            }
                        }

                        @Override
                        public void onEvent(String source, String statusCode) {
                            Logger.log(TAG, "onFailed interstitial == " + interstitial.toString() + "===" + statusCode);
                            interstitial.consumed = true;
                            interstitial.state = 2;
                            InterstitialIdPosData ad = getBestReadyInterstitial();
                            if (ad != null && !AppState.isShowingInterAd && ad.price > minCpm) {
                                showInterstitial(activity, listener, ad, getAdForBean(ad));
                              return;
                            }

                            // When every entry in the group has failed, the next group is
                            // requested recursively; e.g. with two groups that both fail, position
                            // reaches 2 and the out-of-range branch reports no ad.
                            if (allFailed(posGroup.positions)) {
                                position++;
                                requestAndShowInterstitial(activity, listener);
                            } else {
                                // Otherwise, once no entry is pending, the first loaded entry
                                // competes with the bids.
                                if (allFinished(posGroup.positions)) {
                                    for (int i = 0; i < posGroup.positions.size(); i++) {
                                        InterstitialIdPosData adData = posGroup.positions.get(i);
                                        if (adData.state == 1) {
                                            showBestInterstitial(adData, activity, listener);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // Past the last group the floor is no longer applied; any fresh loaded bid is shown,
            // and otherwise a no-ad failure is logged and reported.
            position = 0;
            InterstitialIdPosData ad = getBestReadyInterstitial();
            if (ad != null && ad.isFresh()) {
                showInterstitial(activity, listener, ad, getAdForBean(ad));
                return;
            }
            AdAnalyticsUtils.sendAdShowLog(adUnitName, "无广告", "");
            AdAnalyticsUtils.sendAdShowFailNetLog(adUnitName);
            if (listener != null) {
                listener.onAdFailed("请求失败，无广告");
            }
        }
    }

    /**
     * 展示插屏
     */
    private void showInterstitial(Activity activity, AdEventListener listener, InterstitialIdPosData data, AdProvider adLoader) {
        // Without an activity nothing is shown and the listener is not called.
        if (activity == null) {
            AdAnalyticsUtils.sendAdShowLog(adUnitName, "页面销毁", "");
            Logger.log(TAG, "页面不存在啦");
            return;
        }

        // The global flag allows one interstitial at a time; a bidding entry that loses this race
        // reports a loss to its provider.
        if (AppState.isShowingInterAd) {
            if (data.isBidding)
                adLoader.reportLoss();
            return;
        }
        // The flag is set before the provider shows, so callbacks arriving during the show see it
        // and back off.
        AppState.isShowingInterAd = true;
        adLoader.showInterstitial(activity, listener);
        AdAnalyticsUtils.sendAdShowLog(adUnitName, data.source + "_" + data.adId, "");
        // Resetting state to 0 and marking the entry consumed stops the same loaded ad being
        // picked again.
        data.state = 0;
        data.consumed = true;
        position = 0;
        Logger.log(TAG, "show ad == " + data.toString());
    }

    // 展示缓存的
    public void showCachedInterstitial(Activity activity, AdEventListener listener) {
        if (CollectionUtils.isEmpty(posGroups)) {
            return;
        }
        InterstitialIdPosData ad = null;
        AdPosGroup posGroup = posGroups.get(0);
        if (posGroup != null) {
            // Keeps the last loaded entry in the group, not the first.
            for (int i = 0; i < posGroup.positions.size(); i++) {
                if (posGroup.positions.get(i).state == 1) {
                    ad = posGroup.positions.get(i);
                }
            }
        }
        if (!hasPriorityAds && ad != null) {
            showInterstitial(activity, listener, ad, getAdForBean(ad));
            return;
        } else if (hasPriorityAds) {
            requestInterstitials(activity, listener);
        }

        requestAndShowInterstitial(activity, listener);
    }

    /**
     * 请求优先列表中的所有插屏
     */
    private void requestInterstitials(Activity activity, AdEventListener listener) {
        // Starts loading every bidding entry; each callback decides on its own whether to show.
        if (CollectionUtils.isEmpty(interstitialList)) {
            return;
        }
        for (int i = 0; i < interstitialList.size(); i++) {
            InterstitialIdPosData idData = interstitialList.get(i);
            // State 0 marks the bid as pending so allFinished waits for it.
            idData.state = 0;
            AdProvider adLoader = getAdForBean(idData);
            if (adLoader == null) {
                idData.state = 2;
                continue;
            }
            Logger.log(TAG, "request interstitial == " + idData.toString());
            adLoader.loadInterstitial(activity, new AdBidListener() {
                @Override
                public void onValue(String source, float cpm) {
                    Logger.log(TAG, "onSuccess interstitial == " + idData.toString() + "，cpm :" + cpm);
                    idData.consumed = false;
                    idData.state = 1;
                    idData.loadTime = System.currentTimeMillis();
                    // The reported cpm becomes the bid's price for later comparisons.
                    idData.price = cpm;
                    Logger.log(TAG, "current_cpm==" + minCpm);
                    // A single bid shows as soon as it beats the floor; otherwise it stays loaded
                    // for later comparison.
                    if (interstitialList.size() == 1) {
                        if (cpm > minCpm) {
                            showInterstitial(activity, listener, idData, adLoader);
                        }
                        return;
                    }
                    // With several bids the best is chosen only when none is pending, e.g. floor
                    // 5.0 and bids 4.0 and 6.0 show the 6.0 bid.
                    if (allFinished(interstitialList)) {
                        InterstitialIdPosData data = getBestReadyInterstitial();
                        if (data != null && data.price > minCpm) {
                            showInterstitial(activity, listener, data, getAdForBean(data));
                        }
                    }
                }

                @Override
                public void onEvent(String source, String statusCode) {
                    // A failed bid only marks itself; it does not trigger a show or the waterfall.
                    Logger.log(TAG, "onFailed interstitial == " + idData.toString() + "===" + statusCode);
                    idData.consumed = true;
                    idData.state = 2;
                }
            });
        }
    }

    /**
     * 是否请求结束
     */
    public boolean allFinished(List<InterstitialIdPosData> list) {
        // True when no entry is in state 0; a null or empty list counts as finished, so a unit
        // without bids never waits.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                InterstitialIdPosData data = list.get(i);
                if (data.state == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // state 2 表示请求失败
    public boolean allFailed(List<InterstitialIdPosData> list) {
        // True when every entry is in state 2; a null or empty list also returns true.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                InterstitialIdPosData data = list.get(i);
                if (data.state != 2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows whichever is pricier between the given waterfall entry and the best fresh bid; on a
     * tie the given entry is kept.
     */
    private void showBestInterstitial(InterstitialIdPosData data, Activity activity, AdEventListener listener) {
        if (AppState.isShowingInterAd) {
            return;
        }
        InterstitialIdPosData best = getBestReadyInterstitial();
        if (best != null) {
            if (best.price > data.price) {
                data = best;
            }
            // When the waterfall entry won, the best bid is marked consumed and reported as lost
            // to its provider.
            if (!data.isBidding) {
                best.state = 0;
                best.consumed = true;
                AdProvider provider = getAdForBean(best);
                provider.reportLoss();
            }
            showInterstitial(activity, listener, data, getAdForBean(data));
        } else {
            showInterstitial(activity, listener, data, getAdForBean(data));
        }
    }

    /**
     * 获取可显示的插屏
     */
    private InterstitialIdPosData getBestReadyInterstitial() {
        float maxCpm = 0;
        InterstitialIdPosData bestData = null;
        for (int i = 0; i < interstitialList.size(); i++) {
            InterstitialIdPosData interstitial = interstitialList.get(i);
            if (interstitial.state == 1) {
                if (!interstitial.isFresh()) {
                    AdProvider provider = getAdForBean(interstitial);
                    provider.reportLoss();
                    interstitial.state = 0;
                    interstitial.consumed = true;
                } else {
                    // The comparison is strict and starts at 0, so bids priced at 0 or below are
                    // never picked and ties keep the earlier entry, e.g. prices 2.0, 3.0, 3.0 pick
                    // the first 3.0.
                    if (interstitial.price > maxCpm) {
                        maxCpm = interstitial.price;
                        bestData = interstitial;
                    }
                }
            }
        }
        return bestData;
    }
}
