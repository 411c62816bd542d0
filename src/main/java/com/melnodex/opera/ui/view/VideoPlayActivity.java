/*
 * Hosts full-screen landscape playback of the current playlist item, switching between two player
 * views: a built-in player for Melnodex items and downloaded Youku files, and a Youku SDK player
 * for other Youku items. loadCurrentVideo reads the item from PlayerManager, records it in history
 * and hands it to playVideo, which routes it to playMelnodex or playYouku. Both routes then pass
 * network and mobile-data checks before startPlayback or playDownloaded starts the video, shows a
 * pending ad and reports the play. A single lazily created PlayerController is shared by every
 * path and holds whichever IVideoPlayer is active, so stop, pause and state queries act on that
 * player. Lifecycle callbacks and the back key pause, resume or release the views, and
 * currentSource decides which exit path runs.
 */
package com.melnodex.opera.ui.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.oldboy.log.Logger;
import com.melnodex.common.util.FileUtil;
import com.melnodex.common.util.NetworkUtil;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.service.stat.StatisticsReporter;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.Playlist;
import com.melnodex.opera.data.PlayerType;
import com.melnodex.opera.data.config.Settings;
import com.melnodex.opera.data.history.HistoryManager;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.opera.media.player.PlayerManager;
import com.melnodex.opera.media.MediaProvider;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.ui.menu.MenuManager;
import com.melnodex.opera.ui.base.BaseActivity;
import com.melnodex.oldboy.ad.view.BannerAdView;
import com.melnodex.opera.ui.widget.VideoAdView;
import com.melnodex.opera.ui.widget.video.DefaultPlayerController;
import com.melnodex.opera.ui.widget.video.DuoMvPlayer;
import com.melnodex.opera.ui.widget.video.DuoYoukuPlayer;
import com.melnodex.opera.ui.widget.video.IVideoPlayer;
import com.melnodex.opera.ui.widget.video.PlayerController;
import com.melnodex.opera.ui.widget.video.VideoPlayListener;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.cloud.utils.PlayerUiUtile;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.DownInfo;
import com.youku.download.IDownLoadDelegate;

import java.util.HashMap;

/**
 * Implements VideoPlayListener so the controller can call back for navigation (next, looped next,
 * previous, index), pause, retry, exit and menu display.
 */
public class VideoPlayActivity extends BaseActivity implements VideoPlayListener {
    private static final String TAG = VideoPlayActivity.class.getSimpleName();
    /**
     * Set from item.playerType in playVideo; it starts as Melnodex, so lifecycle code that runs
     * before the first item takes the built-in player path.
     */
    private PlayerType currentSource = PlayerType.Melnodex;
    /**
     * Filled by registerPlayer. An entry here overrides the layout views when playMelnodex or
     * playYouku picks the controller's player, and a second registration for the same type
     * replaces the first.
     */
    HashMap<PlayerType, IVideoPlayer> playersBySource = new HashMap<>();
    private DuoYoukuPlayer youkuPlayer;
    private DuoMvPlayer melnodexPlayer;
    private PlayerController playerController;
    /**
     * Static handle to the live activity, set in initViews and set back to null in onDestroy, so
     * outside readers must check for null.
     */
    public static VideoPlayActivity Instance;
    private BannerAdView bannerAdView;
    private VideoAdView videoAdView;
    /**
     * Set when a video started while the ad view was visible; tells onAdFinished to resume
     * playback and is then cleared.
     */
    private boolean pausedForAd = false;
    /**
     * Set for every item loaded through loadCurrentVideo and cleared only by retryCurrent, so a
     * retry plays without showing the ad again.
     */
    private boolean adPending = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Landscape is forced here and switched back to portrait in onDestroy.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Instance = this;

