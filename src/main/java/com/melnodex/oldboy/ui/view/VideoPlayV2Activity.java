/*
 * Plays the current item of PlayerManager full screen in landscape, on one of two views from the
 * layout: the melnodex player (mvPlayer) or the Youku player (youkuPlayer). A PlayerController
 * overlay sits on top of both and drives them. Each play request goes through playCurrent, then
 * playBean, which stops both players, resets the controller, handles ad mode and picks a path from
 * the bean's source. Each path checks the download state, storage permission and the network, and
 * may ask the user in a dialog before starting. The sourceType field records which player is
 * active, and onPause and onResume use it to pause or resume only that player. adEnabled decides
 * whether loadAD shows an ad, and players passed to registerPlayer take the place of the layout
 * views.
 */
package com.melnodex.oldboy.ui.view;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnodex.common.util.NetworkUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.mgr.AppModeManager;
import com.melnodex.oldboy.data.mgr.HistoryDataMgr;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.test.TestPlayerController;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.melnodex.oldboy.thirdparty.youku.DuoYoukuPlayer;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.ui.widget.video.DefaultPlayerController;
import com.melnodex.oldboy.ui.widget.video.DuoMvPlayer;
import com.melnodex.oldboy.ui.widget.video.PlayerCallback;
import com.melnodex.oldboy.ui.widget.video.PlayerController;
import com.melnodex.oldboy.ui.widget.video.PlayerParams;
import com.melnodex.oldboy.video.player.VideoPlayer;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.widget.duodialog.DuoDialogBuilder;
import com.melnodex.ui.widget.duodialog.DuoDialogButton;
import com.youku.cloud.download.DownLoadManager;
import com.youku.download.DownInfo;

import com.melnodex.common.util.FileUtils;
import com.melnodex.common.util.StringUtils;

import java.util.HashMap;

/**
 * Activity that also serves as the PlayerCallback for its own controller, so the controller calls
 * back into this class for next, previous, reload, reset and ad loading.
 */
public class VideoPlayV2Activity extends BaseActivity implements PlayerCallback {
    private static final String TAG = "VideoPlayV2Activity";

    /**
     * Set in initViews and cleared in onDestroy, so it is non-null only while this activity is
     * between those two calls.
     */
    public static VideoPlayV2Activity Instance;

    // true until the first item has been started
    private boolean firstPlay = true;

    /**
     * Shown for SourceType.Melnodex items and hidden while Youku plays. It becomes the
     * controller's player only when no Melnodex player was registered.
     */
    private DuoMvPlayer mvPlayer; //mv, dd 播放器

    /**
     * Created lazily by getPlayerController. Code that reads the field directly checks it for null
     * first, because it stays null until the first getPlayerController call.
     */
    private PlayerController playerController;

    /**
     * Found in the layout at R.id.full_holder by initYoukuPlayer. Shown only while a Youku item
     * plays.
     */
    DuoYoukuPlayer youkuPlayer;

    /**
     * playCurrent sets this to true and reloadCurrent sets it to false, so a reload of the same
     * item does not trigger another ad through loadAD.
     */
    private boolean adEnabled = true;

    /**
     * Gates the setRequestedOrientation override. It starts true so initViews can lock landscape,
     * onResume sets it to false, and onDestroy sets it back to true so the portrait request there
     * takes effect.
     */
    private boolean orientationAllowed = true;
    private SourceType sourceType = SourceType.Melnodex;

    /**
     * The choice between the test controller and the default controller is made once, from
     * AppModeManager.isTestMode at the first call, and that instance is then kept for the life of
     * the activity.
     */
    private PlayerController getPlayerController() {
        if (playerController == null) {
            if (AppModeManager.isTestMode()) {
                playerController = new TestPlayerController(this, this);
            } else {
                playerController = new DefaultPlayerController(this, this);
            }
        }

        return playerController;
    }

