/*
 * Plays the PlayerManager's current DownloadTask full screen in landscape, using one of two
 * stacked views: DuoMvPlayer for native Melnodex items and for downloaded Youku items, and
 * DuoYoukuPlayer for other Youku items. Control runs from initViews to playCurrent and
 * startPlayback, and then to playWithDuoPlayer or playWithYouku, which bind the chosen
 * IVideoPlayer to one shared PlayerController, swap view visibility, check the network and start
 * playback. The playerType field records which path is active, and onResume, onPause and
 * exitPlayer follow it. The VideoPlayListener callbacks (next, previous, index, retry, exit) stop
 * the current player before playCurrent runs again. The static Instance is set in initViews and
 * cleared at the end of onDestroy.
 */
package com.melnodex.opera.ui.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnodex.common.util.FileUtil;
import com.melnodex.base.log.AppLog;
import com.melnodex.common.util.NetworkUtil;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.core.data.ProgressInfo;
import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.media.MediaProvider;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.PlayerType;
import com.melnodex.opera.data.Playlist;
import com.melnodex.opera.data.config.Settings;
import com.melnodex.opera.data.history.HistoryManager;
import com.melnodex.opera.media.player.PlayerManager;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.opera.service.stat.StatisticsReporter;
import com.melnodex.opera.ui.base.BaseActivity;
import com.melnodex.opera.ui.menu.MenuManager;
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
 * 集MV和youku播放器一体的播放器
 */
public class VideoPlayV2Activity extends BaseActivity implements VideoPlayListener {
    private static final String logTag = VideoPlayV2Activity.class.getSimpleName();

    /**
     * Holds the live activity from initViews until the last step of onDestroy, and is null outside
     * that span.
     */
    public static VideoPlayV2Activity Instance;

    private DuoMvPlayer duoPlayer;

    private DuoYoukuPlayer youkuPlayer;

    private PlayerController controller;

    /**
     * Starts as Melnodex, so lifecycle callbacks that run before the first startPlayback act on
     * duoPlayer.
     */
    private PlayerType playerType = PlayerType.Melnodex;

    /**
     * Filled by registerPlayer and keyed by type, so a second registration for the same type
     * replaces the first. The play methods prefer these entries over the view fields.
     */
    HashMap<PlayerType, IVideoPlayer> playersByType = new HashMap<>();

    /**
     * Read by the setRequestedOrientation override. It is true until the first onResume; after
     * that, orientation requests are dropped until onDestroy sets it back.
     */
    private boolean orientationAllowed = true;

    /**
     * Cleared only while retryCurrent runs, so resetControllerView keeps the current progress
     * during a retry.
     */
    private boolean updatesEnabled = true;