        // Created here so its view can be added to the layout; later calls to getPlayerController
        // return this same instance.
        playerController = getPlayerController();
        // 总是向main_layout添加视频主窗口
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // Index 2 places the controller view after the first two children of main_layout, so it
        // draws above them and below any later children.
        mainLayout.addView(playerController.getView(), 2, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        melnodexPlayer = findViewById(R.id.melnodex_player);
        initYoukuPlayer();
        videoAdView = findViewById(R.id.video_ad_view);
        bannerAdView = findViewById(R.id.banner_ad_view);

        // 播放 当前播放
        loadCurrentVideo();

        // Dismisses any MenuManager menu once the first item has been routed.
        hideLoading();
    }

    /**
     * Hides the banner's ad panel while the video ad loads for the given item. When the ad
     * finishes, the listener resumes playback if needed and asks the banner to schedule its next
     * ad.
     */
    private void showAd(DownloadTask videoItem) {
        bannerAdView.setAdPanelVis(false);
        videoAdView.loadAd(videoItem);
        videoAdView.setListener(new VideoAdView.AdCompletionListener() {
            @Override
            public void onAdFinished() {
                // Resumes only if this activity paused for the ad. The isPlaying check is needed
                // because togglePlayPause would pause a video that is already running.
                if (pausedForAd) {
                    IVideoPlayer vp = getPlayerController().getPlayer();
                    if (vp != null && !vp.isPlaying()) {
                        vp.togglePlayPause();
                    }
                    pausedForAd = false;
                }
                // Runs whether or not playback was paused for the ad, so the banner is rescheduled
                // after every finished ad.
                bannerAdView.scheduleAd(VideoPlayActivity.this);
            }
        });
    }

    /**
     * Binds the Youku view from the layout, puts it in full screen with orientation locked, and
     * routes its back button to exitPlayer; its full-screen button callback does nothing.
     */
    private void initYoukuPlayer() {
        youkuPlayer = (DuoYoukuPlayer) findViewById(R.id.full_holder);
        youkuPlayer.init(this);
        youkuPlayer.goFullScreen();
        youkuPlayer.lockOrientation(true);
        youkuPlayer.setUIListener(new YoukuUIListener() {

            @Override
            public void onFullBtnClick() {
            }

            @Override
            public void onBackBtnClick() {
                exitPlayer();
            }
        });
    }

    /**
     * 记录该类型的播放器，并返回播放控制器
     */
    @Override
    public PlayerController registerPlayer(IVideoPlayer player, PlayerType pluginType) {
        // A null player or type is ignored, but the shared controller is still returned, so
        // callers get one either way.
        if (pluginType != null && player != null) {
            playersBySource.put(pluginType, player);
        }

        return getPlayerController();
    }

