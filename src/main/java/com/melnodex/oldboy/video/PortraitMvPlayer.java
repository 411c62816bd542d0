/*
 * Hosts a portrait video's picture and drives a shared system video player through a cache-first
 * loading flow. loadMvUrl takes the controller's current bean, starts caching its address and
 * registers for cache progress. The result comes back through the MvCacheListener observer, which
 * stores the Uri and calls setupPlayView to build a fresh AspectTextureView; once that view's
 * surface is available, startPlayback sets the Uri and surface, seeks and starts. Player callbacks
 * in playerListener turn player states into PlayState updates on playerView, retry errors, and add
 * up watched time, while a KwTimer drives updateProgress until destroy detaches everything.
 */
package com.melnodex.oldboy.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.danikula.videocache.CacheListener;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.advert.InsertAdScheduler;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.callback.MvCacheListener;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.PlayingPausedEvent;
import com.melnodex.oldboy.event.model.PlayingStartedEvent;
import com.melnodex.oldboy.media.BaseVideoPlayer;
import com.melnodex.oldboy.media.SystemVideoPlayerSingleton;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.media.player.VideoPlayerImpl;
import com.melnodex.oldboy.lifecycle.NetworkPolicy;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.video.player.PlayerEventListener;
import com.melnodex.oldboy.video.player.VideoHost;
import com.melnodex.oldboy.video.player.VideoCacheCallback;
import com.melnodex.oldboy.video.player.VideoPlayerView;
import com.melnodex.oldboy.video.mgr.VideoCacheManager;

import java.io.File;

import com.melnodex.common.util.StringUtils;

/**
 * The three interfaces map onto distinct entry points: KwTimer ticks arrive in onTimer,
 * video-cache progress arrives in onCacheAvailable, and the host controller calls the
 * VideoCacheCallback methods such as seekTo, togglePlay and switchSurface.
 */
