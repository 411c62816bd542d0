/*
 * Plays full-screen landscape video for the current bean held by PlayerManager's video controller.
 * initViews builds the controller, attaches its view, finds the layout's player and calls
 * playCurrent. playCurrent reports the previous play log, decides whether the start ad shows,
 * records history and calls prepareAndPlay. prepareAndPlay checks the URL suffix and hands off to
 * startPlayback, which gates the start on download, network and storage-permission state before
 * startPlayingNow loads the URL and the ad. The VideoHost callbacks walk the shared playlist and
 * re-enter playCurrent, and finish reports the log, releases the player and clears the static
 * Instance.
 */
package com.melnodex.oldboy.ui.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.base.db.HistoryDao;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.HistoryDataMgr;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.RangeEvent;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.test.MvPluginController;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.notch.NotchUtils;
import com.melnodex.oldboy.video.DuoMvPlayer;
import com.melnodex.oldboy.video.PlayRecordUtils;
import com.melnodex.oldboy.video.controller.DuoVideoController;
import com.melnodex.oldboy.video.player.VideoCacheCallback;
import com.melnodex.oldboy.video.player.VideoHost;
import com.melnodex.oldboy.video.player.VideoPlayerView;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;
import com.melnodex.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class VideoPlayActivity extends BaseActivity implements VideoHost {
    /**
     * Static handle set in initViews and cleared in finish.
     */
    public static VideoPlayActivity Instance;
    private static final String TAG = VideoPlayActivity.class.getSimpleName();
    private DuoMvPlayer player;
    private VideoPlayerView controller;
    /**
     * Rid passed by the launching intent under "last_play_id"; -1 means none. initViews compares
     * it with the current bean's rid.
     */
    private int lastPlayId = -1;
    /**
     * Source of the bean being prepared; onPause and onResume drive the Melnodex player only while
     * this equals SourceType.Melnodex.
     */
    private SourceType sourceType = SourceType.Melnodex;

    private AudioFocusRequest audioFocusRequest;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Players registered by createController, keyed by source; startPlayback looks up only the
     * Melnodex entry, and a second registration for a source replaces the first.
     */
    HashMap<SourceType, VideoCacheCallback> playerMap = new HashMap<>();
    /**
     * Starts true so the landscape request in initViews takes effect; onResume clears it, after
     * which setRequestedOrientation ignores every call.
     */
    private boolean orientationEnabled = true;

    /**
     * True until the first playCurrent; the report of a previous play's log happens only on later
     * calls.
     */
    private boolean firstPlay = true;

    private boolean autoPlayEnabled = true;
    private boolean inMultiWindowMode = false;
    /**
     * Set in initViews when the intent's last id matches the current bean or the launch came from
     * the notification; on the first play it suppresses the start ad and leaves the shared video
     * controller running.
     */
    private boolean samePlayAsLast = false;
    private boolean fromNotification = false;
    /**
     * From intent extra "is_send_play_log", default true; on the first play it decides whether the
     * audio-mode log is reported.
     */
    private boolean sendPlayLog = true;
    /**
     * Recomputed on each playCurrent, then passed to loadMvUrl and to the controller's start ad
     * request.
     */
    private boolean showAd = true;

    /**
     * Binds the controller to the Melnodex player registered through createController, or to this
     * activity's own player if none is registered. It then starts at once, shows a confirm dialog,
     * or asks for storage permission, depending on download and network state.
     */
    private void startPlayback(final CommonBean bd) {
        // A player registered for Melnodex takes precedence; this.player is bound only if it also
        // implements VideoCacheCallback.
        VideoCacheCallback player = playerMap.get(SourceType.Melnodex);
        if (player != null) {
            getController().setVideoPlayerHost(player);
        } else if (this.player instanceof VideoCacheCallback) {
            getController().setVideoPlayerHost(this.player);
        }
        if (this.player != null) {
            this.player.setVisibility(View.VISIBLE);
        }
        // Not in the download manager, so the bean streams online; if a completed download record
        // still exists for its rid, that record is marked FAILED first.
        if (!DownloadManager2.getInstance().contains(bd)) {
            if (DownloadManager2.getInstance().isCompleted(bd.mRid)) {
                CustomToast.show("下载视频已删除，尝试在线播放");
                DownloadManager2.getInstance().updateState(bd, DownloadState.FAILED);
            }
            // With no network the controller shows ERROR and nothing starts.
            if (!NetworkUtils.isNetworkAvailable()) { // 断网
                getController().onPlayStateChanged(PlayState.ERROR);
                CustomToast.show("您当前处于无网络状态，请检测重试");
            } else if (NetworkUtils.isMobileNetwork() && !AppState.PLAY_NOT_WIFI) {
                DuoDialogUtils.obtain(this, R.id.video_dialog)
                        .showDefault("提示", "当前正在使用手机流量，流量费用由运营商收取，确定要继续播放吗？",
                                new DialogButton("取消 ", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pause();
                                    }
                                }), new DialogButton("继续播放 ", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppState.PLAY_NOT_WIFI = true;
                                        startPlayingNow();
                                    }
                                }));
            } else {
                startPlayingNow();
            }
        } else {
            // Bean is in the download manager: with storage permission it starts at once; without
            // it, it still starts if no task exists for the rid, otherwise a confirm dialog leads
            // to the permission request.
            if (PermissionUtils2.hasStoragePermissionsGranted()) {
                startPlayingNow();
            } else {
                if (!DownloadManager2.getInstance().hasTask(bd.mRid)) {
                    startPlayingNow();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(this, false);
                    dialog.show();
                    dialog.setListener(new ConfirmDialog.OnSureClickListener() {

                        @Override
                        public void onSureClick() {
                            PermissionUtils2.requestStoragePermission(new PermissionUtils2.PermissionListener() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    startPlayingNow();
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // On denial only the toast shows; playback does not start.
                                    CustomToast.show("需要获取到手机存储权限才可以播放");
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the controller once: the plugin controller when DataManager.isOpenTest() is true,
     * otherwise DuoVideoController. Later calls return the same instance, so the choice holds for
     * this activity's life.
     */
    private VideoPlayerView getController() {
        if (controller == null) {
            if (DataManager.isOpenTest()) {
                controller = new MvPluginController(this, this);
            } else {
                controller = new DuoVideoController(this, this);
            }
        }

        return controller;
    }

    /**
     * Below API 16 only the window fullscreen flag is set; from 16 on, immersive sticky flags hide
     * both bars while the layout keeps its full size. Called from initViews, onResume and on
     * leaving multi-window.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航条
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态条
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局延伸到状态条区域
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 隐藏导航条后布局不受影响
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 粘性沉浸式界面
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Records the player type, loads the URL with the current showAd value, then requests the
     * start ad; the ad request runs even when player is null.
     */
    private void startPlayingNow() {
        PlayVideoLog.getInstance().setPlayerType("melnodex");
        if (player != null) {
            player.loadMvUrl(showAd);
        }
        loadAD();
    }

    private void prepareAndPlay(final CommonBean bd) {
        // The old stream is stopped before the controller switches to PREPAREING.
        stopPlayer();
        getController().onPlayStateChanged(PlayState.PREPAREING);

        if (controller != null)
            controller.hideControls();

        // 正在显示广告时
        if (getController().isAdShowing()) {
            // While an ad is up and the current bean has a URL, the ad stays visible at the bean's
            // saved play position and preparation stops here; otherwise full screen is dropped and
            // preparation continues.
            if (hasNext()) {
                getController().setAdVisible(true, PlayRecordUtils.getPlayPosition(bd));
                return;
            } else {
                getController().setFullScreen(false);
            }
        }

        // Kept as the bean's source when the URL is rejected, so onPause and onResume then leave
        // the Melnodex player alone.
        sourceType = bd.mResSrc;

        // Only URLs ending in .mp4, .mdl or .acc play. For example "a.m3u8" or an empty URL sets
        // VIDEO_TAKE_OFF and sends event_video_no_ddurl with mFrPath; a completed download for the
        // rid is also logged, with rid 0 for search results.
        if (StringUtils.isEmpty(bd.mDUrl) || !(bd.mDUrl.endsWith(".mp4") || bd.mDUrl.endsWith(".mdl") || bd.mDUrl.endsWith(".acc"))) {
            if (controller != null) {
                controller.onPlayStateChanged(PlayState.VIDEO_TAKE_OFF);
            }

            AnalyticsManager.Ins_Analytics.sendEvent("event_video_no_ddurl", bd.mFrPath);

            if (DownloadManager2.getInstance().isCompleted(bd.mRid)) {// 下载的视频不存在
                EventLogger.logPlayDownload(bd.isSearch ? 0 : bd.mRid, bd.mThirdPartyId);
            }
            return;
        }
        // Source becomes Melnodex only once the URL passes the suffix check.
        sourceType = SourceType.Melnodex;
        startPlayback(bd);
    }

    private void exitActivity() {
        // All teardown happens in the overridden finish.
        finish();
        Logger.debug(TAG, "back_press");
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    // 设置播放列表
    public void setList(CommonBeanList list) {
        // getController creates the controller if it does not exist yet, so the list is never
        // dropped.
        VideoPlayerView controller = getController();
        if (controller != null) {
            controller.setPlaylist(list);
        }
    }

    protected void playCurrent() {
        // On later calls the previous play is reported as "audio" when controls are showing, else
        // "video", then the log is reloaded from the player.
        if (!firstPlay) {
            if (getController().isControlsShowing()) {
                PlayVideoLog.getInstance().setPlayMode("audio");
            } else {
                PlayVideoLog.getInstance().setPlayMode("video");
            }
            PlayVideoLog.getInstance().report();
            PlayVideoLog.getInstance().loadFromPlayer();
        }

        showAd = true;
        // When the shared controller is not sending play logs and controls are hidden, only the
        // log is reloaded. Otherwise a repeat of the last play skips the ad and leaves the shared
        // controller running; any other play may report a first-play audio log, skips the ad when
        // the app has no started activities, and stops the shared controller.
        if (!PlayerManager.getVideoController().isSendPlayLog() && !getController().isControlsShowing()) {
            PlayVideoLog.getInstance().loadFromPlayer();
        } else {
            if (firstPlay && samePlayAsLast) {
                showAd = false;
            } else {
                if (firstPlay && sendPlayLog) {
                    PlayVideoLog.getInstance().setPlayMode("audio");
                    PlayVideoLog.getInstance().report();
                    PlayVideoLog.getInstance().loadFromPlayer();
                }
                if (!App.getContext().hasStartedActivities()) {
                    showAd = false;
                }
                PlayerManager.getVideoController().stop();
            }
            if (!getController().isControlsShowing()) {
                getController().showControls();
            }
        }

        // firstPlay is cleared before the bean check, so a missing bean still ends the first-play
        // state.
        reset();
        firstPlay = false;
        CommonBean bean = PlayerManager.getVideoController().getCurBean2();
        if (bean == null) {
            return;
        }
        // History is added before the URL check, so a bean with a rejected URL is still recorded.
        HistoryDataMgr.getInstance().addHistory(null, bean);
        prepareAndPlay(bean);
    }

    @Override
    public void resume() {
        // Hides any ad, then resumes whichever player the controller is bound to.
        if (controller != null) {
            controller.hideAd();
        }
        VideoCacheCallback player = getController().getVideoPlayer();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void pause() {
        // The cancel button of the mobile-data dialog goes through here, so cancelling closes the
        // activity.
        exitActivity();
    }

    @Override
    public void finish() {
        // Runs super.finish first, then reports the log when the shared controller is not sending
        // play logs; otherwise it posts a sticky RangeEvent with position 0 for the current rid.
        super.finish();

        Logger.debug(TAG, "finish");
        CommonBean curBean = PlayerManager.getVideoController().getCurBean2();
        if (!PlayerManager.getVideoController().isSendPlayLog()) {
            PlayVideoLog.getInstance().report();
        } else {
            // 将播放位置置零
            if (curBean != null) {
                EventBus.postSticky(new RangeEvent(0, curBean.mRid));
            }
        }
        if (curBean != null) {
            HistoryDao.getInstance().notifyInserted(curBean);
        }
        // Stop, release and onDestroy are wrapped so an exception there does not skip clearing
        // Instance and updating the notification. getController builds a controller here if none
        // exists, as when preCreate finishes early.
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
            if (getController() != null) {
                getController().onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Instance = null;
        NotificationUtils.getInstance().updateNotification(false);
    }

    @Override
    public void stopAndPlayNext() {
        // Shares the "videoplaynext" key and 500 ms window with next().
        if (ClickThrottle.isAllowedWithin("videoplaynext", 500)) {
            stopPlayer();
            CurPlaylist list = PlayerManager.getVideoController().getPlaylist();
            if (list == null || list.size() == 0) {
                return;
            }
            // Wraps to the start: with 5 items at index 4, (4 + 1) % 5 = 0.
            int index = list.getCurIndex() + 1;
            index %= list.size();

            PlayerManager.getVideoController().setCurIndex(index, -1);
            playCurrent();
        }
    }

    @Override
    public void seekToPosition(int percent) {
        // The argument is passed to setCurIndex as the playlist index, then playback restarts
        // through playCurrent.
        PlayerManager.getVideoController().setCurIndex(percent, -1);
        playCurrent();
    }

    @Override
    public boolean isPlaying() {
        VideoCacheCallback player = getController().getVideoPlayer();
        return player != null && player.isPlaying();
    }

    @Override
    public boolean hasNext() {
        // Looks only at the current bean's URL, not at the playlist.
        CommonBean bd = PlayerManager.getVideoController().getCurBean2();
        if (bd != null) {
            return !StringUtils.isEmpty(bd.mDUrl);
        }
        return false;
    }

    @Override
    public VideoPlayerView createController(VideoCacheCallback player, SourceType sourceType) {
        // Registers the player under its source only when both are non-null; always returns the
        // single shared controller.
        if (sourceType != null && player != null) {
            playerMap.put(sourceType, player);
        }
        return getController();
    }

    @Override
    public void loadAD() {
        // Uses the field directly, so it expects the controller to exist already, as initViews
        // ensures.
        controller.loadAd(showAd, null, AdUnitName.LONG_VIDEO_START_AD);
    }

    @Override
    public void reset() {
        // Passes true; finish passes false when the activity closes.
        NotificationUtils.getInstance().updateNotification(true);
    }

    @Override
    public void next() {
        if (ClickThrottle.isAllowedWithin("videoplaynext", 500)) {
            CurPlaylist list = PlayerManager.getVideoController().getPlaylist();
            if (list != null) {
                // At the last index, or when getNext returns null, it only toasts; otherwise
                // playCurrent plays the bean the shared controller now reports as current.
                if (list.getCurIndex() == list.size() - 1) {
                    CustomToast.show("没有下一首了");
                } else {
                    if (list.getNext() == null) {
                        CustomToast.show("没有下一首了");
                    } else {
                        playCurrent();
                    }
                }
            }
        }
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void onBackPressed() {
        // Calls super first, then exitActivity, which runs the overridden finish.
        super.onBackPressed();
        exitActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "onConfigurationChanged==");

        // 分屏模式下按新的屏幕高度更新
        if (inMultiWindowMode || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
            DeviceInfo.HEIGHT = DensityUtils2.dpToPx(newConfig.screenHeightDp);
            if (controller != null) {
                controller.setLoading(true);
            }
        } else {
            DeviceInfo.initScreenMetrics(this);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        this.inMultiWindowMode = isInMultiWindowMode;
        Logger.debug(TAG, "onMultiWindowModeChanged==");
        // Leaving split screen restores the immersive UI, re-reads metrics and clears the loading
        // state set by onConfigurationChanged or initViews.
        if (!inMultiWindowMode) {
            hideSystemUi();
            DeviceInfo.initScreenMetrics(this);
            if (controller != null) {
                controller.setLoading(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) {
            Logger.debug(TAG, "onPause");
            // The player is paused only when neither controls nor an ad is on screen, and only for
            // the Melnodex source.
            if (!controller.isControlsShowing()) {
                // resumeAd is called for any source once neither controls nor an ad are on screen.
                if (!controller.isAdShowing()) {
                    if (sourceType == SourceType.Melnodex && player != null) {
                        player.onFragmentPause();
                    }

                    controller.resumeAd();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // From the first resume on, orientation requests are ignored, keeping the landscape set in
        // initViews.
        orientationEnabled = false;
        hideSystemUi();

        // Mirrors onPause: the Melnodex player resumes only when no ad or controls are showing.
        if (controller != null && !controller.isAdShowing() && !controller.isControlsShowing()) {
            if (sourceType == SourceType.Melnodex && player != null) {
                player.onFragmentResume();
            }
        }

        if (controller != null) {
            controller.hideAdControls();
        }

        // Audio focus is requested only while DuoService.mIns is set.
        if (DuoService.mIns != null) {
            DuoService.mIns.requestAudioFocus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_v2;
    }

    @Override
    public void release() {
        // Toasts when getPrev returns null; otherwise playCurrent plays the bean the shared
        // controller now reports as current.
        CurPlaylist list = PlayerManager.getVideoController().getPlaylist();
        if (list != null) {
            if (list.getPrev() == null) {
                CustomToast.show("没有上一首了");
            } else {
                playCurrent();
            }
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // onResume 之后不再响应方向请求
        if (orientationEnabled) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        // Closes the activity at once when the shared controller has no current bean.
        CommonBean curBean = PlayerManager.getVideoController().getCurBean2();
        if (curBean == null) {
            finish();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        // Takes effect because orientationEnabled is still true here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NotchUtils.getInstance().fitNotch(this);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        Instance = this;
        hideSystemUi();

        controller = getController();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode() && controller != null) {
            controller.setLoading(true);
        }
        RelativeLayout layout = findViewById(R.id.main_layout);
        // The plugin view goes in at index 1 of the main layout and fills its parent, so it is
        // drawn above child 0.
        layout.addView(controller.getPlugin(), 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        player = findViewById(R.id.melnodex_player);
        // A color of 0 is fully transparent.
        player.setBackgroundColor(0);

        lastPlayId = getIntent().getIntExtra("last_play_id", -1);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        sendPlayLog = getIntent().getBooleanExtra("is_send_play_log", true);

        // This reads PlaylistManager's current bean, while playCurrent reads PlayerManager's.
        CommonBean curBean = PlaylistManager.getInstance().getCurBean();
        int rid = curBean != null ? curBean.mRid : -1;
        // e.g. last_play_id 42 with current rid 42 sets samePlayAsLast; the -1 check keeps a
        // missing extra from matching a missing bean.
        if ((lastPlayId != -1 && lastPlayId == rid) || fromNotification) {
            samePlayAsLast = true;
        }

        playCurrent();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }
}
