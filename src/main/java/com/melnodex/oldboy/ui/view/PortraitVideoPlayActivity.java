/*
 * Hosts portrait video playback: a player area with a controller overlay on top and one
 * recommendation page underneath, and it answers the VideoHost callbacks that the controller
 * makes. Playback takes this path: initViews reads the intent extras, then resumeCurrentPlay logs
 * the previous play, records history and takes the current bean from the shared video controller
 * in PlayerManager. playVideo then checks the stream URL, prepareAndPlay picks the player and
 * checks download, network and permission state, and startPlayer loads the URL and then an ad.
 * Rotation resizes the player and hides or shows the content pane, and the lifecycle callbacks
 * pause or resume the player, banner and float control. A handler re-checks elapsed time every
 * minute to show a float control, and the static Instance points at the live activity.
 */
package com.melnodex.oldboy.ui.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.view.PortraitBannerAdView;
import com.melnodex.oldboy.ad.callback.AdCallback;
import com.melnodex.oldboy.base.db.HistoryDao;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.bean.list.EpVideoListCache;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.mgr.HistoryDataMgr;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.RangeEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.live.manager.LivebcFloatControl;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.frg.PortraitRecommendFrg;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.notch.NotchUtils;
import com.melnodex.oldboy.video.PlayRecordUtils;
import com.melnodex.oldboy.video.PortraitMvPlayer;
import com.melnodex.oldboy.video.controller.PortraitVideoController;
import com.melnodex.oldboy.video.player.VideoCacheCallback;
import com.melnodex.oldboy.video.player.VideoHost;
import com.melnodex.oldboy.video.player.VideoPlayerView;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 竖屏视频播放
 */
public class PortraitVideoPlayActivity extends BaseActivity implements VideoHost {

    private static final String TAG = PortraitVideoPlayActivity.class.getSimpleName();
    /**
     * The what code of the once-a-minute elapsed-time check that mHandler handles; initViews
     * queues it only when the video play ad is enabled.
     */
    private static final int MSG_CHECK_TIMEOUT = 20001;
    /**
     * Set in initViews and cleared at the end of finish, so it is non-null only between those two
     * calls.
     */
    public static PortraitVideoPlayActivity Instance;
    private PortraitMvPlayer mPlayer;
    private VideoPlayerView mController;
    private SourceType mSourceType = SourceType.Melnodex;
    private LinearLayout ll;
    /**
     * Filled by createController and keyed by source type; prepareAndPlay reads only the Melnodex
     * entry.
     */
    HashMap<SourceType, VideoCacheCallback> playerBySource = new HashMap<>();
    private MagicIndicator mIndicator;
    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private PortraitBannerAdView bannerAdView;
    private RelativeLayout rlPortraitCtrl;
    /**
     * Stays true until the first resumeCurrentPlay passes its logging and ad branch, which behaves
     * differently on that first call.
     */
    private boolean isFirstPlay = true;
    /**
     * Written by onMultiWindowModeChanged and read by onConfigurationChanged to choose how screen
     * metrics are refreshed.
     */
    private boolean isMultiWindow = false;
    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED and matches neither landscape nor
     * portrait, so the first configuration change seen while not paused always runs the layout
     * branch.
     */
    private int lastOrientation;
    private ViewStub floatViewStub;
    private LivebcFloatControl floatControl;
    private List<Integer> tabColors = new ArrayList<>();
    /**
     * Read from the "last_play_id" extra; -1 means no id was passed.
     */
    private int mLastPlayId = -1;
    private boolean isFromNotification = false;
    /**
     * True when this activity was opened for the video that is already current; the first
     * resumeCurrentPlay then skips the stop and suppresses the start ad.
     */
    private boolean isResumeSameVideo = false;
    private boolean isSendPlayLog = true;
    /**
     * Set by onPause and cleared by onResume; while it is true, onConfigurationChanged skips the
     * resize logic.
     */
    private boolean isPaused = false;
    private long mStartTime;
    /**
     * 0 until the five-minute float control has been shown once, then 1, so that show happens only
     * once.
     */
    private int idleStage = 0;
    /**
     * Runs on the main thread and re-queues itself every 60 s. Trace: the check at about 1 min
     * sees under 5 min and re-queues; the first check past 5 min with stage 0 shows the float,
     * sets stage 1 and re-queues; later checks re-queue until more than 20 min have passed, when
     * the float is shown and no further check is queued.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CHECK_TIMEOUT) {
                // 20 * 60 * 1000 = 1,200,000 ms; this branch does not re-queue, so it ends the
                // timer.
                if (System.currentTimeMillis() - mStartTime > 20 * 60 * 1000) {
                    //超过20分钟，显示浮窗
                    showFloatControl();
                } else if (System.currentTimeMillis() - mStartTime > 5 * 60 * 1000 && idleStage == 0) {
                    //超过5分钟，显示一次浮窗
                    idleStage = 1;
                    showFloatControl();
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 60 * 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 60 * 1000);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protrait_video_play;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    /**
     * Builds a bean whose only field set is the display name.
     */
    private CommonBean createRecommendBean() {
        CommonBean bean = new CommonBean();
        bean.mName = "视频播放推荐";
        return bean;
    }