    @Override
    protected void checkDataOnStart() {
        super.checkDataOnStart();
        // With no current item, playCurrent would have nothing to play, so the activity closes
        // instead.
        if (PlayerManager.getInstance().getCurrentItem() == null) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.opera_activity_video_v2;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // orientationAllowed is still true at this point, so the landscape request gets past the
        // override.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Instance = this;
        setFullscreenFlags();

        // getController returns any controller already created through registerPlayer, or creates
        // a DefaultPlayerController.
        controller = getController();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
        // Inserts the controller view at child index 2 of main_layout, filling it, so it draws
        // above the first two children. ViewGroup.addView throws IndexOutOfBoundsException if the
        // layout has fewer than two children.
        layout.addView(controller.getView(), 2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        duoPlayer = (DuoMvPlayer) findViewById(R.id.melnodex_player);
        // 0x0 is fully transparent ARGB, so whatever lies beneath the player view shows through.
        duoPlayer.setBackgroundColor(0x0);
        initYoukuPlayer();

        // Runs last because the play methods dereference both duoPlayer and youkuPlayer without
        // null checks.
        playCurrent();
    }

    /**
     * Sets up the Youku view full screen with a locked orientation. Its back button routes to
     * exitPlayer, and its full-screen button does nothing.
     */
    private void initYoukuPlayer() {
        youkuPlayer = (DuoYoukuPlayer) findViewById(R.id.full_holder);
        youkuPlayer.init(this);
        youkuPlayer.goFullScreen();
        youkuPlayer.lockOrientation(true);
        youkuPlayer.setUIListener(new YoukuUIListener() {
            @Override
            public void onBackBtnClick() {
                exitPlayer();
            }

            @Override
            public void onFullBtnClick() {

            }
        });
        youkuPlayer.setBackgroundColor(0x0);
    }

    @Override
    public PlayerController registerPlayer(IVideoPlayer player, PlayerType type) {
        if (type != null && player != null) {
            playersByType.put(type, player);
        }
        return getController();
    }

    private PlayerController getController() {
        if (controller == null) {
            controller = new DefaultPlayerController(this, this);
        }
        return controller;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (youkuPlayer != null) {
            // Each configuration change pauses Youku playback and reapplies full screen. Playback
            // resumes only later, through onResume.
            youkuPlayer.pausePlayback();
            youkuPlayer.goFullScreen();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // While the flag is false, every orientation request made through this activity is
        // ignored.
        if (orientationAllowed) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * 保证从后台切换到前台是全屏状态
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (youkuPlayer != null) {
            youkuPlayer.goFullScreen();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (youkuPlayer != null) {
            youkuPlayer.goFullScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locks the orientation from the first resume onward.
        orientationAllowed = false;
        AnalyticsManager.Ins_Analytics.onResume(this);
        // System UI visibility flags can be cleared while the activity is away, so they are set
        // again on every resume.
        setFullscreenFlags();
        // Only the player that matches playerType is resumed.
        if (playerType == PlayerType.Melnodex) {
            if (duoPlayer != null) {
                duoPlayer.resumeVideo();
            }
        } else {
            if (youkuPlayer != null) {
                youkuPlayer.resumePlayback();
                youkuPlayer.goFullScreen();
            }
        }

        if (controller != null) {
            controller.onResume();
        }
    }

    /**
     * onResume对应统计页面
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.Ins_Analytics.onPause(this);
        if (playerType == PlayerType.Melnodex) {
            if (duoPlayer != null) {
                duoPlayer.pauseVideo();
            }
        } else {
            if (youkuPlayer != null) {
                youkuPlayer.pausePlayback();
                youkuPlayer.goFullScreen();
            }
        }

        if (controller != null) {
            controller.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is raised first so that the portrait request on the next line gets past the
        // override.
        orientationAllowed = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
        AppLog.d(logTag, "onDestroy");
        // An exception while stopping or releasing is printed and swallowed, so Instance is still
        // cleared afterwards.
        try {
            if (duoPlayer != null) {
                duoPlayer.stop();
            }

            if (youkuPlayer != null) {
                youkuPlayer.pausePlayback();
                youkuPlayer.releasePlayer();
            }

            // getController creates a controller when none exists, so release runs whenever this
            // point is reached.
            if (getController() != null) {
                getController().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        // The back key is always consumed and routed through exitPlayer. The default back handling
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPlayer();
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    /**
     * 退出时清理各项资源
     */
    private void exitPlayer() {
        // The Melnodex path stops the controller's current player. The Youku path pauses and
        // releases the Youku view directly.
        if (playerType == PlayerType.Melnodex) {
            releasePlayer();
        } else {
            if (youkuPlayer != null) {
                youkuPlayer.pausePlayback();
                youkuPlayer.releasePlayer();
            }
        }

        // This local shadows the field but holds the same object, because getController returns
        // the field.
        PlayerController controller = getController();
        if (controller != null) {
            controller.release();
        }
        finish();
    }

    protected void playCurrent() {
        DownloadTask task = PlayerManager.getInstance().getCurrentItem();
        if (task != null) {
            if (controller != null) {
                controller.reset();
            }
            // The source label is set on the task before it is added to history. The first
            // argument of HistoryManager.add is null.
            task.source = "浏览历史";
            HistoryManager.getInstance().add(null, task);
            startPlayback(task);
        }

    }

    /**
     * 根据不同的视频类型进行不同的播放
     *
     * @param playTask 当前的视频
     */
    private void startPlayback(DownloadTask playTask) {

        // Whichever view is still playing is paused before the next item's view is chosen.
        if (youkuPlayer != null && youkuPlayer.isPlaying()) {
            youkuPlayer.pausePlayback();
        }

        if (duoPlayer != null && duoPlayer.isPlaying()) {
            duoPlayer.pause();
        }

        PlayerController controller = getController();
        // PREPAREING is set before branching, even for the unsupported-type branch, which plays
        // nothing.
        controller.setPlayState(PlayState.PREPAREING);

        // The recorded type follows the task, except that downloaded Youku items are switched to
        // Melnodex below. onResume, onPause and exitPlayer branch on this value.
        playerType = playTask.playerType;
        if (playTask.playerType == PlayerType.Youku) {
            String downloadedFile = playTask.filePath;

            // 已下载的视频使用MV播放，否则使用优酷播放
            if (!StringUtil.isEmpty(downloadedFile) && DownloadManager.getInstance().isDownloaded(playTask.id)) {
                playerType = PlayerType.Melnodex;
                playWithDuoPlayer(playTask);
                return;
            } else {
                playWithYouku(playTask);
            }
        } else if (playTask.playerType == PlayerType.Melnodex) {
            // Melnodex mode is set on the controller only for items that are natively MV, not for
            // downloaded Youku items.
            controller.setMelnodexMode(true);
            playWithDuoPlayer(playTask);
        } else {
            // Any type other than Youku or Melnodex gets only a toast, and nothing is started.
            ToastUtil.showShort("版本过低不支持此视频，请升级至最新版本");
        }

        // The downloaded-Youku branch returns early, so it never reaches this local-play report.
        // Private tasks are reported with id 0.
        if (DownloadManager.getInstance().isDownloaded(playTask.id)) {
            // 统计播放
            StatisticsReporter.reportLocalPlay(
                    playTask.isPrivate ? 0 : playTask.id,
                    playTask.parentId);
        }
    }

    /**
     * 使用多多播放器播放，并对视频资源和网络进行检测
     *
     * @param playTask 播放的视频
     */
    private void playWithDuoPlayer(DownloadTask playTask) {
        // Uses the registered Melnodex player if there is one, and otherwise the duoPlayer view
        // itself. The instanceof test is false when duoPlayer is null.
        IVideoPlayer player = playersByType.get(PlayerType.Melnodex);

        if (player != null) {
            getController().setPlayer(player);
        } else if (duoPlayer instanceof IVideoPlayer) {
            getController().setPlayer(duoPlayer);
        }

        youkuPlayer.setVisibility(View.INVISIBLE);
        duoPlayer.setVisibility(View.VISIBLE);

        // The local client URI is tried first and the media-library URL second. The network checks
        // below run only when both are missing.
        Uri fileUri = MediaProvider.getLocal().getUri(playTask, "MP4");   //获取客户端播放Uri
        String strUrl = MediaProvider.getLibrary().getUrl(playTask, "MP4");    //从媒体库获取播放url

        if (fileUri == null && TextUtils.isEmpty(strUrl)) {
            //本地文件不存在
            if (!FileUtil.exists(DownloadManager.getFilePath(playTask)) && !StringUtil.isEmpty(playTask.filePath) && DownloadManager.getInstance().isDownloaded(playTask.id)) {
                ToastUtil.showShort("下载视频已被删除，正在连接网络播放");
            }

            //判断当前网络状态
            if (!NetworkUtil.isAvailable()) {
                ToastUtil.showLong("您当前处于无网络状态，请检查重试");
                // Returning here skips prepareDuoPlay, so with no network nothing is reported or
                // started.
                return;
            }

            if (NetworkUtil.isMobile()) {
                //在无wifi状态下
                if (!Settings.PLAY_NOT_WIFI) {
                    DuoDialog.with(this, R.id.video_dialog)
                            .show("提示", "当前处于非wifi网络，继续播放可能消耗较大流量，建议您播放已下载资源",
                            new DialogButton[]{new DialogButton("取消 ", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onExit();
                                }
                            }),
                            new DialogButton("继续播放 ", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Settings.PLAY_NOT_WIFI = true;
                                }
                            })}
                            );
                }
            }
        }
        prepareDuoPlay();
    }

