/*
 * Shows, fills and removes a header that promotes a related app at the top of a list's
 * LinearLayout, based on the fields of a CommonBean. refresh picks an ad type from the bean's
 * mPid, mRid and name, along with AdManager switches and installed-package checks. It then
 * inflates the header view once, inserts it at index 0 and calls bindAdView. bindAdView sets the
 * logo and texts and wires three click listeners. The download listener tries the app market first
 * and falls back to a download dialog. removeAdView detaches the header and drops the container,
 * which turns every later refresh into a no-op.
 */
package com.melnodex.oldboy.ad.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AppMarketHelper;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.utils.AppJumpTracker;
import com.melnodex.oldboy.utils.CommonUtils;

public class ListHeadAd {
    /**
     * Inflated only when refresh picks a real ad type, and reused on later refreshes. refresh sets
     * it back to null when it picks NO_AD. removeAdView detaches it but keeps the reference.
     */
    private View headerView;
    private CommonBean commonBean;
    /**
     * Set to null by removeAdView. After that, refresh returns at its second guard, so the header
     * can never come back for this instance.
     */
    private LinearLayout container;

    /**
     * Stays null until refresh passes both of its early returns; hasAd treats null the same as
     * NO_AD.
     */
    private HeaderAdType adType;

    enum HeaderAdType {
        NO_AD, KID_AD, DJ_AD, CARTOON_AD, OLDBOY_AD, OPERA_AD, TAIJI_AD
    }

    /**
     * Only stores its arguments; nothing appears until refresh is called.
     */
    public ListHeadAd(CommonBean commonBean, LinearLayout container) {
        this.commonBean = commonBean;
        this.container = container;
    }