    /**
     * @param determinBean 确定要播放的视频
     */
    private void prepareAndPlay(final CommonBean determinBean) {
        // A player registered for the Melnodex source through createController takes precedence over
        // the layout's own player.
        VideoCacheCallback player = playerBySource.get(SourceType.Melnodex);
        if (player != null) {
            getController().setVideoPlayerHost(player);
        } else {
            getController().setVideoPlayerHost(mPlayer);
        }
        // The layout's player is made visible even when a registered source player has been handed
        // to the controller.
        mPlayer.setVisibility(View.VISIBLE);

        // A bean that the download manager does not hold is played online; one it does hold is
        // played from local storage and may need the storage permission.
        if (!DownloadManager2.getInstance().contains(determinBean)) {
            // The item is recorded as completed but is no longer among the downloads, so it is
            // marked FAILED and playback falls back to online.
            if (DownloadManager2.getInstance().isCompleted(determinBean.mRid)) {
                // 播放的歌曲还存在列表，但是下载列表已经删除
                CustomToast.show("下载视频已删除，尝试在线播放");
                DownloadManager2.getInstance().updateState(determinBean, DownloadState.FAILED);
            }
            // With no network the controller shows ERROR and nothing is loaded.
            if (!NetworkUtils.isNetworkConnected()) {
                getController().onPlayStateChanged(PlayState.ERROR);
                CustomToast.show("您当前处于无网络状态，请检测重试");
                return;
            }
            // On mobile data the user must confirm first. Cancel calls pause(); continue sets the
            // process-wide AppState.PLAY_NOT_WIFI flag, so later plays skip this dialog.
            if (NetworkUtils.isMobileNetwork() && !AppState.PLAY_NOT_WIFI) {
                DuoDialogUtils.obtain(this, R.id.video_dialog).showDefault("提示",
                        "当前正在使用手机流量，流量费用由运营商收取，确定要继续播放吗？",
                        new DialogButton("取消 ", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pause();
                            }
                        }),
                        new DialogButton("继续播放 ", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppState.PLAY_NOT_WIFI = true;
                                startPlayer();
                            }
                        })
                );
                return;
            }
            startPlayer();
        } else {
            // Plays at once with the storage permission. Without it, a confirm dialog is shown
            // only when a download task exists for the id, and playback starts only after the
            // permission is granted. Otherwise it plays directly.
            if (PermissionUtils2.hasStoragePermissionsGranted()) {
                startPlayer();
            } else if (DownloadManager2.getInstance().hasTask(determinBean.mRid)) {// 有下载任务才需要判断权限
                final ConfirmDialog cDialog = new ConfirmDialog(PortraitVideoPlayActivity.this, false);
                cDialog.show();
                cDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        PermissionUtils2.requestStoragePermissions(new PermissionUtils2.PermissionListener() {
                            @Override
                            public void onDenied(List<String> permissions, boolean alwaysDenied) {
                                CustomToast.show("需要获取到手机存储权限才可以播放");
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean alwaysDenied) {
                                startPlayer();
                            }
                        });
                    }
                });
            } else {
                startPlayer();
            }
        }
    }

    /**
     * Creates the PortraitVideoController lazily on first use with empty ad callbacks, so after
     * the first call every caller shares the same controller instance.
     */
    private VideoPlayerView getController() {
        if (mController == null) {
            mController = new PortraitVideoController(this, this, new AdCallback() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdVisibilityChanged(boolean visible) {

                }
            });
        }
        return mController;
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        if (PlayerManager.getVideoController().getCurBean2() == null) {
            this.finish();
        }
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    protected void initListeners() {
        initPages();
    }

    /**
     * Builds one "简介" page with a PortraitRecommendFrg. The indicator is hidden but still bound to
     * the pager, and selecting a page sends an analytics event with its title.
     */
    private void initPages() {
        mTitles.clear();
        mFragments.clear();
        mTitles.add("简介");
        mIndicator.setVisibility(View.GONE);
        mFragments.add(PortraitRecommendFrg.newInstance());
        // With one fragment this passes 0; ViewPager raises limits below 1 to 1.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mViewPager.setAdapter(new CommonPagerAdapter(PortraitVideoPlayActivity.this, mFragments, mTitles));
        //配置
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new TabIndicatorAdapter2(mViewPager, mTitles,tabColors));
        mIndicator.setNavigator(commonNavigator);

        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        //绑定
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.onPageSelected(position);
                AnalyticsManager.Ins_Analytics.sendEvent("home_nav_click", mTitles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mIndicator.onPageScrollStateChanged(state);
            }
        });
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        EventBus.register(this);
        Instance = this;
        mStartTime = System.currentTimeMillis();
        mController = getController();
        // When the activity starts in multi-window mode the controller shows loading;
        // onMultiWindowModeChanged(false) clears it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && isInMultiWindowMode()) {
            if (mController != null) {
                mController.setLoading(true);
            }
        }

        floatViewStub = findViewById(R.id.lbc_floatView);

        rlPortraitCtrl = findViewById(R.id.rl_portrait_ctrl);

        // 210 dp matches the player height that onConfigurationChanged restores in portrait.
        rlPortraitCtrl.addView(mController.getPlugin(), 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(210.0F)));
        mPlayer = findViewById(R.id.portrait_player);
        mPlayer.setBackgroundColor(0);
        ll = findViewById(R.id.ll_content);
        mViewPager = findViewById(R.id.vp_main);
        mIndicator = findViewById(R.id.tab_indicator);

        // The ad manager's banner position picks which of the two banner views in the layout is
        // used; only the chosen one is scheduled.
        if ("top".equals(AdManager.getInstance().getBannerPosition())) {
            bannerAdView = findViewById(R.id.p_banner_ad2);
        } else {
            bannerAdView = findViewById(R.id.p_banner_ad);
        }
        bannerAdView.scheduleAd(this);

        mLastPlayId = getIntent().getIntExtra("last_play_id", -1);
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        isSendPlayLog = getIntent().getBooleanExtra("is_send_play_log", true);
        CommonBean curBean = PlaylistManager.getInstance().getCurBean();
        int curId = curBean != null ? curBean.mRid : -1;
        // Example: last_play_id 42 with a current bean whose mRid is 42 gives true. A missing
        // extra (-1) never matches, even if the current id is also -1, but opening from a
        // notification alone is enough.
        if ((mLastPlayId != -1 && mLastPlayId == curId) || isFromNotification) {
            isResumeSameVideo = true;
        }
        resumeCurrentPlay();

        if (AdManager.getInstance().isVideoPlayAdEnabled()) {
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 60 * 1000);
        }
    }

    /**
     * Passes controllAdVisiblity to the player's URL load, then loadAD uses the same flag to
     * choose between the start ad and the banner.
     */
    private void startPlayer() {
        PlayVideoLog.getInstance().setPlayerType("melnodex");
        if (mPlayer != null) {
            mPlayer.loadMvUrl(controllAdVisiblity);
        }
        loadAD();
    }

    /**
     * 播放详情信息
     *
     * @param bean
     */
    private void playVideo(final CommonBean bean) {
        // Stops the player, shows PREPAREING and hides the controls. If an ad is showing and
        // hasNext() is true, the ad stays up with the bean's play record and nothing loads.
        // Otherwise it leaves full screen and checks the URL.
        stopPlayer();
        getController().onPlayStateChanged(PlayState.PREPAREING);
        if (mController != null) {
            mController.hideControls();
        }
        if (getController().isAdShowing()) {
            if (hasNext()) {
                getController().setAdVisible(true, PlayRecordUtils.getPlayRecord(bean));
                return;
            } else {
                getController().setFullScreen(false);
            }
        }
        mSourceType = bean.mResSrc;
        //获取视频播放地址
        if (!StringUtils.isEmpty(bean.mDUrl) && (bean.mDUrl.endsWith(".mp4") || bean.mDUrl.endsWith(".mdl") || bean.mDUrl.endsWith(".acc"))) {
            mSourceType = SourceType.Melnodex;
            prepareAndPlay(bean);
        } else {
            if (mController != null) {
                mController.onPlayStateChanged(PlayState.VIDEO_TAKE_OFF);
            }
            AnalyticsManager.Ins_Analytics.sendEvent("event_video_no_ddurl", bean.mFrPath);

            // The download play is logged only for completed downloads, and with id 0 when the
            // bean came from search.
            if (DownloadManager2.getInstance().isCompleted(bean.mRid)) {
                EventLogger
                        .logPlayDownload(!bean.isSearch ? bean.mRid : 0, bean.mThirdPartyId);
            }
        }
    }

    /**
     * Finishes the activity only when the current page is a PortraitRecommendFrg and its
     * hideEpisodePanelIfShown() returns true; in every other case it does nothing.
     */
    private void finishFromRecommend() {
        Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
        if (fragment instanceof PortraitRecommendFrg && ((PortraitRecommendFrg) fragment).hideEpisodePanelIfShown()) {
            finish();
        }
    }

    /**
     * Only the first fragment is refreshed, because initPages creates just that one.
     */
    private void refreshRecommendFragment() {
        if (mFragments != null && mFragments.size() > 0) {
            Fragment fragment = mFragments.get(0);
            if (fragment instanceof PortraitRecommendFrg) {
                ((PortraitRecommendFrg) fragment).refreshCurrentInfo();
            }
        }
    }

    private void stopPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * 更新推荐视频列表
     */
    public void updateVideoList(CommonBeanList list) {
        // The same list goes to the controller as its playlist and is appended to the
        // recommendation feed.
        VideoPlayerView controller = getController();
        if (controller != null) {
            controller.setPlaylist(list);
        }
        if (mFragments.size() > 0) {
            Fragment fragment = mFragments.get(0);
            if (fragment instanceof PortraitRecommendFrg) {
                ((PortraitRecommendFrg) fragment).appendFeed(list);
            }
        }
    }

    protected void resumeCurrentPlay() {
        // After the first call, the previous play is reported as "audio" if the controls are
        // showing and as "video" otherwise, then the log reloads from the player.
        if (!isFirstPlay) {
            if (getController().isControlsShowing()) {
                PlayVideoLog.getInstance().setPlayMode("audio");
            } else {
                PlayVideoLog.getInstance().setPlayMode("video");
            }
            PlayVideoLog.getInstance().report();
            PlayVideoLog.getInstance().loadFromPlayer();
        }
        // Reset on every call, so ad suppression lasts for one play only.
        controllAdVisiblity = true;
        // When the shared controller is not sending play logs and the controls are hidden, only
        // the log reloads: the player is not stopped and the ad flag stays true.
        if (!PlayerManager.getVideoController().isSendPlayLog() && !getController().isControlsShowing()) {
            PlayVideoLog.getInstance().loadFromPlayer();
        } else {
            // On the first call for the same video, the running playback is kept and the start ad
            // is suppressed.
            if ((isFirstPlay && isResumeSameVideo)) {
                controllAdVisiblity = false;
            } else {
                if (isFirstPlay && isSendPlayLog) {
                    PlayVideoLog.getInstance().setPlayMode("audio");
                    PlayVideoLog.getInstance().report();
                    PlayVideoLog.getInstance().loadFromPlayer();
                }
                // With no started activities in the app, the start ad is suppressed for this play.
                if (!App.getContext().hasStartedActivities()) {
                    controllAdVisiblity = false;
                }
                PlayerManager.getVideoController().stop();
            }
            if (!getController().isControlsShowing()) {
                getController().showControls();
            }
        }
        // Cleared before the null-bean return, so even a call that plays nothing ends first-play
        // handling.
        isFirstPlay = false;
        CommonBean bean = PlayerManager.getVideoController().getCurBean2();
        if (bean == null) {
            return;
        }
        reset();
        // For an episode (videoId > 0), history records the parent and its list is cached to
        // "<parent rid>.list.tmp", but only when the parent has episodes. A plain video records
        // itself.
        if (bean.videoId > 0) {
            final CommonBean parentBean = PlayerManager.getVideoController().getParentBean();
            if (parentBean != null && parentBean.epCount > 0) {
                HistoryDataMgr.getInstance().addHistory(null, parentBean);
                EpVideoListCache cache = new EpVideoListCache(parentBean.mRid + ".list.tmp");
                cache.onWriteCache(parentBean);
            }
        } else {
            HistoryDataMgr.getInstance().addHistory(null, bean);
        }
        playVideo(bean);
    }

    /**
     * Does nothing before initViews has found the stub. Reuses one LivebcFloatControl and tells it
     * whether the screen is in landscape.
     */
    public void showFloatControl() {
        if (floatViewStub != null) {
            if (floatControl == null) {
                floatControl = new LivebcFloatControl(this, floatViewStub);
            }
            Configuration cfg = getResources().getConfiguration();
            floatControl.playVideo(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE, 15);
        }
    }

    @Override
    public void resume() {
        if (mController != null) {
            mController.resumeAd();
        }
        VideoCacheCallback player = getController().getVideoPlayer();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void pause() {
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ll.setVisibility(View.VISIBLE);
            getController().setProgress(3);
        } else {
            finishFromRecommend();
        }
    }

    @Override
    public void finish() {
        super.finish();
        CommonBean playbean = PlayerManager.getVideoController().getCurBean2();
        if (!PlayerManager.getVideoController().isSendPlayLog()) {
            PlayVideoLog.getInstance().report();
        } else {
            if (playbean != null) {
                EventBus.postSticky(new RangeEvent(0, playbean.mRid));
            }
        }
        if (playbean != null) {
            if (playbean.videoId > 0) {
                final CommonBean parentBean = PlayerManager.getVideoController().getParentBean();
                if (parentBean != null && parentBean.epCount > 0) {
                    HistoryDao.getInstance().notifyInserted(parentBean);
                }
            } else {
                HistoryDao.getInstance().notifyInserted(playbean);
            }
        }
        // Teardown sits in a try block so that an exception still lets the banner reset and
        // Instance clear.
        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.destroy();
            }
            if (getController() != null) {
                getController().onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bannerAdView != null) {
            bannerAdView.reset();
        }

        Instance = null;
    }

    @Override
    public void stopAndPlayNext() {
        if (ClickThrottle.isAllowedWithin("videoplaynext", 500)) {
            stopPlayer();
            CurPlaylist curPlaylist = PlayerManager.getVideoController().getPlaylist();
            if (curPlaylist == null) {
                return;
            }
            if (curPlaylist.size() == 0) {
                return;
            }
            final int size = curPlaylist.size();
            int nextInx = (curPlaylist.getCurIndex() + 1) % size;
            PlayerManager.getVideoController().setCurIndex(nextInx, -1);
            resumeCurrentPlay();
        }

    }

    @Override
    public void seekToPosition(int position) {
        int pos = PlayRecordUtils.getPlayIndex(PlayerManager.getVideoController().getParentBean());
        PlayerManager.getVideoController().setCurIndex(position, pos);
        if (mController != null) {
            mController.showAd();
        }
        resumeCurrentPlay();
        refreshRecommendFragment();
    }

    @Override
    public boolean isPlaying() {
        VideoCacheCallback player = getController().getVideoPlayer();
        // False when the controller holds no player.
        return !(player == null || !player.isPlaying());
    }

    @Override
    public boolean hasNext() {
        CommonBean curBean = PlayerManager.getVideoController().getCurBean2();
        if (curBean != null) {
            return !StringUtils.isEmpty(curBean.mDUrl);
        }
        return false;
    }

    @Override
    public VideoPlayerView createController(VideoCacheCallback player, SourceType type) {
        if (type != null && player != null) {
            playerBySource.put(type, player);
        }
        return getController();
    }

    @Override
    public void loadAD() {
        if (controllAdVisiblity) {
            mController.loadAd(true, null, AdUnitName.PORTRAIT_VIDEO_START_AD);
        } else {
            bannerAdView.scheduleAd(this);
        }

    }

    @Override
    public void setVolume(int index) {
        PlayerManager.getVideoController().setEpisodeIndex(index);
        if (mController != null) {
            mController.showAd();
        }
        resumeCurrentPlay();
        refreshRecommendFragment();
    }

    @Override
    public void reset() {
        NotificationUtils.getInstance().updateNotification(true);

    }

    @Override
    public void next() {
        if (ClickThrottle.isAllowedWithin("videoplaynext", 500)) {
            CurPlaylist curPlaylist = PlayerManager.getVideoController().getPlaylist();
            if (curPlaylist == null) {
                return;
            }
            final CommonBean next = curPlaylist.getNext();
            if (next != null) {
                resumeCurrentPlay();
                refreshRecommendFragment();
            } else {
                CustomToast.show("没有下一首了");
            }
        }

    }

    @Override
    public void onBackPressed() {
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        finishFromRecommend();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "onConfigurationChanged==");
        // The notch is adapted only when entering landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            NotchUtils.getInstance().adaptNotch(this);
        }
        //横竖屏切换
        if (!isMultiWindow && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode())) {
            DeviceInfo.initScreenMetrics(this);
        } else {
            DeviceInfo.HEIGHT = DensityUtils.dpToPx(newConfig.screenHeightDp);
            if (mController != null) {
                mController.setLoading(true);
            }
        }
        // Resizing runs only while not paused and only when the orientation has changed; it
        // returns after handling, so full screen is applied at the end only when paused or the
        // orientation is unchanged. A null content pane returns without either.
        if (!isPaused) {
            if (lastOrientation != newConfig.orientation) {
                lastOrientation = newConfig.orientation;

                if (ll == null) {
                    return;
                }
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ll.setVisibility(View.GONE);
                    mController.setProgress(0);

                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mPlayer.getLayoutParams();
                    // DeviceInfo.HEIGHT becomes the width and WIDTH the height, so the player
                    // fills the rotated screen. The banner is paused unless the controller's ad is
                    // visible.
                    layout.width = DeviceInfo.HEIGHT;
                    layout.height = DeviceInfo.WIDTH;
                    mPlayer.setLayoutParams(layout);
                    ScreenUtils.enterFullScreen(this);
                    if (!mController.isAdVisible()) {
                        bannerAdView.pause();
                    }
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ScreenUtils.exitFullScreen(this);
                    ll.setVisibility(View.VISIBLE);
                    mController.setProgress(3);

                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mPlayer.getLayoutParams();
                    // In portrait the player goes back to full width at 210 dp. The banner is
                    // scheduled if it has not shown an ad, otherwise resumed, unless the
                    // controller's ad is visible.
                    layout.width = DeviceInfo.WIDTH;
                    layout.height = DensityUtils.dpToPx(210.0F);
                    mPlayer.setLayoutParams(layout);
                    if (!mController.isAdVisible()) {
                        if (!bannerAdView.isAdShown()) {
                            bannerAdView.scheduleAd(this);
                        } else {
                            bannerAdView.resume();
                        }
                    }

                }
                return;
            }
        }
        ScreenUtils.enterFullScreen(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing callbacks and messages with a null token drops every queued timeout check, so
        // the handler cannot show a float control after destroy.
        EventBus.cancelEventDelivery(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof VipStateEvent) {
            if (bannerAdView != null) {
                bannerAdView.reset();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        isMultiWindow = isInMultiWindowMode;
        Logger.debug(TAG, "onMultiWindowModeChanged==");
        if (!isMultiWindow) {
            DeviceInfo.initScreenMetrics(this);
            if (mController != null) {
                mController.setLoading(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity paused so that rotations in the background skip resizing. The banner
        // pauses only in portrait and only if it has shown an ad.
        isPaused = true;
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (bannerAdView != null && bannerAdView.isAdShown()) {
                bannerAdView.pause();
            }
        }
        if (mController != null) {
            // Returns early when the controls are showing, which also skips pausing the float
            // control.
            if (mController.isControlsShowing()) {
                return;
            }
            // The layout's player is paused only for the Melnodex source and only when no ad is
            // showing. An ad on screen leaves player and ad untouched.
            if (!mController.isAdShowing()) {
                if (mSourceType == SourceType.Melnodex) {
                    if (mPlayer != null) {
                        mPlayer.pauseFragment();
                    }
                }
                mController.pauseAd();
            }
        }
        if (floatControl != null) {
            floatControl.pause();
        }
    }

    /**
     * True by default and reset to true by each resumeCurrentPlay; set to false only for the first
     * play of the same video or when no activities have started. Read by startPlayer and loadAD.
     */
    private boolean controllAdVisiblity = true;

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.enterFullScreen(this);
        } else {
            if (bannerAdView != null && bannerAdView.isAdShown()) {
                bannerAdView.resume();
            }
        }
        // Mirrors onPause: the fragment is resumed only when neither ad nor controls are showing
        // and the source is Melnodex.
        if (mController != null && !mController.isAdShowing() && !mController.isControlsShowing() && mSourceType == SourceType.Melnodex) {
            if (mPlayer != null)
                mPlayer.resumeFragment();
        }
        if (mController != null) {
            mController.hideAdControls();
        }
        DuoService service = DuoService.mIns;
        if (service != null) {
            service.requestAudioFocus();
        }
        if (floatControl != null) {
            floatControl.resume();
        }
    }

    @Override
    public void release() {
        CurPlaylist curPlaylist = PlayerManager.getVideoController().getPlaylist();
        if (curPlaylist == null) {
            return;
        }
        final CommonBean prev = curPlaylist.getPrev();
        if (prev != null) {
            resumeCurrentPlay();
            refreshRecommendFragment();
        } else {
            CustomToast.show("没有上一首了");
        }

    }
}