    /**
     * 使用优酷播放器播放，并对视频资源和网络进行检测
     *
     * @param playTask 播放的视频
     */
    private void playWithYouku(DownloadTask playTask) {
        // Follows the same preference as the MV path: a registered Youku player first, then the
        // youkuPlayer view.
        IVideoPlayer player = playersByType.get(PlayerType.Youku);
        if (player != null) {
            getController().setPlayer(player);
        } else if (youkuPlayer instanceof IVideoPlayer) {
            getController().setPlayer(youkuPlayer);
        }

        youkuPlayer.setVisibility(View.VISIBLE);
        duoPlayer.setVisibility(View.INVISIBLE);

        youkuPlayer.goFullScreen();
        youkuPlayer.lockOrientation(true);

        // A valid DownInfo from the Youku download delegate sends playback straight to
        // playDownloaded, skipping the network checks.
        IDownLoadDelegate delegate = PlayerUiUtile.getInstance().getDownLoadDelegate();
        if (delegate != null) {
            DownInfo downInfo = delegate.getDownInfoByVid(playTask.vid);
            if (ValidateUtil.isValid(downInfo)) {
                playDownloaded(playTask, downInfo);
                return;
            }
        }

        //判断当前网络状态
        if (!NetworkUtil.isAvailable()) {
            //无网络状态下
            ToastUtil.showLong("您当前处于无网络状态，请检测重试");
        } else {
            //网络状态下
            if (NetworkUtil.isMobile()) {
                //在无wifi状态下
                if (!Settings.PLAY_NOT_WIFI) {
                    DuoDialog.with(this, R.id.video_dialog)
                            .show("提示", "当前处于非wifi网络，继续播放可能消耗较大流量，建议您播放已下载资源",
                            new DialogButton[]{new DialogButton("取消 ", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onExit();
                                }
                            }),
                            new DialogButton("继续播放 ", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Settings.PLAY_NOT_WIFI = true;
                                }
                            })}
                            );
                }
            }
            // A null DownInfo makes playDownloaded stream by vid.
            playDownloaded(playTask, null);
        }
    }

    /**
     * The order is to clear progress, then report the play, then start the MV view.
     */
    private void prepareDuoPlay() {
        resetControllerView();
        reportPlayStart();
        if (duoPlayer != null) {
            duoPlayer.startVideo();
        }
    }

    private void playDownloaded(DownloadTask playTask, DownInfo downInfo) {
        resetControllerView();
        reportPlayStart();
        // Only a finished download is played locally. A null or unfinished DownInfo streams by
        // vid.
        if (downInfo != null && downInfo.isDone()) {
            youkuPlayer.playLocalVideo(playTask.vid);
        } else {
            youkuPlayer.playYoukuVideo(playTask.vid);
        }
    }

    @Override
    public void onExit() {
        exitPlayer();
    }

    @Override
    public void playNext() {
        // Both next methods pass the same key and 500 ms to ClickThrottle.isAllowed, so they share
        // one throttle.
        if (ClickThrottle.isAllowed("videoplaynext", 500L)) {
            // The player is stopped before the playlist moves. If moveToNext returns null, the
            // player stays stopped and only the toast appears.
            releasePlayer();
            Playlist playlist = PlayerManager.getInstance().getPlaylist();
            if (playlist != null) {
                if (playlist.moveToNext() == null) {
                    ToastUtil.showShort("没有下一首了");
                } else {
                    playCurrent();
                }
            }
        }
    }

    @Override
    public void playPrevious() {
        // Unlike playNext, this path is not throttled.
        releasePlayer();
        Playlist playlist = PlayerManager.getInstance().getPlaylist();
        if (playlist != null) {
            if (playlist.moveToPrevious() == null) {
                ToastUtil.showShort("没有上一首了");
            } else {
                playCurrent();
            }
        }
    }

    @Override
    public void playIndex(int index) {
        releasePlayer();
        // The index is passed to PlayerManager unchecked, and playCurrent plays whatever item that
        // leaves current.
        PlayerManager.getInstance().setCurrentIndex(index);
        playCurrent();
    }

    @Override
    public boolean isPlaying() {
        // Reports on the player bound to the controller, not on either view directly.
        IVideoPlayer player = getController().getPlayer();
        return player != null && player.isPlaying();
    }

    /**
     * 暂停当前播放器
     */
    @Override
    public void pausePlayback() {
        IVideoPlayer player = getController().getPlayer();

        // togglePlayPause is called only while playing, so it always pauses here. onPaused is sent
        // to the controller regardless.
        if (player != null && player.isPlaying()) {
            player.togglePlayPause();
        }
        if (controller != null) {
            controller.onPaused();
        }
    }

    private void releasePlayer() {
        IVideoPlayer player = getController().getPlayer();
        if (player != null) {
            player.stopPlayback();
        }
    }

    @Deprecated
    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void showMenu() {
        MenuManager.getInstance().show();
    }

    @Override
    public void resetControllerView() {
        if (updatesEnabled) {
            // A null ProgressInfo clears the controller's progress display.
            controller.setProgress((ProgressInfo) null);
        }
    }

    @Override
    public void playNextLooped() {
        if (ClickThrottle.isAllowed("videoplaynext", 500L)) {
            releasePlayer();
            Playlist playlist = PlayerManager.getInstance().getPlaylist();
            // The size check avoids a modulo by zero, which would throw ArithmeticException.
            if (playlist != null && playlist.size() != 0) {
                // Wraps to the start. For example, with size 5 and current index 4, (4 + 1) % 5
                // gives 0, the first item.
                int i = (playlist.getCurrentIndex() + 1) % playlist.size();
                PlayerManager.getInstance().setCurrentIndex(i);
                playCurrent();
            }
        }
    }

    @Override
    public void retryCurrent() {
        DownloadTask playTask = PlayerManager.getInstance().getCurrentItem();
        PlayerController controller = getController();
        if (playTask != null) {
            controller.setPlayState(PlayState.PREPAREING);
            if (youkuPlayer != null) {
                youkuPlayer.pausePlayback();
            }
            // A retry goes through the MV view and only when the task has a filePath. Otherwise
            // the controller receives onError(0, 0).
            if (!StringUtil.isEmpty(playTask.filePath)) {
                // Trace: the flag is false, playWithDuoPlayer reaches prepareDuoPlay, and
                // resetControllerView skips clearing progress. The flag is set back to true after
                // the call on every path.
                this.updatesEnabled = false;
                playWithDuoPlayer(playTask);
            } else {
                controller.onError(0, 0);
            }
        } else {
            controller.onError(0, 0);
        }
        updatesEnabled = true;
    }

    private void reportPlayStart() {
        // Reads the current item from the playlist rather than from getCurrentItem, and
        // dereferences getPlaylist() without a null check.
        DownloadTask playTask = PlayerManager.getInstance().getPlaylist().getCurrent();
        if (playTask != null) {
            // 统计播放
            StatisticsReporter.reportPlay(playTask.isPrivate ? 0 : playTask.id,
                    playTask.parentId);
        }
    }

    private void setFullscreenFlags() {
        // Below API 16 only the window FULLSCREEN flag is used. On later versions, sticky
        // immersive flags hide the status and navigation bars, and the layout flags keep content
        // laid out beneath them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            int f = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(f);
        }
    }
}