    /**
     * Requires headerView to be non-null; refresh inflates it before calling. Runs again on every
     * refresh with an ad, and each setOnClickListener replaces the previous listener instead of
     * stacking.
     */
    private void bindAdView(final HeaderAdType type) {
        ImageView appLogo = headerView.findViewById(R.id.iv_app_logo);
        LinearLayout adContener = headerView.findViewById(R.id.ll_contener);
        TextView adName = headerView.findViewById(R.id.tv_app_name);
        TextView adDesc = headerView.findViewById(R.id.tv_app_desc);
        final TextView downLoad = headerView.findViewById(R.id.tv_down);
        ImageView closeView = headerView.findViewById(R.id.img_close_ad);

        String logoUrl = "";
        String adNameStr = "";
        String adDescStr = "";
        // NO_AD has no case here, so the name, description and logo URL would stay empty; refresh
        // never passes NO_AD.
        switch (type) {
            case DJ_AD:
                logoUrl = AdManager.getInstance().getDjLogoUrl();
                adNameStr = "DJ多多";
                adDescStr = "海量dj舞曲，网络红歌，你的手机随身听，让你嗨到爆";
                break;
            case KID_AD:
                logoUrl = AdManager.getInstance().getKidLogoUrl();
                adNameStr = "儿歌多多";
                adDescStr = "百万儿歌故事动画、宝宝启蒙英语绘本、好玩早教益智小游戏";
                break;
            case CARTOON_AD:
                logoUrl = AdManager.getInstance().getCartoonLogoUrl();
                adNameStr = "多多动画屋";
                adDescStr = "正版小猪佩奇、海绵宝宝、哆啦A梦、倒霉熊……超多动画小明星等你喔~";
                break;
            case OLDBOY_AD:
                logoUrl = AdManager.getInstance().getOldboyLogoUrl();
                adNameStr = "广场舞多多";
                adDescStr = "热门广场舞、健康养生视频、戏曲红歌大荟萃的人气社区";
                break;
            case OPERA_AD:
                logoUrl = AdManager.getInstance().getOperaLogoUrl();
                adNameStr = "戏曲多多";
                adDescStr = "热门戏曲红歌、广场舞、健康养生视频大全，给咱爸妈下载一个！";
                break;
            case TAIJI_AD:
                logoUrl = AdManager.getInstance().getTaijiLogoUrl();
                adNameStr = "多太极";
                adDescStr = "最全的太极教学视频，广场舞、戏曲红歌大荟萃";
                break;
        }

        adName.setText(adNameStr);
        adDesc.setText(adDescStr);

        AvatarLoader.displayCover(logoUrl, appLogo);
        // When clicks are limited, the row gets no listener and only the download button reacts.
        if (!AdManager.getInstance().isClickLimited()) {
            adContener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downLoad.performClick();
                }
            });
        }

        // The display name, not a package id, is what the fallback download dialog receives.
        final String adPakageName = adNameStr;

        downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventId = "";
                String marketConfig = "";
                String androidUrl = "";
                String packageName = "";

                // Chosen at click time, so the market config and download URL are read from
                // AdManager when the user taps, not when the header is bound.
                switch (type) {
                    case DJ_AD:
                        marketConfig = AdManager.getInstance().getDjMarketConfig();
                        androidUrl = AdManager.getInstance().getDjDownloadUrl();
                        // The album event is used only when the bean's mRid is the fixed album id.
                        // A bean matched by the name check instead (isDjAlbum / isKidAlbum) gets
                        // the search event. For example, KID_AD with mRid 80000069 logs
                        // EVENT_ERGE_ALBUM_SONG_DOWN, while a kid album found by name logs
                        // event_erge_search_down.
                        eventId = commonBean.mRid == 80000214 ? "EVENT_DJ_ALBUM_DOWN" : "event_dj_search_down";
                        packageName = "com.shoujiduoduo.dj";
                        break;
                    case KID_AD:
                        marketConfig = AdManager.getInstance().getKidMarketConfig();
                        androidUrl = AdManager.getInstance().getKidDownloadUrl();
                        eventId = commonBean.mRid == 80000069 ? "EVENT_ERGE_ALBUM_SONG_DOWN" : "event_erge_search_down";
                        packageName = "com.melnodex.child.story";
                        break;
                    case CARTOON_AD:
                        marketConfig = AdManager.getInstance().getCartoonMarketConfig();
                        androidUrl = AdManager.getInstance().getCartoonDownloadUrl();
                        eventId = commonBean.mRid == 80000069 ? "EVENT_ERGE_ALBUM_CARTOON_DOWN" : "event_cartoon_search_down";
                        packageName = "com.melnodex.duoduocartoon";
                        break;
                    case OLDBOY_AD:
                        marketConfig = AdManager.getInstance().getOldboyMarketConfig();
                        androidUrl = AdManager.getInstance().getOldboyDownloadUrl();
                        packageName = "com.melnodex.oldboy";
                        eventId = "EVENT_ALBUM_HEAD_OLDBOY_DOWN";
                        break;
                    case OPERA_AD:
                        marketConfig = AdManager.getInstance().getOperaMarketConfig();
                        androidUrl = AdManager.getInstance().getOperaDownloadUrl();
                        packageName = "com.melnodex.opera";
                        eventId = "EVENT_ALBUM_HEAD_OPERA_DOWN";
                        break;
                    case TAIJI_AD:
                        marketConfig = AdManager.getInstance().getTaijiMarketConfig();
                        androidUrl = AdManager.getInstance().getTaijiDownloadUrl();
                        packageName = "com.melnodex.taiji";
                        eventId = "EVENT_ALBUM_HEAD_TAIJI_DOWN";
                        break;
                }

                // Only a type with no case, which is NO_AD, leaves eventId empty; it returns
                // before the toast.
                if (TextUtils.isEmpty(eventId)) {
                    return;
                }

                // The toast appears before the market attempt, so it is also shown when the
                // fallback dialog follows.
                CustomToast.show("即将跳转应用市场");
                // openMarketDetail reports whether a market page opened. On true, the jump is
                // recorded with AppJumpTracker. On false, a download dialog is shown on
                // MainActivity's instance using the configured download URL.
                boolean hasMarket = AppMarketHelper.openMarketDetail(packageName, marketConfig, eventId);

                if (hasMarket) {
                    AppJumpTracker.onMarketOpened(packageName);
                }

                if (!hasMarket) {
                    AppMarketHelper.showDownloadDialog(MainActivity.getInstance(), androidUrl, packageName, adPakageName, eventId);
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is permanent for this instance, because removeAdView clears container.
                removeAdView();
            }
        });
    }

    /**
     * True only after a refresh that chose a real type; it does not check whether the header is
     * still attached.
     */
    public boolean hasAd() {
        return adType != null && adType != HeaderAdType.NO_AD;
    }

    /**
     * A second call does nothing, since container is already null.
     */
    public void removeAdView() {
        if (container != null) {
            container.removeView(headerView);
            container = null;
        }
    }

    public void refresh() {
        // Returns before adType is reset, so any earlier header and adType stay as they were.
        if (!AdManager.getInstance().isListHeadAdEnabled()) {
            return;
        }
        if (commonBean == null || container == null) {
            return;
        }

        // Reset on each refresh so that a choice from an earlier call is not kept when nothing
        // matches now.
        adType = HeaderAdType.NO_AD;

        // mPid 1 and 3 each select one sibling-app ad, but only when sibling ads are enabled, the
        // account is not already of that kind, and the app's package is not installed.
        if (commonBean.mPid == 1) {
            if (AdManager.getInstance().isSiblingAppAdEnabled()) {
                if (!AccountManager.isOldboy() && !CommonUtils.isPackageInstalled("com.melnodex.oldboy")) {
                    adType = HeaderAdType.OLDBOY_AD;
                }
            }
        } else if (commonBean.mPid == 3) {
            if (AdManager.getInstance().isSiblingAppAdEnabled()) {
                if (!AccountManager.isOpera() && !CommonUtils.isPackageInstalled("com.melnodex.opera")) {
                    adType = HeaderAdType.OPERA_AD;
                }
            }
        }

        // This block runs after the mPid block and overwrites its choice. Example: mPid 1 with
        // mRid 80000069, kid ads enabled and the kid package missing gives KID_AD instead of
        // OLDBOY_AD.
        if (commonBean.mRid == 80000069 || AdManager.getInstance().isKidAlbum(commonBean.mName)) {
            if (AdManager.getInstance().isKidAdEnabled()) {
                // If the kid package is installed, the cartoon app is offered instead. If both are
                // installed, adType keeps whatever the mPid block chose.
                if (!CommonUtils.isPackageInstalled("com.melnodex.child.story")) {
                    adType = HeaderAdType.KID_AD;
                } else if (!CommonUtils.isPackageInstalled("com.melnodex.duoduocartoon")) {
                    adType = HeaderAdType.CARTOON_AD;
                }
            }
        } else if (commonBean.mRid == 80000214 || AdManager.getInstance().isDjAlbum(commonBean.mName)) {
            //DJ专辑
            if (AdManager.getInstance().isDjAdEnabled()) {
                if (!CommonUtils.isPackageInstalled("com.shoujiduoduo.dj")) {
                    adType = HeaderAdType.DJ_AD;
                }
            }
        }

        // NO_AD takes down any header left by an earlier refresh and forgets it, so the next real
        // type inflates a fresh one.
        if (adType == HeaderAdType.NO_AD) {
            if (headerView != null) {
                container.removeView(headerView);
                headerView = null;
            }
        } else {
            if (headerView == null) {
                // Inflated with no parent, then added at index 0 so it sits above the container's
                // other children.
                headerView = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.view_ad_header, null);
                container.addView(headerView, 0);
            }
            bindAdView(adType);
        }

    }
}
