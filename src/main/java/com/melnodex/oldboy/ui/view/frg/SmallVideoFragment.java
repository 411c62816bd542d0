/*
 * Embeds a short-video content page from KsAdSDK in the layout's container and measures how the
 * user watches it. initData builds a KsScene from the ad source id and loads the KsContentPage. It
 * attaches listeners that log page and video events and count play starts, then places the page's
 * fragment as a child. A viewing session opens when the fragment becomes visible, through onResume
 * or setUserVisibleHint(true), which sets startTime and zeroes watchCount. It closes on pause or
 * hide, which store the elapsed time and play count in DataManager. Both closing paths skip saving
 * while startTime is 0.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AdIdResolver;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;

public class SmallVideoFragment extends BaseFragmentV2 {

    private ImageView loadingImage;
    private View loadFailedLayout;
    private View reloadButton;
    private ImageView backButton;
    private int retryCount = 0;
    /**
     * The content page's fragment. It is null until initData runs, so setUserVisibleHint ignores
     * calls made before then.
     */
    private Fragment contentFragment;
    /**
     * Read from the "is_show_title" argument in initData; true shows a back button.
     */
    private boolean showTitle = false;

    /**
     * The flag goes into the arguments Bundle, which Android restores when it re-creates the
     * fragment.
     */
    public static SmallVideoFragment newInstance(boolean showTitle) {
        SmallVideoFragment fragment = new SmallVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show_title", showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registers page-load, page and video listeners. Beyond logging, only page enter, play
     * completion and play error send analytics, and only play start changes state, by raising
     * watchCount.
     */
    private void addPageListeners(final KsContentPage contentPage) {

        contentPage.addPageLoadListener(new KsContentPage.OnPageLoadListener() {

            @Override
            public void onLoadStart(KsContentPage contentPage, int scene) {
                Logger.debug(TAG, "ContentPage=onLoadStart");
            }

            @Override
            public void onLoadFinish(KsContentPage contentPage, int scene) {
                Logger.debug(TAG, "ContentPage=onLoadFinish");
            }

            public void onPageLoad(KsContentPage contentPage) {


            }

            @Override
            public void onLoadError(KsContentPage contentPage, String errorMsg) {

            }
        });
        contentPage.setPageListener(new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem item) {
                Logger.error("ContentPage", "position: " + item.position + "页面Enter");

                AnalyticsManager.Ins_Analytics.sendEvent("ks_video_event", "start_play");
                AnalyticsManager.Ins_Analytics.sendEvent("ks_video_play");
            }

            @Override
            public void onPageLeave(KsContentPage.ContentItem item) {
                Logger.error("ContentPage", "position: " + item.position + "页面Leave");
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem item) {
                Logger.error("ContentPage", "position: " + item.position + "页面Pause");
            }

            @Override
            public void onPageResume(KsContentPage.ContentItem item) {
                Logger.error("ContentPage", "position: " + item.position + "页面Resume");
            }
        });
        contentPage.setVideoListener(new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem item) {
                // Counted only when a video starts playing; resumes arrive in onVideoPlayResume
                // and add nothing.
                watchCount++;
                Logger.error("ContentPage", "position: " + item.position + "视频PlayStart");
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem item) {
                Logger.error("ContentPage", "position: " + item.position + "视频PlayPaused");
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem item) {
                Logger.error("ContentPage", "position: " + item.position + "视频PlayResume");
            }

            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem item) {
                Logger.error("ContentPage", "position: " + item.position + "视频PlayCompleted");

                AnalyticsManager.Ins_Analytics.sendEvent("ks_video_event", "complete");
            }

            @Override
            public void onVideoPlayError(KsContentPage.ContentItem item, int what, int extra) {
                Logger.error("ContentPage", "position: " + item.position + "视频PlayError");

                AnalyticsManager.Ins_Analytics.sendEvent("ks_video_event", "error");
                // The error's what and extra codes are sent joined by '#'. For example, what 1 and
                // extra -1004 give "1#-1004".
                AnalyticsManager.Ins_Analytics.sendEvent("ks_video_error_event", what + "#" + extra);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.empty_fullline_adview;
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
        rootView.findViewById(R.id.container);
        loadingImage = (ImageView) rootView.findViewById(R.id.loading_iv);
        loadFailedLayout = rootView.findViewById(R.id.load_failed_layout);
        reloadButton = rootView.findViewById(R.id.btn_reload);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave showTitle false and the back button hidden.
            showTitle = bundle.getBoolean("is_show_title", false);
        }
        if (showTitle) {
            backButton = (ImageView) rootView.findViewById(R.id.iv_left_btn);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.handleBack(getAct());
                }
            });
        }
        // The retry click logs an event and swaps the failure layout for the loading image.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.Ins_Analytics.sendEvent("dpsdk_init_event", "retry");
                loadFailedLayout.setVisibility(View.GONE);
                if (null != loadingImage) {
                    loadingImage.setVisibility(View.VISIBLE);
                }
            }
        });

        // The scene is keyed by AdIdResolver's ad source id, and the loaded page supplies the
        // fragment that goes into R.id.container.
        KsScene firstScene = new KsScene.Builder(AdIdResolver.getAdSourceId()).build();
        KsContentPage contentPage = KsAdSDK.getLoadManager().loadContentPage(firstScene);
        // Listeners are attached before the page's fragment is placed, so events from the first
        // load reach them.
        addPageListeners(contentPage);
        contentFragment = contentPage.getFragment();
        // commitAllowingStateLoss lets the transaction go through after the host has saved its
        // state instead of throwing.
        getChildFragmentManager().beginTransaction().replace(R.id.container, contentFragment).commitAllowingStateLoss();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getAct() != null) {
            // Restores the status bar to theme_color when the view goes away, but only while
            // getAct() returns an activity.
            StatusBarUtils.setColor(getAct(), getAct().getResources().getColor(R.color.theme_color), 0);
        }
    }

    /**
     * Session start in milliseconds; 0 means no session is open.
     */
    private long startTime = 0;
    /**
     * Play starts counted since the current session opened.
     */
    private int watchCount = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment the user can see has a session to close here.
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("SmallVideoFragment");
            if (startTime == 0) {
                return;
            }
            Logger.debug("SPLASH_AD_IS_OLD_USER", "onPause---use_time" + (System.currentTimeMillis() - startTime));
            Logger.debug("SPLASH_AD_IS_OLD_USER", "onPause---watch_count" + watchCount);
            // The duration is now minus startTime. For example, a start at 10,000 and a pause at
            // 70,000 store 60,000 ms.
            DataManager.setWatchSmallVideoDuration(System.currentTimeMillis() - startTime);
            DataManager.setWatchSmallVideoCount(watchCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageStart("SmallVideoFragment");
            // The app's own video controller is paused if it is active and playing, so two players
            // do not run at once.
            if(PlayerManager.getVideoController().isActive()) {
                if(PlayerManager.getVideoController().isPlaying()) {
                    PlayerManager.getVideoController().pause();
                }
            }
            startTime = System.currentTimeMillis();
            watchCount = 0;
            Logger.debug("SPLASH_AD_IS_OLD_USER", "setUserVisibleHint---resume:" + startTime);
        }
    }

    /**
     * Nothing happens until contentFragment exists. The hint reaches the child before the isCreate
     * check, but session bookkeeping waits until isCreate is set.
     */
    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        if (contentFragment == null) {
            return;
        }
        contentFragment.setUserVisibleHint(isUserVisible);
        if (!isCreate) {
            return;
        }
        if (isUserVisible) {
            startTime = System.currentTimeMillis();
            watchCount = 0;
            Logger.debug("SPLASH_AD_IS_OLD_USER", "setUserVisibleHint---resume:" + startTime);
        } else {
            if (startTime == 0) {
                return;
            }
            Logger.debug("SPLASH_AD_IS_OLD_USER", "setUserVisibleHint---watchtime:" + (System.currentTimeMillis() - startTime));
            Logger.debug("SPLASH_AD_IS_OLD_USER", "setUserVisibleHint---watchcount:" + watchCount);
            DataManager.setWatchSmallVideoDuration(System.currentTimeMillis() - startTime);
            DataManager.setWatchSmallVideoCount(watchCount);
            // Clearing startTime closes the session, so a second hide without a new start skips
            // saving.
            startTime = 0;
        }
    }
}