    /**
     * Lazily creates one DefaultPlayerController with this activity as both its context and its
     * listener. It never returns null, so callers that go through it need no null check.
     */
    private PlayerController getPlayerController() {
        if (playerController == null) {
            playerController = new DefaultPlayerController(this, this);
        }

        return playerController;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log(TAG, "on back keydown in");

            // The Melnodex path lets the default back handling run. The Youku path releases the
            // player, finishes, and consumes the key.
            if (currentSource == PlayerType.Melnodex) {
                stopCurrentPlayer();
                ret = super.onKeyDown(keyCode, event);
            } else {
                // 退出优酷状态
                if (youkuPlayer != null) {
                    youkuPlayer.pausePlayback();
                    youkuPlayer.release();
                }

                // Same release sequence as the Youku branch of exitPlayer, but the key is consumed
                // here so super never sees it.
                PlayerController controller = getPlayerController();
                if (controller != null) {
                    controller.onPause();
                }

                finish();
                ret = true;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Shared by onExit and the Youku back button. It stops the built-in player or pauses and
     * releases the Youku view depending on currentSource, pauses the controller, then finishes.
     */
    private void exitPlayer() {
        if (currentSource == PlayerType.Melnodex) {
            stopCurrentPlayer();
        } else {
            if (youkuPlayer != null) {
                youkuPlayer.pausePlayback();
                youkuPlayer.release();
            }
        }

        PlayerController controller = getPlayerController();
        if (controller != null) {
            controller.onPause();
        }

        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 切换横竖屏后刷新优酷播放器
        if (youkuPlayer != null) {
            // Pauses before re-entering full screen, so after a configuration change the Youku
            // video stays paused.
            youkuPlayer.pausePlayback();
            youkuPlayer.goFullScreen();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (youkuPlayer != null) {
            youkuPlayer.goFullScreen();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only re-applies full screen; the new intent is not read, so the current item is not
        // reloaded.
        if (youkuPlayer != null) {
            youkuPlayer.goFullScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.Ins_Analytics.onResume(this);

        if (playerController != null) {
            playerController.onResume();
        }

        // Host resume is forwarded only for Melnodex items, while onPause forwards host pause
        // regardless of source.
        if (currentSource == PlayerType.Melnodex) {
            melnodexPlayer.resumeVideo();
        }

        if (youkuPlayer != null) {
            // Resumes the Youku view only when it is the visible player, which playYouku sets;
            // full screen is re-applied either way.
            if (youkuPlayer.getVisibility() == View.VISIBLE) {
                youkuPlayer.resumePlayback();
            }
            youkuPlayer.goFullScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.Ins_Analytics.onPause(this);

        // Both views are paused whatever currentSource is.
        if (melnodexPlayer != null) {
            melnodexPlayer.pauseVideo();
        }

        if (youkuPlayer != null) {
            youkuPlayer.pausePlayback();
            youkuPlayer.goFullScreen();
        }

        if (playerController != null) {
            playerController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 视频界面被推到后台，停止播放
        melnodexPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // 恢复竖屏，要不关闭视频播放返回到主页面后，主页面方向被改变
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
        Logger.log(TAG, "onDestroy");

        if (youkuPlayer != null) {
            youkuPlayer.release();
        }

        // getPlayerController creates a controller if none exists, so release always runs on a
        // non-null instance.
        if (getPlayerController() != null) {
            getPlayerController().release();
        }

        // Cleared so the static handle does not point at a destroyed activity.
        Instance = null;
        hideLoading();
    }

    /**
     * Entry point for every new item. It does nothing when PlayerManager has no current item;
     * otherwise it resets the controller, tags the item's source, adds it to history, marks an ad
     * as pending and routes the item through playVideo.
     */
    protected void loadCurrentVideo() {
        DownloadTask videoInfo = PlayerManager.getInstance().getCurrentItem();
        if (videoInfo != null) {
            if (playerController != null) {
                playerController.reset();
            }

            videoInfo.source = "浏览历史";
            HistoryManager.getInstance().add(null, videoInfo);
            adPending = true;
            playVideo(videoInfo);
        }
    }

    private void playVideo(DownloadTask item) {
        // Both players are paused first so two sources never play at once. togglePlayPause runs
        // only while playing, so it always pauses here.
        if (youkuPlayer != null && youkuPlayer.isPlaying()) {
            youkuPlayer.pausePlayback();
        }

        if (melnodexPlayer != null && melnodexPlayer.isPlaying()) {
            melnodexPlayer.togglePlayPause();
        }

        PlayerController controller = getPlayerController();
        // 这里设置状态
        controller.setPlayState(PlayState.PREPAREING);
        // currentSource follows the item's type, not the player picked below. A downloaded Youku
        // item played by melnodexPlayer still counts as Youku for back-key, exit and resume
        // handling.
        currentSource = item.playerType;

        // 已下载的优酷视频交给playDuoduo播放本地文件
        if (item.playerType == PlayerType.Youku) {

            // Example: a Youku item with a non-empty downloadUrl whose id DownloadManager reports
            // as downloaded goes to playMelnodex; if either check fails it falls through to
            // playYouku. The early return also skips the local-play report at the end.
            if (!StringUtil.isEmpty(item.downloadUrl) && DownloadManager.getInstance().isDownloaded(item.id)) {
                // 播放本地
                playMelnodex(item);
                return;
            }
            playYouku(item);

        } else if (item.playerType == PlayerType.Melnodex) {
            // Melnodex mode is switched on only here, not for downloaded Youku items sent to
            // playMelnodex above.
            controller.setMelnodexMode(true);
            playMelnodex(item);
        } else {
            // Unknown types only get a toast. currentSource still takes that type, so exit and
            // resume handling treat it as non-Melnodex.
            ToastUtil.showShort("版本过低不支持此视频，请升级至最新版本");
        }

        // 统计上报，只上报已下载的资源
        if (DownloadManager.getInstance().isDownloaded(item.id)) {
            // An album item is reported with id 0 plus its albumId; a standalone item is reported
            // with its own id.
            StatisticsReporter.reportLocalPlay(item.inAlbum ? 0 : item.id, item.albumId);
        }
    }

    // 使用自带播放器播放在线或本地视频
    private void playMelnodex(DownloadTask item) {
        // A player registered through attachPlayer takes precedence over the layout's
        // melnodexPlayer.
        IVideoPlayer newPlayer = playersBySource.get(PlayerType.Melnodex);
        if (newPlayer != null) {
            getPlayerController().setPlayer(newPlayer);
        } else {
            // 自带播放器实现了IVideoPlayer
            if (melnodexPlayer instanceof IVideoPlayer) {
                getPlayerController().setPlayer(melnodexPlayer);
            }
        }

        youkuPlayer.setVisibility(View.INVISIBLE);
        melnodexPlayer.setVisibility(View.VISIBLE);

        // A local file URI or a non-empty library URL sends playback straight to startPlayback,
        // skipping the file, connectivity and mobile-data checks below.
        Uri uri = MediaProvider.getLocal().getUri(item, "MP4");
        String playUrl = MediaProvider.getLibrary().getUrl(item, "MP4");
        if (uri != null || !TextUtils.isEmpty(playUrl)) {
            // 已有可播放的资源，直接播放
            startPlayback();
            return;
        }

        String downLocalPath = DownloadManager.getDownloadPath(item);
        // The missing-file toast is only a notice; flow continues to the network checks either
        // way.
        if (!FileUtil.exists(downLocalPath)) {
            // 下载文件已不存在时，提示播放网络资源
            if (!StringUtil.isEmpty(item.downloadUrl) && DownloadManager.getInstance().isDownloaded(item.id)) {
                ToastUtil.showShort("下载视频已被删除，正在连接网络播放");
            }
        }

        // With no connection only a toast is shown and nothing starts. On mobile data, unless
        // PLAY_NOT_WIFI is already true, a dialog asks first: cancel exits the activity, and
        // continue starts playback and sets the flag so later items skip the dialog.
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showLong("您当前处于无网络状态，请检查重试");
        } else if (NetworkUtil.isMobile() && Settings.PLAY_NOT_WIFI == false) {
            DuoDialog.create(this, R.id.video_dialog).
                    show("提示", "当前处于非wifi网络，继续播放可能消耗较大流量，建议您播放已下载资源",
                            new DialogButton[]{
                                    new DialogButton("取消 ", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            VideoPlayActivity.this.onExit();
                                        }
                                    }),
                                    new DialogButton("继续播放 ", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startPlayback();
                                            Settings.PLAY_NOT_WIFI = true;
                                        }
                                    })});
        } else {
            startPlayback();
        }
    }

    private void playYouku(final DownloadTask item) {
        // Mirrors playMelnodex: a registered Youku player overrides the layout view as the
        // controller's player.
        IVideoPlayer newPlayer = playersBySource.get(PlayerType.Youku);
        if (newPlayer != null) {
            getPlayerController().setPlayer(newPlayer);
        } else {
            if (youkuPlayer instanceof IVideoPlayer) {
                getPlayerController().setPlayer(youkuPlayer);
            }
        }

        // Swaps visibility so only the Youku view shows; onResume relies on this visibility to
        // decide whether to resume it.
        youkuPlayer.setVisibility(View.VISIBLE);
        melnodexPlayer.setVisibility(View.INVISIBLE);
        youkuPlayer.goFullScreen();
        youkuPlayer.lockOrientation(true);

        IDownLoadDelegate downLoadDelegate = PlayerUiUtile.getInstance()
                .getDownLoadDelegate();

        // Without a download delegate from the Youku SDK, playback goes straight to the network
        // checks below.
        if (downLoadDelegate != null) {
            DownInfo downInfo = downLoadDelegate.getDownInfoByVid(item.vid);
            // 有下载信息时交给优酷播放器处理
            if (ValidateUtil.isValid(downInfo)) {
                playDownloaded(item, downInfo);
                return;
            }
        }

        // Same network and mobile-data gate as playMelnodex, but every path that proceeds passes a
        // null DownInfo, so playDownloaded streams the video by vid.
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showLong("您当前处于无网络状态，请检测重试");
        } else if (NetworkUtil.isMobile() && Settings.PLAY_NOT_WIFI == false) {
            DuoDialog.create(this, R.id.video_dialog)
                    .show("提示", "当前处于非wifi网络，继续播放可能消耗较大流量，建议您播放已下载资源",
                            new DialogButton[]{
                                    new DialogButton("取消 ", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            VideoPlayActivity.this.onExit();
                                        }
                                    }),
                                    new DialogButton("继续播放 ", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            playDownloaded(item, null);
                                            Settings.PLAY_NOT_WIFI = true;
                                        }
                                    })});
        } else {
            playDownloaded(item, null);
        }

    }

    /**
     * Start path for the built-in player: shows the pending ad, reports the play, then starts the
     * video.
     */
    private void startPlayback() {
        showPendingAd();

        reportPlayed();

        if (melnodexPlayer != null) {
            melnodexPlayer.startVideo();
        }
    }

    /**
     * Start path for the Youku view. Local playback needs a DownInfo whose isDone is true; a null
     * DownInfo or one that is not done makes the view stream the video by its vid.
     */
    private void playDownloaded(DownloadTask item, DownInfo downInfo) {
        showPendingAd();

        reportPlayed();

        if (downInfo != null && downInfo.isDone()) {
            youkuPlayer.playLocalVideo(item.vid);
        } else {
            youkuPlayer.playYoukuVideo(item.vid);
        }
    }

    @Override
    public void onExit() {
        exitPlayer();
    }

    @Override
    public void playNext() {
        // Both next methods use the same throttle key and the same 500 ms interval.
        if (ClickThrottle.isAllowed("videoplaynext", 500L)) {
            // The current player is stopped before moving, so at the end of the playlist playback
            // stays stopped and only the toast appears.
            stopCurrentPlayer();
            Playlist playList = PlayerManager.getInstance().getPlaylist();
            if (playList != null) {
                if (playList.moveToNext() != null) {
                    loadCurrentVideo();
                } else {
                    ToastUtil.showShort("没有下一首了");
                }
            }
        }
    }

    @Override
    public void playNextLooped() {
        if (ClickThrottle.isAllowed("videoplaynext", 500L)) {
            stopCurrentPlayer();
            Playlist playList = PlayerManager.getInstance().getPlaylist();
            if (playList == null || playList.size() == 0) {
                return;
            }

            // Wraps to the start: with 5 items and current index 4, (4 + 1) % 5 gives 0. The size
            // check above keeps the modulo from dividing by zero.
            int nextIndex = (playList.getCurrentIndex() + 1) % playList.size();
            PlayerManager.getInstance().setCurrentIndex(nextIndex);
            loadCurrentVideo();
        }
    }

    @Override
    public void playPrevious() {
        // Unlike the next methods, this one is not throttled.
        stopCurrentPlayer();

        Playlist playList = PlayerManager.getInstance().getPlaylist();
        if (playList != null) {
            if (playList.moveToPrevious() != null) {
                loadCurrentVideo();
            } else {
                ToastUtil.showShort("没有上一首了");
            }
        }
    }

    @Override
    public void playIndex(int index) {
        stopCurrentPlayer();
        PlayerManager.getInstance().setCurrentIndex(index);
        loadCurrentVideo();
    }

    @Override
    public boolean isPlaying() {
        // Asks whichever player the controller currently holds, so the answer follows the last
        // route taken by playMelnodex or playYouku.
        IVideoPlayer player = getPlayerController().getPlayer();
        return (player != null && player.isPlaying());
    }

    @Override
    public void pausePlayback() {
        // The player call toggles, so on a paused player this resumes playback instead of pausing.
        if (playerController != null) {
            // The controller is notified before the player toggles.
            playerController.onPaused();
        }

        IVideoPlayer player = getPlayerController().getPlayer();
        if (player != null) {
            player.togglePlayPause();
        }
    }

    /**
     * Stops only the controller's current player; the other view is left as it is.
     */
    private void stopCurrentPlayer() {
        IVideoPlayer player = getPlayerController().getPlayer();
        if (player != null) {
            player.stopPlayback();
        }
    }

    /**
     * Dismisses the shared MenuManager menu; called after the first load in initViews and again in
     * onDestroy.
     */
    public void hideLoading() {
        MenuManager.getInstance().dismiss();
    }

    @Override
    public void showMenu() {
        MenuManager.getInstance().show();
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void resetControllerView() {
        getPlayerController().setProgress(null);
    }

    /**
     * When state equals 2 while the video ad is visible, the active player is paused if it is
     * playing. pausedForAd is set even if it was not playing, so onAdFinished will toggle a
     * stopped video on.
     */
    public void onPlayerStateChanged(int state) {
        // 广告显示时，播放开始后暂停视频
        if (videoAdView != null && state == 2 &&
                videoAdView.getVisibility() == View.VISIBLE) {
            IVideoPlayer player = getPlayerController().getPlayer();
            if (player != null && player.isPlaying()) {
                player.togglePlayPause();
            }
            pausedForAd = true;
        }
    }

    /**
     * Shows the ad for the current item only while adPending is true; both start paths call this
     * first.
     */
    public void showPendingAd() {
        DownloadTask item = PlayerManager.getInstance().getCurrentItem();
        if (adPending && item != null) {
            showAd(item);
        }
    }

    @Override
    public void retryCurrent() {
        DownloadTask item = PlayerManager.getInstance().getCurrentItem();
        PlayerController ctrl = getPlayerController();

        if (item != null) {
            // 这里设置状态
            ctrl.setPlayState(PlayState.PREPAREING);
            if (youkuPlayer != null) {
                youkuPlayer.pausePlayback();
            }

            // A reload always goes through melnodexPlayer, even for Youku items, and needs a
            // downloadUrl. Otherwise an error is shown.
            if (!TextUtils.isEmpty(item.downloadUrl)) {
                // Clearing adPending before playMelnodex reaches startPlayback makes the retry
                // skip the ad.
                adPending = false;
                playMelnodex(item);
            } else {
                // The same onError(0, 0) call signals both a missing downloadUrl and a missing
                // current item.
                ctrl.onError(0, 0);
            }

        } else {
            ctrl.onError(0, 0);
        }
    }

    /**
     * Reads the current item from the playlist rather than PlayerManager.getCurrentItem, and
     * reports album items with id 0, like the local-play report.
     */
    private void reportPlayed() {
        Playlist pl = PlayerManager.getInstance().getPlaylist();
        DownloadTask videoInfo = pl.getCurrent();
        if (videoInfo != null) {
            StatisticsReporter.reportPlay(videoInfo.inAlbum ? 0 : videoInfo.id, videoInfo.albumId);
        }
    }
}