public class PortraitMvPlayer extends FrameLayout
        implements KwTimer.TickListener, VideoCacheCallback, CacheListener {

    /**
     * The constructor sets playerType to this value, so isMp4Type is true and onUriChecked takes
     * its cachePlayPosition branch.
     */
    private static final String PLAYER_TYPE_MP4 = "MP4";
    private final static String TAG = PortraitMvPlayer.class.getSimpleName();

    private Context context = null;

    /**
     * Set by each successful cache callback and cleared by stop; startPlayback needs it and
     * surface both non-null before it touches the player.
     */
    private Uri mvUri = null;

    private String playerType = null;

    /**
     * Started with timerInterval by loadMvUrl and resumeFragment, stopped by pauseFragment, stop
     * and destroy; each tick calls onTimer.
     */
    private KwTimer progressTimer = new KwTimer(this);
    private AspectTextureView textureView = null;
    private VideoPlayerView playerView = null;
    /**
     * Wraps the SurfaceTexture of the current textureView; switchSurface re-attaches it, and stop
     * drops it so no later startPlayback uses a stale surface.
     */
    private Surface surface = null;

    /**
     * Only the two margin getters read these, and nothing in this class assigns them, so both
     * report 0.
     */
    private int oriTopMargin = 0, oriLeftMargin = 0;

    // 播放进度
    int playPosition = 0;
    // 视频时长
    int duration = 0;
    // 最后一次播放位置
    int lastPosition = 0;
    // 状态标志
    int stateCode = -1;
    /**
     * Passed to every progressTimer.start call, so all ticks use the same period.
     */
    int timerInterval = 300;
    /**
     * True when the address came from onUriChecked or onUriDone; onPlayerPrepared checks it
     * against the cache policy.
     */
    private boolean fromCache = false;
    /**
     * Set once by destroy; the cache callbacks, error and state handlers and updateProgress return
     * early when it is set.
     */
    private boolean destroyed = false;

    private boolean playing = false;

    // 错误重试处理
    private static final int MAX_ERROR_RETRY = 3;
    private long lastRid = 0;
    /**
     * updateRetryCount compares lastRid with the current bean's rid; updateProgress resets
     * retryCount once playback passes 2000 ms, and onPlayerPause resets it on entering playing
     * with lastPosition above 0.
     */
    private int retryCount = 0;

    /**
     * Read by AspectTextureView.onMeasure; 0 in either field means the size is unknown and the
     * default measurement is used.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Holds 0 to 100, from onCacheAvailable or forced to 100 for a complete file; seekTo compares
     * the target percentage with it.
     */
    private int bufferPercent = 0;

    // 准备完成后是否恢复上次的播放位置
    private boolean restorePosition = true;
    // 媒体播放器
    private SystemVideoPlayerSingleton mediaPlayer;

    /**
     * 播放时长统计
     */
    private long playStartTime = 0;
    /**
     * Together with playStartTime this counts watched milliseconds since the last loadMvUrl; stop
     * and destroy reset both, and each finished session is passed to
     * DataManager.recordWatchOneVideo.
     */
    private long totalPlayTime = 0;

    /**
     * Only availability does work here; returning true from onSurfaceTextureDestroyed lets the
     * TextureView release its SurfaceTexture itself.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            AppLog.d(TAG, "onSurfaceTextureAvailable");
            // Each new textureView produces a new SurfaceTexture, so the Surface reference is
            // replaced on every setupPlayView.
            PortraitMvPlayer.this.surface = new Surface(surface);
            Logger.debug(TAG, "playvideo");
            // startPlayback is a no-op unless mvUri is set; setupPlayView stores the Uri before
            // creating the view, so by the time this fires the Uri is normally present.
            startPlayback();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * True only after onUriChecked reports an unfinished cache file; every other callback clears
     * it.
     */
    boolean cacheUnfinished = false;
    boolean ready = false;
    String mvLoadingUrl = "";

    /**
     * onUriChecked copies one of these into playPosition only when it is non-zero; with both at 0,
     * playPosition keeps what the caller set, such as lastPosition from the error path.
     */
    private int cachePlayPosition = 0;
    private int urlPlayPosition = 0;


    /**
     * Attached to OBSERVER_MVCACHE in the constructor and in attachCacheObserver, and detached in
     * destroy and detachCacheObserver; each success callback stores the Uri and rebuilds the view,
     * while onCodeResult reports failure.
     */
    private MvCacheListener cacheListener = new MvCacheListener() {
        @Override
        public void onUriChecked(Uri mvUri, boolean isFinished) {
            if (destroyed)
                return;
            // A cached file, complete or still growing, so fromCache is set for the check in
            // onPlayerPrepared.
            fromCache = true;
            mvLoadingUrl = "";
            if (mvUri != null) {
                Logger.debug(TAG, "onGetMVPlayerCacheFile mvUri = " + mvUri.toString() + " isFinished = " + isFinished);
                PortraitMvPlayer.this.mvUri = mvUri;
                cacheUnfinished = !isFinished;

                // Rebuilding the view is asynchronous with respect to playback: startPlayback runs
                // later, when the new surface is available, so the playPosition chosen below is
                // still the one it seeks to.
                setupPlayView();
                if (cacheUnfinished) {
                    if (isMp4Type()){
                        if (cachePlayPosition != 0) playPosition = cachePlayPosition;
                    }else{
                        if (urlPlayPosition != 0) playPosition = urlPlayPosition;
                    }
                } else {
                    // A finished file is fully local, so buffering is reported as 100 and seekTo
                    // treats every position as already buffered.
                    if (playerView != null) {
                        playerView.onBufferingUpdate(100);
                        bufferPercent = 100;
                    }
                }

                Logger.debug(TAG, "play position = " + playPosition);
            } else {
                Logger.error(TAG, "get cache mv antistealingurl error!");
            }
        }

        @Override
        public void onUriReady(Uri mvUri) {
            if (destroyed)
                return;
            // A network address: fromCache is cleared so onPlayerPrepared skips its cache-policy
            // check.
            fromCache = false;
            if (mvUri != null) {
                Logger.debug(TAG, "onGetMVPlayerUrl mvUri = " + mvUri.toString());
                Logger.debug(TAG, "--1--------------onGetMVPlayerUrl---seekTo-" + playPosition);
                PortraitMvPlayer.this.mvUri = mvUri;
                cacheUnfinished = false;
                setupPlayView();
            } else {
                Logger.error(TAG, "get mv antistealingurl error!");
            }
        }

        @Override
        public void onCodeResult(int offlineType) {
            // No address could be obtained: the code is logged as error type 4 and the controller
            // shows ERROR; unlike the other callbacks this one does not check destroyed.
            Logger.debug(TAG, "onGetMVPlayerUrlFailed error = " + offlineType);
            mvLoadingUrl = "";
            cacheUnfinished = false;
            PlayVideoLog.getInstance().setDdError(4, String.valueOf(offlineType));
            if (playerView != null)
                playerView.onPlayStateChanged(PlayState.ERROR);
        }

        // A fully downloaded file: like onUriChecked with isFinished true, but it always clears
        // cacheUnfinished and leaves playPosition unchanged.
        @Override
        public void onUriDone(Uri mvUri) {
            if (destroyed)
                return;
            fromCache = true;
            mvLoadingUrl = "";
            if (mvUri != null) {
                Logger.debug(TAG, "onGetMVPlayerDownedFile mvUri = " + mvUri.toString());
                PortraitMvPlayer.this.mvUri = mvUri;
                cacheUnfinished = false;
                setupPlayView();
                Logger.debug(TAG, "play position = " + playPosition);
                if (playerView != null) {
                    playerView.onBufferingUpdate(100);
                    bufferPercent = 100;
                }
            } else {
                Logger.error(TAG, "get download mv antistealingurl error!");
            }
        }
    };

    /**
     * The first resumeFragment call only clears this and returns, so timer restart and auto-resume
     * happen from the second resume on.
     */
    private boolean firstResume = true;

    // 播放器回调
    private PlayerEventListener playerListener = new PlayerEventListener() {

        // A released player is shown to the controller as completion, and the notification is
        // switched to not playing.
        @Override
        public void onPlayerRelease(BaseVideoPlayer mp) {
            if (playerView != null)
                playerView.onPlayComplete();
            // 通知播放状态
            NotificationUtils.getInstance().updateNotification(false);
        }

        @Override
        public boolean onPlayerError(BaseVideoPlayer mp, int what, int extra) {
            // After destroy the error is only logged and false is returned; every other path below
            // returns true.
            if (destroyed) {
                Logger.debug(TAG, "onError, " + what + "--->" + extra);
                Logger.debug(TAG, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }

            Logger.debug(TAG, "onError, " + what + "--->" + extra);

            // This what/extra pair neither counts as a retry nor shows a state: the player is
            // started again with start3 and the address reloaded.
            if (what == 100 && extra == 0) {
                SystemVideoPlayerSingleton player = getPlayer();
                if (player != null) {
                    player.start3();
                    loadMvUrl(false);
                }
                return true;
            }

            // 出错重试
            updateRetryCount();
            // Trace with lastRid starting at 0 and one bean: the first error stores the rid and
            // sets retryCount to 0, then later errors make it 1, 2 and 3; at 3 the limit is
            // reached, ERROR is shown and stop runs, so the fourth consecutive error gives up.
            if (retryCount >= MAX_ERROR_RETRY) {
                if (playerView != null) {
                    PlayVideoLog.getInstance().setDdError(1, what + "#" + extra);

                    playerView.onPlayStateChanged(PlayState.ERROR);
                    stop();
                }
            } else {

                // If playback had already progressed the user sees buffering, otherwise the
                // first-load preparing state.
                if (playerView != null) {
                    if (lastPosition > 0) {
                        playerView.onPlayStateChanged(PlayState.BUFFERING);
                    } else {
                        playerView.onPlayStateChanged(PlayState.PREPAREING);
                    }
                }

                // These what/extra pairs get a restart from lastPosition. It goes through the
                // cache-file path with isFinished=false, and that callback replaces playPosition
                // with cachePlayPosition or urlPlayPosition when that value is non-zero.
                if ((what == 1 || what == 260 || what == 261) && (extra == Integer.MIN_VALUE || extra == -1004)) {
                    // 连接类错误：从最后播放位置重新走缓存地址
                    playPosition = lastPosition;
                    // The restart position is taken before the address is re-sent, so
                    // startPlayback seeks there once the rebuilt surface is ready.
                    Logger.debug(TAG, "onError  position:" + playPosition + "--->");
                    // The bean's original download address is re-parsed rather than reusing mvUri,
                    // and broadcast to every OBSERVER_MVCACHE observer, including this view's
                    // cacheListener, which rebuilds the view.
                    final Uri uri = Uri.parse(PlayerManager.getVideoController().getCurBean2().mDUrl);
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MvCacheListener>() {
                        @Override
                        public void call() {
                            ob.onUriChecked(uri, false);
                        }
                    });

                    if (null != playerView) {
                        PlayVideoLog.getInstance().setDdError(2, what + "#" + extra);
                    }

                    AppLog.d("MVCache", playPosition + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######" + mp.getState());
                } else
                    loadMvUrl(false);
            }
            return true;
        }

        @Override
        public void onPlayerPrepared(BaseVideoPlayer mp) {
            // Nothing is done to playback here; when the source came from cache but the cache
            // manager says not to use cache for this bean and player type, an analytics event and
            // error type 3 are recorded.
            if (fromCache && (!NetworkPolicy.getMvCacheMgr().shouldUseCache(PlaylistManager.getInstance().getCurBean2(), playerType))) {
                AnalyticsManager.Ins_Analytics.sendEvent(
                        "video_player_error", "播放器播放错误");
                PlayVideoLog.getInstance().setDdError(3, "视频没缓存完但是不继续缓存了");
            }
        }

        @Override
        public void onPlayerTimeUpdate(long currentPosition, long timestamp) {

        }

        // Marks the controller prepared, starts only when the target state is 4, records duration,
        // and then resumes from the saved play record.
        @Override
        public void onPlayerStart(BaseVideoPlayer mp) {
            Logger.debug(TAG, "onPrepared");
            playerView.onPlayStateChanged(PlayState.PREPARED);
            final SystemVideoPlayerSingleton player = getPlayer();
            // 目标状态 4 为播放中
            if (player.getTargetState() == 4) {
                startPlayer(player);
            }

            // Kept in the duration field; resetState sets it back to 0.
            duration = player.getDuration();

            if (!restorePosition)
                return;

            CommonBean bean = PlaylistManager.getInstance().getCurBean2();
            int pos = PlayRecordUtils.getPlayPosition(bean);
            // Resume rule trace with mDuration 200000: a saved position of 60000 is below 195000
            // and is sought to, while 198000 or 0 leaves playback at its current start.
            if (pos != 0 && pos < bean.mDuration - 5000) {
                // 续播
                seekTo(pos);
            }
        }

        @Override
        public void onFullScreenChanged(boolean isAdPlay) {
        }

        @Override
        public void onPlayerSizeChanged(BaseVideoPlayer mp, int videoWidth, int videoHeight) {
            // The new size feeds AspectTextureView.onMeasure, and requestLayout makes the view
            // re-measure to the video's proportions.
            PortraitMvPlayer.this.videoWidth = videoWidth;
            PortraitMvPlayer.this.videoHeight = videoHeight;
            if (null != textureView) {
                textureView.requestLayout();
            }
        }

        @Override
        public void onPlayerPause(BaseVideoPlayer mp) {
            // The body branches on whatever state the player reports now (playing, preparing,
            // paused or completed) rather than only on a pause.
            if (destroyed) {
                Logger.debug(TAG, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }

            // Taking a progress snapshot first keeps lastPosition current for the
            // buffering-versus-preparing choice below.
            updateProgress();

            // 播放器状态：1 准备中，3 暂停，4 播放中
            BaseVideoPlayer player = getPlayer();
            // Watch-time accounting: entering state 4 with video media stamps playStartTime; any
            // other state closes the session, and audio media leaves the stamp at 0 so nothing is
            // counted.
            if (player.getState() == 4) {
                if (!(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
                    playStartTime = System.currentTimeMillis();
                    Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, STATE_PLAYING：" + playStartTime);
                } else
                    playStartTime = 0;
            } else if (playStartTime != 0 && !(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {

                long curPlayTime = System.currentTimeMillis() - playStartTime;

                // Trace: started at 10000 and leaving at 10150 gives 150, which returns from the
                // whole callback, so the state updates below are skipped for this change; leaving
                // at 15000 adds 5000 and reports it.
                if (curPlayTime < 200) return;
                totalPlayTime += curPlayTime;
                Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, OTHER_STATE：" + totalPlayTime);
                Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, curPlayTime：" + curPlayTime);
                DataManager.recordWatchOneVideo(totalPlayTime, curPlayTime);
                playStartTime = 0;
            }

            // The state-to-PlayState mapping is repeated from the error handler so both paths show
            // the same buffering-versus-preparing choice.
            if (player.getState() == 4) {
                playing = true;
                stateCode = -2;
                if (lastPosition > 0) {
                    retryCount = 0;
                }
                if (null != playerView) {
                    playerView.onPlayStateChanged(PlayState.PLAYING);
                }
            } else if (player.getState() == 1) {
                if (null != playerView) {
                    if (lastPosition > 0) {
                        playerView.onPlayStateChanged(PlayState.BUFFERING);
                    } else {
                        playerView.onPlayStateChanged(PlayState.PREPAREING);
                    }
                }
            } else if (player.getState() == 3) {
                playerView.onPlayStateChanged(PlayState.PAUSED);
            }

            // Completion is checked independently of the state branches, so COMPLETED may follow
            // another state update in the same call.
            if (player.isCompleted()) {
                Logger.error(TAG, "mv complete");
                if (null != playerView) {
                    playerView.onPlayStateChanged(PlayState.COMPLETED);
                }
                playing = false;
            }
        }
    };
    private boolean attached = false;

    /**
     * The context must implement VideoHost, because the controller view is created through it; the
     * cache observer is attached and the current bean's title and duration are shown before any
     * playback starts.
     */
    public PortraitMvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        destroyed = false;
        playerType = PLAYER_TYPE_MP4;
        playerView = ((VideoHost) context).createController(this, SourceType.Melnodex);

        MessageManager.getInstance().attach(MessageID.OBSERVER_MVCACHE, cacheListener);
        this.updateBeanInfo(PlaylistManager.getInstance().getCurBean2());
    }

    /**
     * A null player is ignored, so callers with an uncreated player do nothing.
     */
    private void startPlayer(SystemVideoPlayerSingleton player) {
        if (player == null)
            return;
        player.start();
        // The player's video width and height, as it knows them now, are stored for
        // AspectTextureView.onMeasure. onVideoSizeChanged overwrites these values later.
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        if (null != textureView) {
            textureView.requestLayout();
        }
    }

    /**
     * With no started activities the player gets the Uri and starts immediately, without waiting
     * for a surface; the view is rebuilt either way, and the new TextureView's listener later
     * triggers startPlayback.
     */
    private void setupPlayView() {
        if (!App.getApp().hasStartedActivities()) {
            SystemVideoPlayerSingleton player = getPlayer();
            player.setVideoUri(mvUri);
            startPlayer(player);
        }
        // 设置播放视图
        removeViews();
        // removeViews hid the layout with GONE; addTextureView makes it visible again with the
        // fresh view centred by Gravity.CENTER.
        FrameLayout.LayoutParams params = null;
        textureView = new AspectTextureView(context);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        textureView.setLayoutParams(params);
        addTextureView(textureView, params);
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Search results are logged with rid 0. Trace: a bean with videoId 5 in a list with a parent
     * logs the episode for the bean, then logs the play for the parent bean; a bean with videoId 0
     * logs only the play for itself.
     */
    private void logStartPlay() {

        CurPlaylist list = PlayerManager.getVideoController().getPlaylist();

        CommonBean cureBean = list.getCurBean();

        if (null != cureBean) {
            if (cureBean.videoId > 0) {

                EventLogger.logPlayEpisode(cureBean.isSearch ? 0 : cureBean.mRid, cureBean.mThirdPartyId);
                if (null != (list.getParentBean()))// 副列表
                    cureBean = list.mParentBean;
            }
            EventLogger.logPlay(cureBean.isSearch ? 0 : cureBean.mRid, cureBean.mThirdPartyId);
        }

        AnalyticsManager.Ins_Analytics.sendEvent("video_start_play");
    }
    /**
     * A null bean is ignored; positions are zeroed so the next video starts at the beginning
     * rather than at the previous video's point.
     */
    private void playNext(CommonBean data) {
        if (null == data) {
            return;
        }

        this.updateBeanInfo(data);
        this.playPosition = 0;
        this.lastPosition = 0;

        // 重置播放器
        final SystemVideoPlayerSingleton player = getPlayer();
        player.resume();
        Logger.debug(TAG, "playNext");
        loadMvUrl(false);
    }

    /**
     * Playback needs both inputs, and only surface availability calls this, so a Uri that arrives
     * without a new view waits for the next setupPlayView.
     */
    private void startPlayback() {
        if (mvUri != null && surface != null) {
            Logger.debug(TAG, "realPlayVideo");
            SystemVideoPlayerSingleton player = getPlayer();
            if (null != player) {
                try {
                    // The source label comes from the address: an http or https scheme is net, a
                    // path under the storage directory is cache, anything else is local; a Uri
                    // without a scheme throws inside the try and leaves the label unset.
                    if (mvUri.getScheme().startsWith("http"))
                        PlayVideoLog.getInstance().setLocalOrNet("net");
                    else if (mvUri.getPath().contains(StoragePaths.getDir(7))) {
                        PlayVideoLog.getInstance().setLocalOrNet("cache");
                    } else {
                        PlayVideoLog.getInstance().setLocalOrNet("local");
                    }

                } catch (Exception e) {

                }
                player.setVideoUri(mvUri);
                // In audio mode no surface is attached, so only sound plays.
                if (!(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO))
                    player.setSurface(surface);
                // A playPosition of 0 starts from the beginning; any other value is sought to
                // before start.
                if (playPosition != 0) {
                    player.seekTo(playPosition);
                }
                startPlayer(player);
                stateCode = 0;
            }
        }
    }

    /**
     * Clears per-video playback fields but leaves retry counters, the Uri and the surface to their
     * own owners.
     */
    private void resetState() {
        playPosition = 0;
        playing = false;
        duration = 0;
        lastPosition = 0;
        fromCache = false;
    }

    /**
     * A null current bean changes nothing; a new rid restarts the count at 0, and the same rid
     * adds one per error.
     */
    protected void updateRetryCount() {
        CommonBean curBean = PlaylistManager.getInstance().getCurBean2();
        if (null != curBean) {
            if (lastRid != curBean.mRid) {
                lastRid = curBean.mRid;
                retryCount = 0;
            } else {
                retryCount++;
            }
        }
    }

    /**
     * Clipping is enabled so a resized texture cannot draw outside this layout.
     */
    public void addTextureView(AspectTextureView textureView,
                               FrameLayout.LayoutParams params) {
        setClipChildren(true);
        addView(textureView, params);
        setVisibility(View.VISIBLE);
    }

    public void removeViews() {
        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Being an inner class, it reads the enclosing player's videoWidth and videoHeight; returning
     * false from the touch and trackball handlers leaves those events unconsumed for the views
     * behind it.
     */
    private class AspectTextureView extends TextureView {

        public AspectTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public AspectTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AspectTextureView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent ev) {
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Before the video size is known the view simply fills its parent.
            if (videoWidth == 0 || videoHeight == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

            float measureAspectRatio = (measuredWidth * 1f) / measuredHeight;
            float videoAspectRatio = (videoWidth * 1f) / videoHeight;

            // Trace with video 800x400 (ratio 2): a 1000x400 box (2.5) is wider, giving width
            // round(400*2)=800 and 800x400; a 1000x1000 box (1) is taller, giving height
            // round(1000/2)=500 and 1000x500. Either way the video keeps its ratio inside the box.
            switch (Float.compare(measureAspectRatio, videoAspectRatio)) {
                case 1:/* more wide */
                    int specWidth = Math.round(measuredHeight * videoAspectRatio);
                    setMeasuredDimension(specWidth, measuredHeight);
                    break;
                case -1:/* more tall */
                    int specHeight = Math.round(measuredWidth / videoAspectRatio);
                    setMeasuredDimension(measuredWidth, specHeight);
                    break;
                default: // the same
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    break;
            }

        }
    }

    protected boolean isMp4Type() {
        return PLAYER_TYPE_MP4.equals(playerType);
    }

    /**
     * Two paths: in audio mode with needLoadMv false and a live player, the current player is kept
     * and only the view, timer and cache registration are refreshed; otherwise a fresh load
     * begins, and actual playback waits for cacheListener to receive an address.
     */
    public void loadMvUrl(boolean needLoadMv) {
        final CommonBean data = PlayerManager.getVideoController().getCurBean2();
        SystemVideoPlayerSingleton player = getPlayer();
        if ((PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO) && !needLoadMv && player != null && !player.isStopped()) {
            // A paused player is stopped first, so setupPlayView's background start begins again
            // rather than resuming.
            if (player.isPaused())
                player.stop();

            setupPlayView();
            progressTimer.start(timerInterval);
            VideoCacheManager.getInstance().unregisterListener(this);
            VideoCacheManager.getInstance().registerListener(this, data.mDUrl);
        } else {
            Logger.info(TAG, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
            // An absent bean or empty download address ends in VIDEO_TAKE_OFF instead of a load.
            if (null != data && !StringUtils.isEmpty(data.mDUrl)) {
                // 记录播放统计

                logStartPlay();

                VideoPlayerImpl.getInstance().stop();

                AnalyticsManager.Ins_Analytics
                        .sendEvent(
                                "event_audio_or_video",
                                (PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO) ? "audio"
                                        : "video");

                fromCache = false;
                // Clearing the cached reference makes the next getPlayer fetch the singleton again
                // and re-register playerListener.
                mediaPlayer = null;
                stateCode = 0;

                playStartTime = 0;
                totalPlayTime = 0;

                // 定时更新进度
                progressTimer.start(timerInterval);

                Logger.debug(TAG, "Url==" + data.mDUrl);
                Logger.debug(TAG, "Rid==" + data.mRid);
                // 设置预插广告
                InsertAdScheduler.getInstance().configure(data.mDuration);

                VideoCacheManager.getInstance().startCache(data, playerType);
                // Unregistering first keeps this view registered once, for the current address
                // only.
                VideoCacheManager.getInstance().unregisterListener(this);
                VideoCacheManager.getInstance().registerListener(this, data.mDUrl);
            } else {
                if (playerView != null) {
                    playerView.onPlayStateChanged(PlayState.VIDEO_TAKE_OFF);
                    if (data != null)
                        AnalyticsManager.Ins_Analytics.sendEvent("event_video_no_ddurl", data.mFrPath);
                }
            }
        }
    }

    /**
     * Fragment对外接口函数
     */
    public void destroy() {
        // Order matters: the timer stops and destroyed is set before observers are detached, so
        // any callback that still arrives returns early; video mode then stops caching the current
        // address, while audio mode posts pause and start events and resumes the audio player if
        // the controller says it was playing.
        if (null != progressTimer)
            progressTimer.stop();
        destroyed = true;
        playStartTime = 0;
        totalPlayTime = 0;
        MessageManager.getInstance().detach(MessageID.OBSERVER_MVCACHE, cacheListener);
        final CommonBean data = PlayerManager.getVideoController().getCurBean2();


        VideoCacheManager.getInstance().unregisterListener(this);

        getPlayer().clearSurface();
        if (!(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
            VideoCacheManager.getInstance().stopCache(data.mDUrl);
        } else {
            EventBus.post(new PlayingPausedEvent());

            if (playerView.wasPlaying() && !VideoPlayerImpl.getInstance().isPlaying()) {
                VideoPlayerImpl.getInstance().togglePlayPause();
            }
            if (getPlayer().isPreparing()) {
                EventBus.post(new PlayingStartedEvent());
            }
        }

    }

    /**
     * The position is saved only from states other than 2 and only when positive, so a later
     * startPlayback resumes from it instead of 0.
     */
    public void pauseFragment() {
        Logger.debug(TAG, "fragment pasue");
        if (null != progressTimer)
            progressTimer.stop();

        SystemVideoPlayerSingleton player = getPlayer();
        // 状态 2 时不记录位置
        if (player != null && player.getState() != 2) {
            int position = player.getCurrentPosition();
            if (position > 0)
                playPosition = position;
        }
        if (isPlaying()) {
            Logger.debug(TAG, "fragment pasue -- player pause");
            togglePlay();
        }
    }

    /**
     * Video playback resumes automatically on return; in audio mode the play state is left alone.
     */
    public void resumeFragment() {
        Logger.debug(TAG, "fragment resume");
        if (firstResume) {
            firstResume = false;
            return;
        }
        if (progressTimer != null)
            progressTimer.start(timerInterval);

        final SystemVideoPlayerSingleton player = getPlayer();
        if (player != null && !player.isPlaying() && !(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO))
            togglePlay();
    }

    @Override
    public int getOriLeftMargin() {
        return oriLeftMargin;
    }

    @Override
    public int getOriTopMargin() {
        return oriTopMargin;
    }

    @Override
    public int getPlayProgress() {
        // These getters read the shared player directly, not the cached duration or lastPosition
        // fields.
        return getPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public boolean isPlaying() {
        // Playing means exactly state 4; paused, preparing and completed states all count as not
        // playing.
        return getPlayer().getState() == 4;
    }

    /**
     * Trace with duration 200000 and bufferPercent 50: 80000 is 40 percent and is sought directly;
     * 150000 is 75 percent, so lastPosition is set, BUFFERING is shown and true is returned; any
     * target of 100 percent or more returns false without seeking. A negative target gives a
     * negative percentage and is clamped to 0.
     */
    @Override
    public boolean seekTo(int i) {
        SystemVideoPlayerSingleton player = getPlayer();
        if (null == player)
            return false;

        boolean isNeedLoading = false;

        int dur = player.getDuration();
        int bufPer = bufferPercent;
        int playPer = (int) ((i * 1f / dur) * 100f);

        AppLog.d(TAG, "changeProgress, bufPercent:" + bufPer + ", playPercent:" + playPer);
        // 越界
        if (playPer >= 100)
            return isNeedLoading;

        if (playPer <= bufPer) {
            AppLog.d("SeekTo", "track seeTo::" + i);
            if (i < 0)
                i = 0;
            player.seekTo(i);
            player.start();
        } else {
            if (i > dur) {
                i = dur;
            }
            lastPosition = i;
            player.seekTo(i);
            player.start();
            isNeedLoading = true;
            AppLog.d("SeekTo", "at buffer outter:" + playPer + ">" + bufPer + ",but <" + dur);
            if (null != playerView)
                playerView.onPlayStateChanged(PlayState.BUFFERING);
        }
        return isNeedLoading;
    }

    @Override
    public void stop() {
        // In video mode the player is reset through resume before the fields are cleared; audio
        // mode leaves the player running.
        if (!(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
            final SystemVideoPlayerSingleton player = getPlayer();
            player.resume();
            Logger.debug(TAG, "Stop play mv");
        }
        playStartTime = 0;
        totalPlayTime = 0;
        surface = null;
        // With the Uri and surface cleared, startPlayback cannot run again until a cache callback
        // and a new surface supply both.
        mvUri = null;
        if (null != progressTimer)
            progressTimer.stop();
        resetState();
    }

    /**
     * Only a playing player updates lastPosition; the UI update runs through asyncRun and reads
     * lastPosition when it executes, not when it was posted.
     */
    void updateProgress() {
        if (destroyed) {
            return;
        }

        SystemVideoPlayerSingleton player = getPlayer();
        if (player.isPlaying()) {
            lastPosition = player.getCurrentPosition();
            if (lastPosition > 2000) {
                retryCount = 0;
            }
            if (null != playerView) {
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        playerView.setProgress(lastPosition);
                        playerView.setDuration(player.getDuration());
                    }
                });
            }
        }
    }

    /**
     * Shows the bean's declared duration until updateProgress replaces it with the player's.
     */
    public void updateBeanInfo(CommonBean bean) {
        if (bean == null || playerView == null) {
            return;
        }
        playerView.setTitle(bean.mName);
        playerView.setDuration(bean.mDuration);
    }

    /**
     * Synchronized so concurrent callers fetch the singleton and register playerListener once per
     * reset; loadMvUrl nulls mediaPlayer, so the registration is repeated after each fresh load.
     */
    synchronized SystemVideoPlayerSingleton getPlayer() {
        if (mediaPlayer == null) {
            Logger.debug(TAG, "create new media player");
            mediaPlayer = SystemVideoPlayerSingleton.getInstance();
            VideoPlayerImpl.getInstance().setListener(playerListener);
        }
        return mediaPlayer;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Logger.debug(TAG, "-------" + percentsAvailable);
        bufferPercent = percentsAvailable;
        if (playerView != null)
            playerView.onBufferingUpdate(percentsAvailable);
    }


    @Override
    public View getVideoView() {
        // The whole layout is handed out, so callers move or animate the container, not the
        // TextureView.
        return this;
    }

    @Override
    public void attachCacheObserver() {
        MessageManager.getInstance().attach(MessageID.OBSERVER_MVCACHE, cacheListener);
    }

    @Override
    public void detachCacheObserver() {
        MessageManager.getInstance().detach(MessageID.OBSERVER_MVCACHE, cacheListener);
    }

    @Override
    public boolean isAnimationSupported() {
        return true;
    }

    @Override
    public boolean isThirdParty() {
        return false;
    }

    /**
     * 切换播放/暂停
     */
    @Override
    public void togglePlay() {
        // Toggling goes through VideoPlayerImpl rather than the SystemVideoPlayerSingleton
        // reference held here.
        VideoPlayerImpl.getInstance().togglePlayPause();

    }

    private long lastTimestamp = 0;

    @Override
    public void onTimer() {
        updateProgress();
        if (destroyed) {
            Logger.debug(TAG, "onTimer, Frg has destroyed, return");
            progressTimer.stop();
        }
    }

    /**
     * 挂上或取下播放 surface，取下时累计播放时长
     */
    @Override
    public void switchSurface(boolean attach) {
        // Asking to attach while surface is null falls into the detach branch, which clears the
        // player's surface and closes any running watch session.
        if (attach && surface != null) {
            SystemVideoPlayerSingleton player = getPlayer();
            player.setSurface(surface);
            playStartTime = System.currentTimeMillis();
        } else {
            getPlayer().clearSurface();

            if (playStartTime != 0) {

                long curPlayTime = System.currentTimeMillis() - playStartTime;

                // Sessions under 200 ms are dropped without resetting playStartTime, so the next
                // detach measures from the same start.
                if (curPlayTime < 200) return;
                totalPlayTime += curPlayTime;
                Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, OTHER_STATE：" + totalPlayTime);
                Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, curPlayTime：" + curPlayTime);
                DataManager.recordWatchOneVideo(totalPlayTime, curPlayTime);
                playStartTime = 0;
            }
        }
    }

    @Override
    public void onPlayNext() {
        // 播放下一首
        playNext(PlaylistManager.getInstance().getCurBean2());

    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public void pause() {
        // Pausing only toggles when state is 4, so calling it on a paused player does not start
        // it.
        if (isPlaying()) {
            togglePlay();
        }
    }

    /**
     * Starts the current video again from the beginning.
     */
    @Override
    public void replay() {
        // seekTo(0) gives 0 percent, which is never beyond the buffer, so it seeks and starts
        // directly; the toggle runs only if the player still is not in state 4.
        seekTo(0);
        if (!isPlaying()) {
            togglePlay();
        }
    }

    @Override
    public void release() {
        // Releasing is the same full teardown as destroy, so the view cannot be reused afterwards.
        destroy();
    }

    @Override
    public void onFragmentPause() {
        pauseFragment();
    }

    @Override
    public void onFragmentResume() {
        resumeFragment();
    }

    @Override
    public void setVideoVisible(boolean visible) {
        if (textureView != null) {
            // INVISIBLE keeps the texture's layout space and surface, unlike removeViews, which
            // uses GONE.
            textureView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The video plays on the cast device, so local playback pauses.
     */
    @Override
    public void onCastStart() {
        pause();
    }

    /**
     * Local playback stays paused after casting ends; the user starts it again.
     */
    @Override
    public void onCastStop() {
    }
}