    /**
     * Below API 16 the window FLAG_FULLSCREEN flag is used. From API 16 up, immersive-sticky
     * system UI flags hide both the status bar and the navigation bar. The method is called again
     * from onResume, so full screen is applied each time the activity comes back.
     */
    private void setFullscreenFlags() {
        if (Build.VERSION.SDK_INT < 16) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            decorView
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void initYoukuPlayer() {
        youkuPlayer = (DuoYoukuPlayer) findViewById(R.id.full_holder);
        youkuPlayer.init(this);
        youkuPlayer.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Landscape is requested here, before onResume sets orientationAllowed to false and the
        // override starts ignoring orientation requests.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Instance = this;
        setFullscreenFlags();
        PlayerController controllerWrapper = getPlayerController();
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // The controller view is inserted at child index 2 of the main layout, filling it, so it
        // is drawn above the children at lower indices.
        mainLayout.addView(controllerWrapper.getView(), 2, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mvPlayer = (DuoMvPlayer) findViewById(R.id.melnodex_player);
        mvPlayer.setBackgroundColor(Color.TRANSPARENT);
        initYoukuPlayer();
        // Starts the first item once all views are bound. playBean uses both player views, so this
        // call has to come last.
        playCurrent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_v2;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerController != null) {
            playerController.pause();
            if (!playerController.isAdMode()) {
                if (sourceType == SourceType.Melnodex) {
                    if (mvPlayer != null) {
                        mvPlayer.onFragmentPause();
                    }
                } else {
                    if (youkuPlayer != null) {
                        youkuPlayer.pausePlayer();
                    }
                }

                playerController.onPlayerPaused();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first resume, every later orientation request is ignored until onDestroy.
        orientationAllowed = false;
        setFullscreenFlags();
        if (playerController != null && !playerController.isAdMode()) {
            if (sourceType == SourceType.Melnodex) {
                if (mvPlayer != null) {
                    mvPlayer.onFragmentResume();
                }
            } else {
                if (youkuPlayer != null) {
                    youkuPlayer.resumePlayer();
                }
            }

            playerController.onPlayerResumed();
        }
    }

    @Override
    protected void beforeContentView() {
        // With no current bean there is nothing to play, so the activity finishes before its
        // content is set up.
        super.beforeContentView();
        CommonBean bean = PlayerManager.getInstance().getCurBean();
        if (bean == null) {
            finish();
        }
    }

    /**
     * Runs ad loading, the play event and the player-type log in that order, then loads the URL
     * into the melnodex player.
     */
    final void startMelnodexPlayback() {
        loadAD();
        reportPlayStart();
        PlayVideoLog.getInstance().setPlayerType("melnodex");
        if (mvPlayer != null) {
            mvPlayer.loadMvUrl();
        }

    }

    @Override
    public void reloadCurrent() {
        // A reload always goes to the melnodex player. The Youku player is stopped first so that
        // both players never play at once, and ads are disabled for the replay.
        PlayVideoLog.getInstance().markChangeDdurl();
        CommonBean curBean = PlayerManager.getInstance().getCurBean();
        PlayerController controller = getPlayerController();
        if (curBean != null) {
            controller.setPlayState(PlayState.PREPAREING);
            //youku stop first
            if (youkuPlayer != null) {
                youkuPlayer.stop();
            }
            if (!StringUtils.isEmpty(curBean.mDUrl)) {
                adEnabled = false;
                playMelnodex(curBean);
            } else {
                // With no melnodex URL, or no current bean at all, the reload only resets the shown
                // progress to 0/0.
                controller.updateProgress(0, 0);
            }
        } else {
            controller.updateProgress(0, 0);
        }
    }

    /**
     * Before the first item, the log has nothing to send, so report is skipped. After that, each
     * call sends the previous item's log before onPlayStart starts a new one. A null bean returns
     * after onPlayStart without touching history or players.
     */
    protected void playCurrent() {
        if (!firstPlay) {
            PlayVideoLog.getInstance().report();
        }
        firstPlay = false;
        PlayVideoLog.getInstance().onPlayStart();
        CommonBean bean = PlayerManager.getInstance().getCurBean();
        if (bean == null) {
            return;
        }
        HistoryDataMgr.getInstance().addHistory(null, bean);
        adEnabled = true;
        playBean(bean);
    }

    /**
     * 播放指定集
     */
    @Override
    public void playIndex(int index) {
        // Moves the shared playlist index, then plays whatever bean PlayerManager now returns as
        // current.
        PlayerManager.getInstance().setIndex(index);
        playCurrent();
    }

    /**
     * 下一集
     */
    @Override
    public void next() {
        // Throttled at 500 ms under the key "videoplaynext", which playNextCircular shares, so a
        // tap on either one blocks both for that time. When getNext returns null, only a toast is
        // shown. A null playlist does nothing.
        if (ClickThrottle.isAllowed("videoplaynext", 500L)) {
            CurPlaylist curList = PlayerManager.getInstance().getCurPlaylist();
            if (curList != null) {
                if (curList.getNext() == null) {
                    ToastUtils.show("\u6ca1\u6709\u4e0b\u4e00\u9996\u4e86");
                } else {
                    playCurrent();
                }
            }
        }
    }

    /**
     * 上一集
     */
    @Override
    public void playPrevious() {
        // Unlike next, this is not throttled. A null result from getPrev shows a toast and leaves
        // playback as it is.
        CurPlaylist curList = PlayerManager.getInstance().getCurPlaylist();
        if (curList != null) {
            if (curList.getPrev() == null) {
                ToastUtils.show("\u6ca1\u6709\u4e0a\u4e00\u9996\u4e86");
            } else {
                playCurrent();
            }
        }
    }

    @Override
    public void playNextCircular() {
        if (ClickThrottle.isAllowed("videoplaynext", 500L)) {
            stopPlayers();
            CurPlaylist curList = PlayerManager.getInstance().getCurPlaylist();
            if (curList == null || curList.size() == 0) {
                return;
            }
            // Wraps to the start of the list. For example, with size 5 and index 4, (4 + 1) % 5 =
            // 0 gives the first item. The size-0 check above keeps this away from a modulo by
            // zero.
            int newIdx = (curList.getCurIndex() + 1) % curList.size();
            PlayerManager.getInstance().setIndex(newIdx);
            playCurrent();
        }
    }

    private void reportPlayStart() {
        CurPlaylist playlist = PlayerManager.getInstance().getCurPlaylist();
        CommonBean bean = playlist.getCurBean();
        if (bean != null) {
            // Search results are logged with a resource id of 0 instead of mRid.
            EventLogger.logPlay(bean.isSearch ? 0 : bean.mRid, bean.mThirdPartyId);
        }
    }

    private void playMelnodex(CommonBean bean) {
        // A player registered for Melnodex through registerPlayer takes precedence over the view
        // from the layout.
        VideoPlayer player = sourcePlayers.get(SourceType.Melnodex);
        if (player != null) {
            getPlayerController().setPlayer(player);
        } else if (mvPlayer instanceof VideoPlayer) {
            getPlayerController().setPlayer((VideoPlayer) mvPlayer);
        }

        // Only one player view is visible at a time. playYouku does the reverse swap.
        youkuPlayer.setVisibility(View.INVISIBLE);
        mvPlayer.setVisibility(View.VISIBLE);

        // A downloaded file plays at once when storage permission is held, or when the file is not
        // on external storage. An external file without permission asks for permission first, and
        // RetryListener handles the result.
        if (DownloadManager.getInstance().isDownloaded(bean)) {
            if (PermissionUtils2.hasStoragePermission()) {
                startMelnodexPlayback();
            } else if (DownloadManager.getInstance().isExternal(bean.mRid)) {
                PermissionUtils2.requestPlayPermission(new RetryListener(this));
            } else {
                startMelnodexPlayback();
            }
        } else {
            // A download record without a downloaded file gets a toast, and the item then falls
            // through to online playback.
            if (DownloadManager.getInstance().hasRecord(bean.mRid)) {
                ToastUtils.show("\u4e0b\u8f7d\u89c6\u9891\u5df2\u5220\u9664\uff0c\u5c1d\u8bd5\u5728\u7ebf\u64ad\u653e");
            }
            // With no network, only a long toast is shown and nothing plays.
            if (!NetworkUtils2.isConnected()) {
                ToastUtils.showLong("\u60a8\u5f53\u524d\u5904\u4e8e\u65e0\u7f51\u7edc\u72b6\u6001\uff0c\u8bf7\u68c0\u6d4b\u91cd\u8bd5");
            } else {
                // Playback starts directly on a non-mobile network, or when AppState.PLAY_NOT_WIFI
                // allows mobile data. Otherwise a two-button dialog leaves the choice to the user
                // through the cancel and continue listeners.
                if (!NetworkUtils2.isMobile() || AppState.PLAY_NOT_WIFI) {
                    startMelnodexPlayback();
                } else {
                    DuoDialogBuilder.with(this, R.id.video_dialog).show("\u63d0\u793a",
                            "\u5f53\u524d\u6b63\u5728\u4f7f\u7528\u624b\u673a\u6d41\u91cf\uff0c\u6d41\u91cf\u8d39\u7528\u7531\u8fd0\u8425\u5546\u6536\u53d6\uff0c\u786e\u5b9a\u8981\u7ee7\u7eed\u64ad\u653e\u5417\uff1f",
                            new DuoDialogButton[]{
                                    new DuoDialogButton("\u53d6\u6d88 ",
                                            new CancelDownloadListener(this)),
                                    new DuoDialogButton("\u7ee7\u7eed\u64ad\u653e ",
                                            new ContinueDownloadListener(this))});
                }
            }
        }
    }

    /**
     * Called with the finished DownInfo for local playback, or with null for online playback (from
     * playYouku). Both cases first run the same ad, play-event and player-type steps.
     */
    void playYoukuDownload(CommonBean bean, DownInfo downInfo) {
        Logger.log(TAG, "player youku : resRrc == " + bean.mResSrc.toString() + " id == " + bean.mRid + " yk ==" + bean.mThirdPartyId
                + " ddurl == " + bean.mDUrl);
        loadAD();
        reportPlayStart();
        PlayVideoLog.getInstance().setPlayerType("youku");

        if (downInfo != null && downInfo.isDone()) {
            if (FileUtils.exists(downInfo.getM3u8Path())) {
                // A file path that contains the app package name is played without a permission
                // check. Any other path needs storage permission, and YoukuContinueListener
                // carries the bean to resume once permission is granted.
                if (downInfo.getFileAbsPath().contains(App.pkgName)) {
                    youkuPlayer.playLocalVideo(bean.mUrl);
                } else if (!PermissionUtils2.hasStoragePermission()) {
                    PermissionUtils2.requestPlayPermission(new YoukuContinueListener(this, bean));
                } else {
                    youkuPlayer.playLocalVideo(bean.mUrl);
                }
            } else {
                // A finished download whose m3u8 file is missing is treated as broken. The Youku
                // download and the local record are removed, the item plays online, and an
                // analytics event with the vid is sent when mUrl is non-empty.
                ToastUtils.show("\u4e0b\u8f7d\u89c6\u9891\u5df2\u635f\u574f, \u6b63\u5728\u8fde\u63a5\u79fb\u52a8\u7f51\u7edc\u64ad\u653e\uff0c\u8bf7\u6ce8\u610f\u6d41\u91cf");
                DownLoadManager.getInstance().deleteDownLoad(downInfo.getVid());
                DownloadManager.getInstance().removeRecord(bean.mPid, bean.mRid);
                youkuPlayer.playNetworkVideo(bean.mUrl);
                if (!TextUtils.isEmpty(bean.mUrl)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("vid", bean.mUrl);
                    Analytics.Ins.sendEvent("EVENT_YK_M3U8_FAILED", map);
                }
            }
        } else {
            youkuPlayer.playNetworkVideo(bean.mUrl);
        }
    }

    private void showMobileDataDialog() {
        // The dialog appears only on mobile data while AppState.PLAY_NOT_WIFI is false.
        if (NetworkUtils2.isMobile() && !AppState.PLAY_NOT_WIFI) {
            DuoDialogBuilder.with(this, R.id.video_dialog).show("\u63d0\u793a",
                    "\u5f53\u524d\u5904\u4e8e\u975ewifi\u7f51\u7edc\uff0c\u7ee7\u7eed\u64ad\u653e\u53ef\u80fd\u6d88\u8017\u8f83\u5927\u6d41\u91cf\uff0c\u5efa\u8bae\u60a8\u64ad\u653e\u5df2\u4e0b\u8f7d\u8d44\u6e90",
                    new DuoDialogButton[]{
                            new DuoDialogButton("\u53d6\u6d88 ", new CancelWifiListener(this)),
                            new DuoDialogButton("\u7ee7\u7eed\u64ad\u653e ", new ContinueWifiListener(this))});
        }
    }

    /**
     * 播放
     */
    private void playBean(CommonBean bean) {
        // Both players are stopped before anything else, so switching between sources never leaves
        // the old one running.
        stopPlayers();
        PlayerController controllerWrapper = getPlayerController();
        controllerWrapper.setPlayState(PlayState.PREPAREING);
        if (playerController != null) {
            playerController.reset();
        }

        if (getPlayerController().isAdMode()) {
            // hasNoLocalFile is true when the current bean has a non-empty mDUrl. In that case the
            // controller loads an ad with parameters built from the bean and returns, so no player
            // starts here. Otherwise ad mode is switched off and playback goes on.
            if (hasNoLocalFile()) {
                getPlayerController().loadAd(true, PlayerParams.from(bean));
                return;
            } else {
                getPlayerController().setAdMode(false);
            }
        }

        // sourceType decides which player onPause and onResume drive, so it has to follow the
        // player that is actually used. That is why the branches below overwrite it with Melnodex.
        sourceType = bean.mResSrc;

        if (sourceType == SourceType.Youku) {
            // a Youku item with an mp4 melnodex URL goes to the melnodex player when downloaded or when the ad config asks for it
            if (!StringUtils.isEmpty(bean.mDUrl) && bean.mDUrl.endsWith(".mp4")) {
                // The downloaded check comes before the ad-config check. A Youku item with an
                // mDUrl ending in ".mp4" plays through the melnodex player if either check passes.
                // Any other Youku item goes to playYouku.
                if (DownloadManager.getInstance().isDownloaded(bean)) {
                    sourceType = SourceType.Melnodex;
                    playMelnodex(bean);
                    return;
                }

                if (AdManager.getInstance().useMelnodexForYouku()) {
                    sourceType = SourceType.Melnodex;
                    playMelnodex(bean);
                    return;
                }
            }
            playYouku(bean);
        } else if (sourceType == SourceType.Melnodex) {
            // Only the plain melnodex branch makes the controller visible here; the Youku-to-melnodex
            // redirect above calls playMelnodex without this call.
            controllerWrapper.setVisible(true);
            playMelnodex(bean);
        } else {
            // An unknown source shows only a toast. No player starts, but the download-play log
            // below still runs.
            ToastUtils.show("\u7248\u672c\u8fc7\u4f4e\u4e0d\u652f\u6301\u6b64\u89c6\u9891\uff0c\u8bf7\u5347\u7ea7\u81f3\u6700\u65b0\u7248\u672c");
        }

        // A download play is logged whenever a download record exists, whatever branch ran above.
        if (DownloadManager.getInstance().hasRecord(bean.mRid)) {
            EventLogger.logPlayDownload(bean.isSearch ? 0 : bean.mRid, bean.mThirdPartyId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Requests made while orientationAllowed is false are dropped, and the orientation locked
        // in initViews stays as it is.
        if (orientationAllowed) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    protected void onDestroy() {
        // Orientation requests are allowed again so the portrait request goes through. The final
        // play log is then sent.
        orientationAllowed = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
        PlayVideoLog.getInstance().report();

        // Player and controller teardown runs inside the try, so an exception there does not skip
        // clearing Instance or the notification update below.
        try {
            if (mvPlayer != null) {
                mvPlayer.stop();
                mvPlayer.onDestroy();
            }

            if (youkuPlayer != null) {
                youkuPlayer.stop();
                youkuPlayer.destroyPlayer();
            }

            if (getPlayerController() != null) {
                getPlayerController().onDestroy();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Instance = null;
        onCleanup();
    }

    @Deprecated
    @Override
    public void onDeprecatedIndex(int index) {

    }

    /**
     * Resets the controller first, then the player it currently holds, if it holds one.
     */
    @Override
    public void onPlayerReset() {
        if (playerController != null) {
            playerController.onPlayerReset();
        }

        VideoPlayer player = getPlayerController().getPlayer();
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public boolean hasNoLocalFile() {
        CommonBean bean = PlayerManager.getInstance().getCurBean();
        if (bean != null) {
            return !StringUtils.isEmpty(bean.mDUrl);
        }

        return false;
    }

    @Override
    public void exitActivity() {
        closeActivity();
    }

    @Override
    public void onCleanup() {
        NotificationUtils.getInstance().updateNotification(false);
    }

    @Override
    public boolean isPlaying() {
        VideoPlayer player = getPlayerController().getPlayer();
        return player != null && player.isPlaying();
    }

    public void setPlayList(CommonBeanList list) {
        PlayerController wrapper = getPlayerController();
        if (wrapper != null) {
            wrapper.setPlaylist(list);
        }
    }

    @Override
    public void loadAD() {
        // Passes null parameters. Nothing happens while adEnabled is false, for example after
        // reloadCurrent.
        if (adEnabled) {
            playerController.loadAd(true, null);
        }
    }

    /**
     * Filled by registerPlayer. A player registered for a source type replaces the matching layout
     * view in playMelnodex or playYouku. A later registration for the same type replaces the
     * earlier one.
     */
    HashMap<SourceType, VideoPlayer> sourcePlayers = new HashMap<>();

    @Override
    public PlayerController registerPlayer(VideoPlayer player, SourceType sourceType) {
        // A null player or a null type is ignored. The controller is returned either way, so the
        // caller can bind to it.
        if (sourceType != null && player != null) {
            sourcePlayers.put(sourceType, player);
        }

        return getPlayerController();
    }

    private void stopPlayers() {
        if (mvPlayer != null) {
            mvPlayer.stop();
        }

        if (youkuPlayer != null) {
            youkuPlayer.stop();
        }
    }

    /**
     * Looks up the Youku download by bean.mUrl, which is used as the vid. A finished download goes
     * to local playback. Otherwise the same network and mobile-data checks as the melnodex path
     * apply, and the continue listener keeps the bean so it can start online playback.
     */
    private void playYouku(CommonBean bean) {
        VideoPlayer player = sourcePlayers.get(SourceType.Youku);
        if (player != null) {
            getPlayerController().setPlayer(player);
        } else if (youkuPlayer instanceof VideoPlayer) {
            getPlayerController().setPlayer((VideoPlayer) youkuPlayer);
        }

        youkuPlayer.setVisibility(View.VISIBLE);
        mvPlayer.setVisibility(View.INVISIBLE);

        DownInfo downInfo = DownLoadManager.getInstance().getDownInfoByVid(bean.mUrl);
        if (downInfo != null && downInfo.isDone()) {
            playYoukuDownload(bean, downInfo);
        } else {
            if (!NetworkUtils2.isConnected()) {
                ToastUtils.showLong("\u60a8\u5f53\u524d\u5904\u4e8e\u65e0\u7f51\u7edc\u72b6\u6001\uff0c\u8bf7\u68c0\u6d4b\u91cd\u8bd5");
            } else {
                if (!NetworkUtils2.isMobile() || AppState.PLAY_NOT_WIFI) {
                    playYoukuDownload(bean, null);
                } else {
                    DuoDialogBuilder.with(this, R.id.video_dialog).show("\u63d0\u793a",
                            "\u5f53\u524d\u6b63\u5728\u4f7f\u7528\u624b\u673a\u6d41\u91cf\uff0c\u6d41\u91cf\u8d39\u7528\u7531\u8fd0\u8425\u5546\u6536\u53d6\uff0c\u786e\u5b9a\u8981\u7ee7\u7eed\u64ad\u653e\u5417\uff1f",
                            new DuoDialogButton[]{
                                    new DuoDialogButton("\u53d6\u6d88 ",
                                            new CancelListener(this)),
                                    new DuoDialogButton("\u7ee7\u7eed\u64ad\u653e ",
                                            new ContinueListener(this, bean))});
                }
            }
        }
    }
}
