/*
 * Wraps a MediaPlayerProxy in a state machine that runs on its own "PlayerThread" HandlerThread.
 * Public calls such as start, seekTo, sendPause, stop and release2 queue numbered messages, and
 * handleMessage sends each one to an internal method that works the proxy on that thread. A start
 * flows through internalStart, restartPlayback and play, then internalGetUrl, then preparePlayer,
 * which calls prepareAsync. onPlayerPrepared then applies a pending seek or pause, or queues
 * MESSAGE_PREPARE so play starts the proxy. A once-a-second poll loop reads the position, counts
 * stalls and posts buffering, progress and timeout notices to the main thread.
 */
package com.youku.playerservice.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.youku.log.util.Logger;
import com.youku.nativeplayer.NativePlayerConfig;
import com.youku.playerservice.DataSourceBuilder;
import com.youku.playerservice.PerfTracer;
import com.youku.playerservice.NetworkChecker;
import com.youku.playerservice.data.MediaDataSource;
import com.youku.playerservice.statistics.PlayerStatistics;
import com.youku.playerservice.util.ExceptionUtil;
import com.youku.playerservice.util.PlayerLogger;
import com.youku.playerservice.view.CacheTextureView;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnADCountListener;
import com.youku.uplayer.OnADPlayListener;
import com.youku.uplayer.OnBufferPercentUpdateListener;
import com.youku.uplayer.OnCdnSwitchListener;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnConnectDelayListener;
import com.youku.uplayer.OnCpuUsageListener;
import com.youku.uplayer.OnCurrentPositionUpdateListener;
import com.youku.uplayer.OnDropVideoFramesListener;
import com.youku.uplayer.OnHttp302DelayListener;
import com.youku.uplayer.OnHwDecodeErrorListener;
import com.youku.uplayer.OnInfoListener;
import com.youku.uplayer.OnIsInitialListener;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnLoadingStatusListenerNoTrack;
import com.youku.uplayer.OnMidADPlayListener;
import com.youku.uplayer.OnNativeShotDownListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnNetworkSpeedListener;
import com.youku.uplayer.OnNetworkSpeedPerMinute;
import com.youku.uplayer.OnPostADPlayListener;
import com.youku.uplayer.OnPreLoadPlayListener;
import com.youku.uplayer.OnPreparedListener;
import com.youku.uplayer.OnQualityChangeListener;
import com.youku.uplayer.OnRealVideoCompletionListener;
import com.youku.uplayer.OnRealVideoStartListener;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.uplayer.OnSeekListener;
import com.youku.uplayer.OnSliceUpdateListener;
import com.youku.uplayer.OnSubtitleListener;
import com.youku.uplayer.OnTimeoutListener;
import com.youku.uplayer.OnUplayerPreparedListener;
import com.youku.uplayer.OnVideoCurrentIndexUpdateListener;
import com.youku.uplayer.OnVideoIndexUpdateListener;
import com.youku.uplayer.OnVideoRealIpUpdateListener;

import java.util.Map;

/**
 * 播放器封装对象
 * 
 */
public class BaseMediaPlayer implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    static final String logTag = LogTag.TAG_PLAYER;

    /**
     * Message codes dispatched by handleMessage on the player thread; the values only need to
     * differ, because hasMessages and removeMessages match on them.
     */
    private static final int MESSAGE_PREPARE = 0;
    private static final int MESSAGE_POLL = 1;
    private static final int MESSAGE_RELEASE = 2;
    private static final int MESSAGE_SEEK = 3;
    private static final int MESSAGE_PAUSE = 4;
    private static final int MESSAGE_STOP = 5;
    private static final int MESSAGE_PREPARE_SRC = 6;
    private static final int MESSAGE_SWITCH_SRC = 7;
    private static final int MESSAGE_GET_URL = 8;
    private static final int MESSAGE_PREPARE_SURFACE = 9;

    /**
     * Passed to the MediaPlayerProxy constructor in preparePlayer; when false, preparePlayer also
     * pushes the HLS and DRM flags to the proxy. setPlayMode turns it on for modes 1 and 2, and
     * nothing here turns it off.
     */
    private boolean usePlayerProxy = false;
    // 是否正在释放Looper
    private boolean releasing;
    // 播放Player计时线程
    private HandlerThread handlerThread;
    // 播放Player线程handler
    protected volatile Handler handler;
    // 主线程handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 是否需要新的Looper
    private boolean needNewLooper = true;
    // 是否已经取消退出Looper
    private boolean cancelQuitLooper = false;
    // 播放Player数据源
    public MediaDataSource dataSource;
    // 播放器属性集
    private Map<Integer, String> propertyMap;
    // 是否循环播放
    private boolean loopPlay;
    // 取播放地址的DataSourceBuilder
    private DataSourceBuilder dataSourceBuilder;
    // 播放流程是否已启动
    protected boolean readyFlag = false;
    // 待执行的seek位置
    protected int seekPendingPosition = 0;
    // 播放Player
    public volatile MediaPlayerProxy mediaPlayerProxy = null;

    /**
     * Set by surfaceChanged, set by surfaceCreated only when empty, and cleared by
     * surfaceDestroyed. preparePlayer prefers the texture surface over this holder, while
     * internalPrepareSurface prefers this holder over the surface.
     */
    protected SurfaceHolder surfaceHolder = null;

    /**
     * Read only in onSurfaceTextureAvailable, where a CacheTextureView is handed the new
     * SurfaceTexture when the network checker reports type 2.
     */
    private TextureView textureView;
    /**
     * Surface wrapping the most recent SurfaceTexture; it is what preparePlayer attaches first,
     * and a live proxy is switched to it as soon as it changes.
     */
    private Surface surface;

    /**
     * Incremented once per onPlayerError call; neither stop nor release2 resets it.
     */
    protected int errorCount = 0;

    int reservedCount = 0;

    /**
     * Reset at the start of each preparePlayer and started just before the display is attached and
     * prepareAsync is called; both calls are skipped when no statistics object was set.
     */
    private PlayerStatistics statistics;
    
    /**
     * Playback state used by the play, seek, pause and poll logic; it is written from the caller's
     * thread (stop, release2) as well as from the player thread, hence volatile.
     */
    protected volatile BaseMediaPlayer$STATE state;

    /**
     * State to apply once preparation finishes: internalStart stores PLAY while the player is
     * neither paused nor prepared, and onPlayerPrepared and internalPrepareSurface read PAUSE here
     * and then clear it to null.
     */
    protected volatile BaseMediaPlayer$STATE pendingState;

    /**
     * Coarser state: preparePlayer sets PREPARE after prepareAsync, internalSeekTo sets SEEK_TO
     * and release2 sets IDLE; the other transitions only change state.
     */
    protected volatile BaseMediaPlayer$STATE currentState;

    // 每隔tickThreshold次轮询回调一次进度
    private int tickThreshold = 60;
    /**
     * Polls counted since the last progressListener callback; set back to 0 when it reaches
     * tickThreshold.
     */
    private int tickCount = 0;

    /**
     * Filled only by setVideoSize and returned by the getters; the proxy is not asked for the size
     * here.
     */
    protected int videoHeight = 0;
    protected int videoWidth = 0;
    // 上一次播放位置
    protected int lastPosition = 0;
    // 播放位置
    protected int currentPosition = 0;
    // 进度未更新的轮询次数
    protected int stallCount = 0;
    // 是否HLS
    private boolean useHls;
    //是否DRM
    private boolean drmEnabled;
    /**
     * Set by setPlaybackFlags. When false and the proxy runs the UPlayer engine, pollPosition
     * skips its own stall detection.
     */
    private boolean nativePlayerEnabled;
    //是否启用硬解
    private boolean hardwareDecode;
    //第二字幕地址
    private String  secondSubtitleUrl;
    //第一字幕地址
    private String  firstSubtitleUrl;
    /**
     * Passed to setStremType each time preparePlayer creates a new proxy.
     */
    private int streamType;

    /**
     * Set by sendPause and cleared by play and at the end of onPlayerPrepared. If it is still set
     * when preparation finishes, onPlayerPrepared sends the pause again instead of moving to
     * PREPARED.
     */
    private boolean sendPausePending = false;
    /**
     * When non-null at prepare time, it is given to the proxy before setDataSource and cleared
     * after prepareMidAd, so it applies to one prepare only.
     */
    private String midAdDataSource = null;
    /**
     * Passed to addPostADUrl by applyPostAdUrl together with postAdTime and postAdIndex, but only
     * when the URL is non-empty; release2 empties the URL and zeroes the time.
     */
    private String postAdUrl = null;
    private boolean isNewSource = false;
    private double postAdTime;
    private int postAdIndex;
    /**
     * -1 means no preloaded source. Any other value is closed on the proxy by internalStop2 or
     * internalRelease2 and then set back to -1.
     */
    int preloadDataSourceId = -1;

    /**
     * Applied only when at least 100, when a new proxy is created, after being multiplied by 1000
     * and turned into a string; for example, 100 becomes "100000".
     */
    private int positionFrequency;
    /**
     * Handed to setPlayerTimeoutProperty each time a new proxy is created.
     */
    private Map<Integer, String> playerTimeoutProperties;
    /**
     * Defaults to 1. It goes to enableVoice on every preparePlayer, and setVoiceMode also posts it
     * to the running proxy.
     */
    private int voiceMode = 1;
    /**
     * -1 leaves the proxy's setting untouched; 1 passes true and any other value passes false to
     * setLaifengTSMode. release2 sets it back to -1.
     */
    private int laifengTsMode = -1;
    /**
     * -1 means unset; any other value is given to a newly created proxy. release2 sets it back to
     * -1.
     */
    private int pursueVideoFrameType = -1;
    
    // 播放前的缓冲时间
    private String bufferTimeBeforePlay = "";
    // 播放中的缓冲时间
    private String bufferTimePlaying = "";

    /**
     * Keeps the last cut mode and offsets from setVideoRenderCutMode so that preparePlayer can
     * apply them to the proxy again; a cutMode of -1 is treated as unset.
     */
    VideoRenderCutParams videoRenderCutParams = new VideoRenderCutParams();

    // 播放Player监听器
    OnLoadingStatusListener loadingStatusListener;
    /**
     * Client listeners are stored by the setters and given to the proxy only in attachListeners,
     * which this class calls only when preparePlayer creates a new proxy. A listener set after
     * that applies to the next proxy.
     */
    private OnLoadingStatusListenerNoTrack loadingStatusListenerNoTrack;
    private MediaPlayer.OnCompletionListener completionListener;
    private OnRealVideoCompletionListener realVideoCompletionListener;
    protected MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private OnSubtitleListener subtitleListener;
    /**
     * Called from pollPosition with each forward position; the proxy's own position callback goes
     * to positionHandler instead.
     */
    OnCurrentPositionUpdateListener currentPositionListener;
    /**
     * Given to the proxy directly, and also called by notifyChangeVideoQuality once polling has
     * counted 10 or more stalls.
     */
    OnTimeoutListener timeoutListener;
    private OnPreLoadPlayListener preLoadPlayListener;
    OnUplayerPreparedListener uplayerPreparedListener;
    private OnScreenShotFinishListener screenShotFinishListener;
    private OnCombineVideoListener combineVideoListener;
    private OnADPlayListener adPlayListener;
    private OnPostADPlayListener postAdPlayListener;
    private OnMidADPlayListener midAdPlayListener;
    private OnNetworkErrorListener networkErrorListener;
    private OnADCountListener adCountListener;
    private OnNetworkSpeedListener networkSpeedListener;
    private OnNetworkSpeedPerMinute networkSpeedPerMinuteListener;
    private OnBufferPercentUpdateListener bufferPercentListener;
    private OnIsInitialListener isInitialListener;
    /**
     * Not given to the proxy, which gets realVideoStartHandler instead; onPlayerPrepared calls it
     * directly when the proxy is not using the UPlayer engine.
     */
    OnRealVideoStartListener realVideoStartListener;
    private OnSliceUpdateListener sliceUpdateListener;
    private OnVideoIndexUpdateListener videoIndexUpdateListener;
    private OnVideoCurrentIndexUpdateListener videoCurrentIndexListener;
    private OnVideoRealIpUpdateListener videoRealIpListener;
    private OnInfoListener infoListener;
    private OnCdnSwitchListener cdnSwitchListener;
    private OnConnectDelayListener connectDelayListener;
    private OnHttp302DelayListener http302DelayListener;
    private OnQualityChangeListener qualityChangeListener;
    private OnDropVideoFramesListener dropFramesListener;
    private OnNativeShotDownListener nativeShotDownListener;
    private OnCpuUsageListener cpuUsageListener;
    private OnHwDecodeErrorListener hwDecodeErrorListener;

    // MediaPlayer回调监听器
    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Stored by their setters but not passed to the proxy in attachListeners; the proxy's prepared
     * and seek-complete callbacks go to preparedHandler and seekCompleteHandler.
     */
    MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    /**
     * Needed before onSurfaceTextureAvailable runs, and before isUsingNativeSource reaches its
     * Wi-Fi check, because both call it without a null check.
     */
    private NetworkChecker networkChecker;
    /**
     * Told by seekTo right after the seek message is queued.
     */
    private OnSeekListener seekListener;

    /**
     * SurfaceSize监听器
     */
    protected SurfaceSizeListener surfaceSizeListener;

    /**
     * 进度监听器
     */
    protected ProgressListener progressListener;

    // 设置给播放器内核的回调
    private MediaPlayer.OnSeekCompleteListener seekCompleteHandler = new SeekCompleteHandler(this);
    /**
     * Handler objects, each built with this instance, that attachListeners registers on the proxy
     * in place of the matching client listeners.
     */
    private OnPreparedListener preparedHandler = new PreparedHandler(this);
    private MediaPlayer.OnErrorListener errorHandler = new ErrorHandler(this);
    private OnLoadingStatusListener loadingHandler = new LoadingStatusHandler(this);
    private OnRealVideoStartListener realVideoStartHandler = new RealVideoStartHandler(this);
    private OnCurrentPositionUpdateListener positionHandler = new PositionHandler(this);

    /**
     * Decides whether start can reuse the player thread. If a release is queued or running, it
     * sets cancelQuitLooper so internalRelease2 keeps the looper, and it removes the queued
     * release only when both are true. Otherwise it builds a new thread and PlayerHandler if the
     * last one was quit. For example, if release2 is followed at once by start, hasmessage is true
     * and releasing is false. The release still runs and frees the proxy, then finds
     * cancelQuitLooper set and keeps the thread.
     */
    private void prepareLooper() {
        boolean hasmessage = handler!=null && handler.hasMessages(MESSAGE_RELEASE);
        Logger.d("BaseMediaPlayer_Handler", "prepareLooper 1" + releasing + " hasmessage" + hasmessage);
        if (hasmessage || releasing) {
            Logger.d("BaseMediaPlayer_Handler", "prepareLooper cancelQuitLooper");
            cancelQuitLooper = true;
            if (hasmessage && releasing) {
                Logger.d("BaseMediaPlayer_Handler", "prepareLooper 1");
                handler.removeMessages(MESSAGE_RELEASE);
            }
        } else {
            // needNewLooper starts true and becomes true again only after internalRelease2 quits
            // the thread, so repeated starts share one thread.
            if (needNewLooper) {
                Logger.d("BaseMediaPlayer_Handler", "prepareLooper 2");
                needNewLooper = false;
                handlerThread = new HandlerThread("PlayerThread");
                handlerThread.start();
                Logger.d("BaseMediaPlayer_Handler", "prepareLooper 3");
                handler = new PlayerHandler(this, handlerThread.getLooper());
            }
        }
    }

    /**
     * Called from preparePlayer after setDataSource. Exceptions from the proxy are only printed,
     * so a failing post-ad URL does not stop preparation.
     */
    private void applyPostAdUrl() {
        if (!TextUtils.isEmpty(postAdUrl)) {
            try {
                mediaPlayerProxy.addPostADUrl(postAdUrl, postAdTime, postAdIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles MESSAGE_STOP on the player thread. It closes any preloaded source first, then stops
     * the proxy, keeping both the proxy object and the looper for the next start; exceptions are
     * logged and swallowed.
     */
    private void internalStop2() {
        Logger.d("BaseMediaPlayer_Handler", "internalStop, cancelQuitLooper:" + cancelQuitLooper);
        PlayerLogger.log("BaseMediaPlayer internalStop() mCurrentPlayer:" + (null == mediaPlayerProxy));
        if (null != mediaPlayerProxy && preloadDataSourceId != -1) {
            Logger.d(logTag, "closePreloadDataSource:" + preloadDataSourceId);
            mediaPlayerProxy.closePreloadDataSource(preloadDataSourceId);
            preloadDataSourceId = -1;
        }
        try {
            if (null != mediaPlayerProxy)
                mediaPlayerProxy.stop();
        } catch (Exception e) {
            PlayerLogger.log("BaseMediaPlayer internalStop() error:" + ExceptionUtil.getStackTrace(e));
            Logger.logException(logTag, e);
        }
    }

    /**
     * Runs for each MESSAGE_POLL and queues the next poll one second later on every path except
     * the no-progress timeout, so after 20 stalled polls the loop ends until start queues a new
     * poll.
     */
    private void pollPosition() {
        tickCount++;
        if (dataSource != null) {
            // Recomputed on each poll once a data source exists, so HLS sources report progress
            // every 20 polls and others every 60.
            tickThreshold = useHls ? 20 : 60;
        }
        // Example: for a non-HLS source, tickCount reaches 60 on the sixtieth poll, onProgress
        // fires and counting starts again from 0.
        if (tickCount >= tickThreshold) {
            tickCount = 0;

            if (progressListener != null) {
                if (useHls) {
                    progressListener.onProgressHls();
                } else {
                    progressListener.onProgress();
                }
            }

        }
        Logger.v(logTag, "onCurrentPositionUpdate:" + getCurrentPosition() + " mCurrentPosition:" + currentPosition);
        // With the native player flag off and the proxy on the UPlayer engine, stall detection is
        // skipped and the loop only keeps the progress ticks going.
        if(nativePlayerEnabled == false){
            if(checkUsingUPlayer()){
                // 轮询当前时间
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MESSAGE_POLL, 1000);
                }
                return;
            }
        }
        // Paused, or asked to pause: no stall is counted, the loading indicator is ended and the
        // loop keeps ticking.
        if ((state == BaseMediaPlayer$STATE.PAUSE) || (pendingState == BaseMediaPlayer$STATE.PAUSE)) {
            stallCount = 0;
            notifyStop();
            // 轮询当前时间
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MESSAGE_POLL, 1000);
            }
            return;
        }
        try {
            // The position is read only while playing or seeking; in other states currentPosition
            // keeps its last value, and a failed read yields 0 from internalGetCurrentPosition.
            if (state == BaseMediaPlayer$STATE.PLAY || state == BaseMediaPlayer$STATE.SEEK_TO) {
                currentPosition = internalGetCurrentPosition();
            }
        } catch (Exception e) {
            Logger.logException(logTag, e);
        }

        // While idle with a handler, polling just waits for the next tick and leaves the stall
        // counters alone.
        if (state == BaseMediaPlayer$STATE.IDLE && handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_POLL, 1000);
            return;
        }

        // A poll with no forward movement counts as a stall. In PREPARE the position is not read,
        // so every poll there is a stall. Example: stuck at 5000 ms while playing, polls 1 to 19
        // post buffering, polls 10 to 20 also give the quality hint, and poll 20 posts the timeout
        // and stops the loop. In PREPARE the quality hint is skipped but the 20-poll timeout still
        // applies.
        if ((state == BaseMediaPlayer$STATE.IDLE) || (currentPosition <= lastPosition)) {
            stallCount++;
            // Weak network,auto sliging process
            if (stallCount >= 10 && state!=BaseMediaPlayer$STATE.PREPARE) {
                notifyChangeVideoQuality();
            }
            if (stallCount >= 20) {
                notifyNoProgress();

                return;
            } else if (stallCount > 0) {
                notifyBuffering();
            }
            
        } else {
            // Forward movement clears the stall count and ends the loading indicator.
            stallCount = 0;
            notifyStop();
            // 进度变化与播放状态改变
            if (state != BaseMediaPlayer$STATE.SEEK_TO) {
                if(currentPosition - lastPosition <= 2000) {
                    if (currentPositionListener != null) {
                        currentPositionListener.onCurrentPositionUpdate(currentPosition, 16);
                    }
                }
            }
        }

        // Stored on every poll that does not time out, so the next poll compares against it; the
        // timeout path returns before this line.
        lastPosition = currentPosition;

        // 轮询当前时间
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_POLL,
                    1000);
        }
    }

    /**
     * 开始播放.
     * 
     */
    final void play() {
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer play");
        PlayerLogger.log("BaseMediaPlayer play ");

        // Any play request cancels a pause that was waiting for preparation to finish.
        sendPausePending = false;

        // A second play while already playing returns here without touching the proxy.
        if (state == BaseMediaPlayer$STATE.PLAY) {
            PlayerLogger.log("STATE.PLAY return ");
            return;
        }

        // From PREPARED, PAUSE or SEEK_TO the proxy is started directly. State becomes PLAY before
        // start, and a throwing start is posted as MEDIA_ERROR_UNKNOWN for both what and extra.
        if ((state == BaseMediaPlayer$STATE.PREPARED) || (state == BaseMediaPlayer$STATE.PAUSE)
                || (state == BaseMediaPlayer$STATE.SEEK_TO)) {
            state = BaseMediaPlayer$STATE.PLAY;
            try {
                if (null != mediaPlayerProxy) {
                    Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer player start");
                    PlayerLogger.log("internalStart");
                    mediaPlayerProxy.start();
                    PerfTracer.mark("BaseMediaPlayerStart");
                }
            } catch (Exception e) {
                postError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                        MediaPlayer.MEDIA_ERROR_UNKNOWN);
                return;
            }
        } else {
            // 尚未准备好，先去取播放地址
            state = BaseMediaPlayer$STATE.PREPARE;
            // The URL fetch runs on the player thread through MESSAGE_GET_URL; with no handler
            // nothing is queued and the state stays PREPARE.
            if (handler != null) {
                handler.sendEmptyMessage(MESSAGE_GET_URL);
            }
        }
    }

    /**
     * Posted to the main looper through TimeoutNotifier, as the other notify methods are, so
     * listener code runs off the player thread.
     */
    private void notifyNoProgress() {
        mainHandler.post(new BaseMediaPlayer$TimeoutNotifier(this));
    }

    /**
     * Unlike the other notifiers, this calls timeoutListener directly on the player thread.
     */
    private void notifyChangeVideoQuality() {
        if (timeoutListener != null) {
            timeoutListener.onNotifyChangeVideoQuality();
        }
    }

    /**
     * Builds the URL through the DataSourceBuilder and queues MESSAGE_PREPARE_SRC with it. If a
     * release or stop is already queued, preparation is dropped so a stopping player is not
     * prepared again.
     */
    private void internalGetUrl() {
        Logger.e(logTag, "BaseMediaPlayer internalGetUrl");
        // 取一下数据url
        String realUrl = buildSourceUrl();
        PlayerLogger.log("getDataSource ");
        if (handler != null) {
            if (handler.hasMessages(MESSAGE_RELEASE)
                    || handler.hasMessages(MESSAGE_STOP)) {
                Logger.e(logTag, "mHandler has release message, return");
            } else
                handler.sendMessage(handler.obtainMessage(MESSAGE_PREPARE_SRC,
                        realUrl));
        }
    }

    /**
     * Runs on the player thread for each queued message. MESSAGE_SEEK carries the position in
     * arg1, MESSAGE_PREPARE_SRC carries the URL in obj and MESSAGE_SWITCH_SRC carries a
     * SwitchSourceParams in obj; unknown codes are ignored.
     */
    final void handleMessage(Message msg) {
        switch (msg.what) {
        case MESSAGE_PREPARE:
            internalStart();
            break;
        case MESSAGE_POLL:
            pollPosition();
            break;
        case MESSAGE_SEEK:
            internalSeekTo(msg.arg1);
            break;
        case MESSAGE_PAUSE:
            internalPause();
            break;
        case MESSAGE_RELEASE:
            internalRelease2();
            break;
        case MESSAGE_STOP:
            internalStop2();
            break;
        case MESSAGE_PREPARE_SRC:
            preparePlayer((String) msg.obj);
            break;
        case MESSAGE_SWITCH_SRC:
            SwitchSourceParams switchSourceParams = (SwitchSourceParams) msg.obj;
            switchDataSource(switchSourceParams.url,
                    switchSourceParams.backupUrl);
            break;
        case MESSAGE_GET_URL:
            internalGetUrl();
            break;
        case MESSAGE_PREPARE_SURFACE:
            internalPrepareSurface();
            break;
        default:
            break;
        }
    }

    /**
     * 是否正在使用UPlayer.
     */
    private boolean checkUsingUPlayer() {
        return mediaPlayerProxy != null
                && mediaPlayerProxy.isUsingUMediaplayer();
    }

    /**
     * Handles MESSAGE_PREPARE. After stop or release2, readyFlag is false, so the whole flow
     * restarts from IDLE. Otherwise a paused or prepared player is played, and any other state
     * records PLAY as pending. For example, once onPlayerPrepared sets PREPARED and queues
     * MESSAGE_PREPARE, this path calls play, which starts the proxy.
     */
    private void internalStart() {
        // 在调用start()前调用了Release()->stop()
        if (!readyFlag) {
            restartPlayback();
            return;
        }
        if ((state == BaseMediaPlayer$STATE.PAUSE) || (state == BaseMediaPlayer$STATE.PREPARED)) {
            play();
        } else {
            pendingState = BaseMediaPlayer$STATE.PLAY;
        }
    }

    private void notifyBuffering() {
        mainHandler.post(new BaseMediaPlayer$StartLoadingNotifier(this));
    }

    /**
     * Hardware decoding is on exactly when isUsingNativeSource holds. The flag goes to both the
     * proxy and the data source and is recomputed on every prepare and every source switch.
     */
    private void applyHardwareDecode() {
        hardwareDecode = isUsingNativeSource();
        
        if (mediaPlayerProxy != null) {
            mediaPlayerProxy.setHardwareDecode(hardwareDecode);
        }

        if (null != dataSource) {
            dataSource.setHardwareDecode(hardwareDecode);
        }
    }

    /**
     * 停止.
     * 
     */
    public void stop() {
        // Queued work is cleared before the stop is queued, so a pending prepare or seek cannot
        // run after stop, and a seek left from this playback is not applied to the next one. The
        // handler and thread stay alive.
        readyFlag = false;
        state = BaseMediaPlayer$STATE.STOP;
        seekPendingPosition = 0;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MESSAGE_STOP);
        }
    }

    /**
     * 释放播放器.
     * 
     */
    public void release2() {
        Logger.d(logTag, "release enter");
        PlayerLogger.log("BaseMediaPlayer release() mHandler:" + (null == handler));
        // Clears position tracking and the pending seek so the next start begins with fresh stall
        // and tick counts; errorCount is kept.
        currentPosition = lastPosition = stallCount = tickCount = seekPendingPosition = 0;
        // With both state fields at IDLE, a later seek makes internalSeekTo call play to rebuild
        // the player.
        currentState = state = BaseMediaPlayer$STATE.IDLE;
        readyFlag = false;
        stallCount = 0;
        postAdUrl = "";
        postAdTime = 0;
        laifengTsMode = -1;
        pursueVideoFrameType = -1;
        bufferTimeBeforePlay = "";
        bufferTimePlaying = "";
        try {
            if (null != handler) {
                // Queued work, the poll loop included, is dropped before the release is queued. A
                // start made before the release runs queues behind it and keeps the thread alive
                // through prepareLooper.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(MESSAGE_RELEASE);
            }
        } catch (Exception e) {
            PlayerLogger.log("BaseMediaPlayer release() error " + ExceptionUtil.getStackTrace(e));
        }
        // The TextureView surface outlives the player: it is kept for the next start on the same
        // texture, and released when a new texture replaces it in onSurfaceTextureAvailable.
    }

    public void playPostAd() {
        if (null != mediaPlayerProxy) {
            mediaPlayerProxy.playPostAD();
        }
    }

    /**
     * 暂停.
     * 
     */
    protected void internalPause() {
        // Handles MESSAGE_PAUSE. State becomes PAUSE even when there is no proxy yet, which makes
        // pollPosition stop counting stalls; if the proxy's pause throws, state is left unchanged.
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer internalPause,mCurrentPlayer="+mediaPlayerProxy);
        try {
            PlayerLogger.log("internalPause");
            if (null != mediaPlayerProxy) {
                mediaPlayerProxy.pause();
            }

            state = BaseMediaPlayer$STATE.PAUSE;
        } catch (Exception e) {
        }

    }

    /**
     * Ends the loading indicator on the main thread; pollPosition calls it on every paused or
     * advancing poll, not only on transitions.
     */
    public void notifyStop() {
        mainHandler.post(new BaseMediaPlayer$EndLoadingNotifier(this));
    }

    /**
     * The pending flag is set before the pause is queued, so if onPlayerPrepared runs first it
     * sends the pause again instead of moving to PREPARED.
     */
    public void sendPause() {
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer send pause");

        sendPausePending = true;

        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_PAUSE);
        }
    }

    /**
     * 开始.
     */
    public synchronized void start() {
        // start is synchronized on this instance, the same lock internalRelease2 takes around
        // releasing and cancelQuitLooper, so prepareLooper sees those flags consistently.
        PlayerLogger.log("BaseMediaPlayer start " + (dataSource != null ? dataSource.getLogInfo() : ""));
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer start");
        prepareLooper();
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer prepareLooper donehandler" + handler);
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_PREPARE);
            // Any earlier poll is removed before one is queued, so repeated starts do not stack
            // poll loops; the first poll comes one second later.
            handler.removeMessages(MESSAGE_POLL);
            handler.sendEmptyMessageDelayed(MESSAGE_POLL, 1000);
        }
    }
    
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.d(logTag, "onSurfaceTextureAvailable");
        PlayerLogger.log("onSurfaceTextureAvailable:surface" + surface.toString());

        // On network type 2, a CacheTextureView is also handed the SurfaceTexture.
        if (networkChecker.getNetworkType() == 2) {
            if (textureView instanceof CacheTextureView) {
                CacheTextureView cacheTextureView = (CacheTextureView) textureView;
                cacheTextureView.setCacheSurfaceTexture(surface);
            }

        }

        // A new Surface wraps each texture, and the old one is released only after its replacement
        // exists. A live proxy is switched at once; otherwise preparePlayer picks the surface up
        // later.
        Surface sur = new Surface(surface);
        if (null != this.surface) {
            this.surface.release();
        }
        this.surface = sur;
        if (null != mediaPlayerProxy && !mediaPlayerProxy.isReleased()) {
            mediaPlayerProxy.setTextureViewSurface(sur);
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.d(logTag, "onSurfaceTextureDestroyed");
        PlayerLogger.log("onSurfaceTextureDestroyed:surface" + surface.toString());
        // Returning false tells TextureView not to release the SurfaceTexture itself, so the
        // texture stays usable for the surface field and any CacheTextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.d(logTag, "onSurfaceTextureSizeChanged width:" + width + " height:" + height);
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(logTag, "surfaceChanged width:" + width + " height:" + height);
        // The latest holder always replaces the stored one here, unlike surfaceCreated, which only
        // fills an empty slot.
        surfaceHolder = holder;
        if (surfaceSizeListener != null) {
            surfaceSizeListener.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(logTag, "surfaceCreated:" + holder.getSurface());
        PlayerLogger.log("BaseMediaPlayer surfaceCreated()");
        // An existing holder is kept; surfaceChanged, which follows creation, brings it up to
        // date.
        if (this.surfaceHolder == null) {
            this.surfaceHolder = holder;
        }

        // Only a live, unreleased proxy gets the display now; otherwise preparePlayer or
        // internalPrepareSurface attaches it later. setDisplay failures are logged.
        if (null != mediaPlayerProxy && !mediaPlayerProxy.isReleased()) {
            PlayerLogger.log("BaseMediaPlayer surfaceCreated() setDisplay");
            try {
                mediaPlayerProxy.setDisplay(this.surfaceHolder);
            } catch (Exception e) {
                Logger.e(logTag, Log.getStackTraceString(e));
            }

        }
    }

    /**
     * surface 销毁时调用.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(logTag, "surfaceDestroyed");
        PlayerLogger.log("BaseMediaPlayer surfaceDestroyed()");
        // Only the holder reference is dropped; the proxy is not called here.
        surfaceHolder = null;
    }

    /**
     * 在播放线程中释放播放器，必要时退出Looper.
     */
    protected void internalRelease2() {
        // Handles MESSAGE_RELEASE. releasing is set under the lock, so a start arriving during the
        // release sees it and sets cancelQuitLooper; then the preloaded source and the proxy are
        // released and the reference is nulled.
        Logger.d("BaseMediaPlayer_Handler", "internalRelease, cancelQuitLooper:" + cancelQuitLooper);
        PlayerLogger.log("BaseMediaPlayer internalRelease() mCurrentPlayer:" + (null == mediaPlayerProxy));
        synchronized (this) {
            releasing = true;
        }
        Logger.d("BaseMediaPlayer_Handler", "internalRelease, ");
        if (null != mediaPlayerProxy && preloadDataSourceId != -1) {
            Logger.d(logTag, "closePreloadDataSource:" + preloadDataSourceId);
            mediaPlayerProxy.closePreloadDataSource(preloadDataSourceId);
            preloadDataSourceId = -1;
        }
        try {
            if (null != mediaPlayerProxy) {
                Logger.d("BaseMediaPlayer_Handler", "internalRelease, 2");
                mediaPlayerProxy.release();
                Logger.d("BaseMediaPlayer_Handler", "internalRelease, 3");
                mediaPlayerProxy = null;
            }
        } catch (Exception e) {
            PlayerLogger.log("BaseMediaPlayer internalRelease() error:" + ExceptionUtil.getStackTrace(e));
            Logger.logException(logTag, e);
        }
        // Decided under the same lock that start holds. If a start came in meanwhile, the thread
        // stays up and both flags are cleared for the next cycle. Otherwise queued messages are
        // dropped, the handler is nulled and the thread quits, and needNewLooper makes the next
        // start build a new thread.
        synchronized (this) {
            Logger.d("BaseMediaPlayer_Handler", "internalRelease, 4");
            if (cancelQuitLooper) {
                Logger.d("BaseMediaPlayer_Handler", "internalRelease, cancelQuitLooper is true, return");
                cancelQuitLooper = false;
                releasing = false;
                return;
            }
            Logger.d("BaseMediaPlayer_Handler", "internalRelease, 5");
            handler.removeCallbacksAndMessages(null);
            handler = null;
            Logger.d("BaseMediaPlayer_Handler", "internalRelease, 6");
            handlerThread.quit();
            Logger.d("BaseMediaPlayer_Handler", "internalRelease, 7");
            needNewLooper = true;
            releasing = false;
        }
        Logger.d("BaseMediaPlayer_Handler", "internalRelease done");
    }

    /**********************************************************************************************/

    protected void notifyError() {
        // Used when preparePlayer throws; UnknownErrorNotifier runs on the main thread.
        mainHandler.post(new BaseMediaPlayer$UnknownErrorNotifier(this));
    }

    /**
     * Handles MESSAGE_PREPARE_SURFACE. It queues itself again until a holder or texture surface
     * exists, then attaches one, preferring the holder. It ends the same way onPlayerPrepared
     * does: a pending seek, a pending pause, or play.
     */
    protected void internalPrepareSurface() {
        PlayerLogger.log("internalPrepareSurface");
        Logger.d(logTag, "BaseMediaPlayer internalPrepareSurface mSurfaceHolder " + surfaceHolder);

        // 还没有可用的surface，稍后再试
        if (null == surfaceHolder && null == surface) {
            handler.sendEmptyMessage(MESSAGE_PREPARE_SURFACE);
            return;
        }

        if (null != surfaceHolder) {

            mediaPlayerProxy.setDisplay(surfaceHolder);

        } else if (null != surface) {
            mediaPlayerProxy.setTextureViewSurface(surface);
        }

        // With UPlayer support the proxy is started before seeking. The pending position is
        // cleared after use; for example, 30000 leads to start, then seekTo(30000), then 0.
        if (seekPendingPosition > 0) {
            // 支持uplayer时先start再seek
            if (MediaPlayerProxy.isUplayerSupported()) {
                mediaPlayerProxy.start();
            }

            state = BaseMediaPlayer$STATE.SEEK_TO;
            mediaPlayerProxy.seekTo(seekPendingPosition);
            seekPendingPosition = 0;

        } else {
            if (pendingState == BaseMediaPlayer$STATE.PAUSE) {
                state = BaseMediaPlayer$STATE.PAUSE;
                pendingState = null;

            } else {
                PlayerLogger.log("internalPrepareSurface play");
                play();
            }

        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Mode 1 enables the proxy flag, mode 3 enables looping and mode 2 enables both; other values
     * change nothing, and no mode turns either flag back off.
     */
    public void setPlayMode(int mode) {

        if (mode == 1) {
            setUsePlayerProxy(true);
        } else if (mode == 3) {
            setLoopPlay(true);
        } else if (mode == 2) {
            setUsePlayerProxy(true);
            setLoopPlay(true);
        }
    }

    /**
     * While a proxy exists and no release is running, it asks the proxy, returning 0 on
     * IllegalStateException. Otherwise it falls back to the data source's duration, or 0 when
     * there is none.
     */
    public synchronized int getDuration() {
        int duration;

        if (null != mediaPlayerProxy && !releasing) {
            try {
                duration = mediaPlayerProxy.getDuration();
            } catch (IllegalStateException e) {
                Logger.e(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
                duration = 0;
            }
        } else {
            if (dataSource != null) {
                duration = dataSource.getDuration();
            } else {
                duration = 0;
            }

        }

        return duration;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    // 只保留最新的一个切换播放源消息
    public void queueSwitchDataSource(String url) {
        // No handler means no player thread, so the switch is dropped; the backup URL from this
        // path is always null.
        if (handler == null) {
            return;
        }
        handler.removeMessages(MESSAGE_SWITCH_SRC);
        handler.sendMessage(handler.obtainMessage(MESSAGE_SWITCH_SRC,
                new SwitchSourceParams(this, url, null)));

    }

    /**
     * 判断播放器是否已经准备好了
     * 
     * @return boolean
     */
    public boolean isPlayerActive() {
        // True only when a proxy exists and the state is anything other than PREPARE, IDLE or
        // STOP, such as PREPARED, PLAY, PAUSE or SEEK_TO.
        return null != mediaPlayerProxy && state != BaseMediaPlayer$STATE.PREPARE
                && state != BaseMediaPlayer$STATE.IDLE && state != BaseMediaPlayer$STATE.STOP;
    }

    public int getVoiceMode() {
        return voiceMode;
    }

    /**
     * VideoSizeChange runs on the player thread; with no handler the change is dropped.
     */
    public void postSizeChange(int w, int h) {
        if (handler != null) {
            handler.post(new BaseMediaPlayer$VideoSizeChange(this, w, h));
        }
    }

    /**
     * Cached content counts as native even offline, and so does a non-local source on Wi-Fi. An
     * uncached local file, or a remote source off Wi-Fi, does not count.
     */
    private boolean isUsingNativeSource() {
        if (dataSource == null) {
            return false;
        }

        if (dataSource.getCacheInfo() != null
                && dataSource.getCacheInfo().isCached()) {
            return true;
        } else if (networkChecker.isWifiConnected() && !dataSource.isLocal()) {
            return true;
        }

        return false;
    }

    public void setVoiceMode(int mode) {
        voiceMode = mode;
        // The mode is always remembered for the next prepare, but it reaches a running proxy only
        // when a handler exists.
        if (handler != null) {
            handler.post(new BaseMediaPlayer$VoiceModeChange(this, mode));
        }
    }

    /**
     * 设置DataSourceBuilder
     * 
     * @param builder
     */
    public void setDataSourceBuilder(DataSourceBuilder builder) {
        dataSourceBuilder = builder;
    }

    /**
     * 取DataSourceBuilder
     * 
     * @return dataSourceBuilder
     */
    public DataSourceBuilder getDataSourceBuilder() {
        return dataSourceBuilder;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;

    }

    public void setStatistics(PlayerStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * 设置dataSource
     * 
     * @param source
     */
    public void setDataSource(MediaDataSource source) {
        dataSource = source;
    }

    /**
     * 设置几个开关状态，以区分不同的数据源
     * 
     */
    public void setPlaybackFlags(boolean isHLS, boolean isDRM, boolean isNative, boolean isSetting, boolean isNew) {
        useHls = isHLS;
        drmEnabled = isDRM;
        nativePlayerEnabled = isNative;
        // Also written to the static NativePlayerConfig, so this flag applies to the whole
        // process, not only to this instance.
        NativePlayerConfig.nativePlayerEnabled = nativePlayerEnabled;
        isNewSource = isNew;
    }

    public void setPlaybackFlagsWithStream(boolean isHLS, boolean isDRM, boolean isNative, boolean isSetting,
            boolean isNew, int stream) {
        setPlaybackFlags(isHLS, isDRM, isNative, isSetting, isNew);
        streamType = stream;
    }

    /**
     * 通过DataSourceBuilder取dataSource的播放地址
     */
    private String buildSourceUrl() {
        // Needs setDataSourceBuilder to have been called; the builder receives the current
        // dataSource.
        return dataSourceBuilder.buildUrl(dataSource);
    }

    /**
     * Registers this instance's handler objects for the prepared, error, seek-complete,
     * real-video-start, loading-status and position callbacks, and the stored client listeners for
     * all the rest.
     */
    public void attachListeners(MediaPlayerProxy mediaPlayerProxy) {
        mediaPlayerProxy.setOnPreparedListener(preparedHandler);
        mediaPlayerProxy.setOnVideoSizeChangedListener(videoSizeChangedListener);
        mediaPlayerProxy.setOnCompletionListener(completionListener);
        mediaPlayerProxy.setOnRealVideoCompletionListener(realVideoCompletionListener);
        mediaPlayerProxy.setOnErrorListener(errorHandler);
        mediaPlayerProxy.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayerProxy.setOnSeekCompleteListener(seekCompleteHandler);
        mediaPlayerProxy.setOnScreenShotFinishListener(screenShotFinishListener);
        mediaPlayerProxy.setOnCombineVideoListener(combineVideoListener);
        mediaPlayerProxy.setOnADPlayListener(adPlayListener);
        mediaPlayerProxy.setOnPostADPlayListener(postAdPlayListener);
        mediaPlayerProxy.setOnMidADPlayListener(midAdPlayListener);
        mediaPlayerProxy.setOnNetworkErrorListener(networkErrorListener);
        mediaPlayerProxy.setOnADCountListener(adCountListener);
        mediaPlayerProxy.setOnNetworkSpeedListener(networkSpeedListener);
        mediaPlayerProxy.setOnNetworkSpeedPerMinute(networkSpeedPerMinuteListener);
        mediaPlayerProxy.setOnBufferPercentUpdateListener(bufferPercentListener);
        mediaPlayerProxy.setOnIsInitialListener(isInitialListener);
        mediaPlayerProxy.setOnRealVideoStartListener(realVideoStartHandler);
        mediaPlayerProxy.setOnLodingStatusListener(loadingHandler);
        mediaPlayerProxy.setmOnLodingStatusListenerNoTrack(loadingStatusListenerNoTrack);
        mediaPlayerProxy.setOnCurrentPositionUpdateListener(positionHandler);
        mediaPlayerProxy.setOnVideoIndexUpdateListener(videoIndexUpdateListener);
        mediaPlayerProxy.setOnVideoCurrentIndexUpdateListener(videoCurrentIndexListener);
        mediaPlayerProxy.setOnCdnSwitchListener(cdnSwitchListener);
        mediaPlayerProxy.setOnVideoRealIpUpdateListener(videoRealIpListener);
        mediaPlayerProxy.setOnTimeoutListener(timeoutListener);
        mediaPlayerProxy.setOnPreLoadPlayListener(preLoadPlayListener);
        mediaPlayerProxy.setOnHwDecodeErrorListener(hwDecodeErrorListener);
        mediaPlayerProxy.setOnConnectDelayListener(connectDelayListener);
        mediaPlayerProxy.setOnHttp302DelayListener(http302DelayListener);
        mediaPlayerProxy.setOnQualityChangeListener(qualityChangeListener);
        mediaPlayerProxy.setOnDropVideoFramesListener(dropFramesListener);
        mediaPlayerProxy.setOnInfoListener(infoListener);
        mediaPlayerProxy.setmOnNativeShotDownListener(nativeShotDownListener);
        mediaPlayerProxy.setOnCpuUsageListener(cpuUsageListener);
        mediaPlayerProxy.setOnSliceUpdateListener(sliceUpdateListener);
        mediaPlayerProxy.setOnSubtitleListener(subtitleListener);
    }

    /**
     * Counts the error and posts it to the main thread; returning true marks it handled, as
     * MediaPlayer.OnErrorListener expects.
     */
    protected boolean onPlayerError(MediaPlayer player, int what, int extra) {
        // 播放错误数加1个
        errorCount++;

        postError(player, what, extra);

        return true;

    }

    public void setUsePlayerProxy(boolean usePlayerProxy) {
        this.usePlayerProxy = usePlayerProxy;
    }

    public boolean isUsePlayerProxy() {
        return usePlayerProxy;
    }

    /**
     * Handles MESSAGE_PREPARE_SRC on the player thread. It reuses the proxy or builds one with its
     * creation-time settings, applies per-source settings, sets the URL, attaches a display and
     * calls prepareAsync; the result comes back in onPlayerPrepared or an error callback. An empty
     * URL posts error 1006/28001 instead, and any exception posts an unknown-error notice.
     */
    protected void preparePlayer(String source) {
        PerfTracer.mark("preparePlayerStart");
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer preparePlayer");
        if (statistics != null) {
            statistics.reset();
        }

        // 播放器为空时新建
        if (mediaPlayerProxy == null) {
            mediaPlayerProxy = new MediaPlayerProxy(usePlayerProxy);
            attachListeners(mediaPlayerProxy);

            // Example: a positionFrequency of 150 is sent as "150000", while 99 or less leaves the
            // proxy's own frequency.
            if (positionFrequency >= 100) {
                mediaPlayerProxy.setPositionFrequency(String.valueOf(positionFrequency * 1000));
            }

            mediaPlayerProxy.setPlayerTimeoutProperty(playerTimeoutProperties);

            mediaPlayerProxy.setUseAliPlayer(true);
            if (pursueVideoFrameType != -1) {
                mediaPlayerProxy.setPursueVideoFrameType(pursueVideoFrameType);
            }

            Logger.d(LogTag.TAG_PLAYER, "preparePlayer ---> buffertime_before_play :"
                    + bufferTimeBeforePlay + " / buffertime_playing :"
                    + bufferTimePlaying);

            // Live buffer times are sent only when both are non-empty; release2 empties both.
            if (mediaPlayerProxy != null && !TextUtils.isEmpty(bufferTimeBeforePlay)
                    && !TextUtils.isEmpty(bufferTimePlaying)) {
                mediaPlayerProxy.setLiveBufferProperty(bufferTimeBeforePlay, bufferTimePlaying);
            }
            mediaPlayerProxy.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayerProxy.setScreenOnWhilePlaying(true);
            mediaPlayerProxy.setStremType(streamType);
        }
        
        // Native subtitle rendering is on only when the source has a first subtitle and both
        // firstSubtitleUrl and secondSubtitleUrl are set. In that case both URLs also go into
        // propertyMap under keys 16 and 17 before the map is sent.
        if(dataSource.getFirstSubtitleUrl() != null){
            if(firstSubtitleUrl != null && secondSubtitleUrl != null){
                mediaPlayerProxy.setSubtitleNativeRender(true);
                propertyMap.put(16, firstSubtitleUrl);
                propertyMap.put(17, secondSubtitleUrl);
            }else{
                mediaPlayerProxy.setSubtitleNativeRender(false);
            }
            mediaPlayerProxy.setFirstSubtitleUrl(dataSource.getFirstSubtitleUrl());
        }else{
            mediaPlayerProxy.setSubtitleNativeRender(false);
        }
        
        if(dataSource.getSecondSubtitleUrl() != null){
            mediaPlayerProxy.setSecondSubtitleUrl(dataSource.getSecondSubtitleUrl());
        }
        
        mediaPlayerProxy.setPropertyMap(propertyMap);
        mediaPlayerProxy.enableVoice(voiceMode);

        // The DRM key is sent only when non-empty, and it is masked in the log.
        if (dataSource != null && dataSource.getDrmKey() != null) {
            String copyrightKey = dataSource.getDrmKey();
            Logger.d("drm", "传给播放器内核层的drmEncrpt:" + (TextUtils.isEmpty(copyrightKey) ? "" : "***"));
            if (!TextUtils.isEmpty(copyrightKey)) {
                mediaPlayerProxy.setCopyright_key_client(copyrightKey);
            }
        }

        // 开始设置播放
        try {
            if (TextUtils.isEmpty(source)) {
                Logger.e(LogTag.TAG_PLAYER, "设置播放地址--> null");
                PlayerLogger.log("设置播放地址--> null");
                postError(null, 1006, 28001);
                return;
            }

            // replace "\r\n" to "\n"
            source = source.replaceAll("\r\n", "\n");
            Logger.d(LogTag.TAG_PLAYER, "设置播放地址-->" + source);
            PlayerLogger.log("设置播放地址-->" + source);
            // HLS and DRM flags are pushed only when the player-proxy mode is off.
            if (usePlayerProxy == false) {
                mediaPlayerProxy.setHLS(useHls);
                mediaPlayerProxy.setDRM(drmEnabled);
            }

            applyHardwareDecode();

            Logger.d(LogTag.TAG_PLAYER, "usingHardwareDecode:" + hardwareDecode);

            Logger.d(LogTag.TAG_PLAYER, "preparePlayer ---> mPursueType :" + pursueVideoFrameType);
            Logger.d(LogTag.TAG_PLAYER, "setMidADDataSource" + midAdDataSource);

            // The mid-ad source is set before setDataSource; prepareMidAd follows prepareAsync,
            // after which the source is cleared.
            if (null != midAdDataSource) {
                setMidAdDataSource(midAdDataSource);
            }

            mediaPlayerProxy.setDataSource(source);

            // Render-cut settings saved by setVideoRenderCutMode are applied again to the new
            // source.
            if (videoRenderCutParams != null && videoRenderCutParams.cutMode != -1) {
                mediaPlayerProxy.setVideoRendCutMode(videoRenderCutParams.cutMode, videoRenderCutParams.cutX,
                        videoRenderCutParams.cutY);
            }

            if (laifengTsMode != -1) {
                mediaPlayerProxy.setLaifengTSMode(laifengTsMode == 1 ? true : false);
            }

            if (loopPlay) {
                mediaPlayerProxy.setIsLoopPlay(loopPlay);
            }

            applyPostAdUrl();

            if (statistics != null) {
                statistics.start();
            }
            
            // The texture surface wins over the SurfaceHolder when both exist.
            if (surface != null) {
                mediaPlayerProxy.setTextureViewSurface(surface);
            } else if (surfaceHolder != null) {
                mediaPlayerProxy.setDisplay(surfaceHolder);
            }

            mediaPlayerProxy.prepareAsync();

            if (loopPlay) {
                mediaPlayerProxy.setIsLoopPlay(loopPlay);
            }

            if (null != midAdDataSource) {
                prepareMidAd();
                midAdDataSource = null;
            }

            // Only currentState is set here; play already set state to PREPARE before the URL was
            // fetched.
            currentState = BaseMediaPlayer$STATE.PREPARE;
            PerfTracer.mark("preparePlayerDone");
        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
            PlayerLogger.log("MEDIA_ERROR_UNKNOWN" + ":" + Log.getStackTraceString(e));
            notifyError();
        }
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer preparePlayer done");
    }

    public void changeVideoSize(int videoWidth, int videoHeight) {
        try {
            if (null == mediaPlayerProxy) {
                Logger.d(logTag, "changeVideoSize:mCurrentPlayer == null");
                return;
            }
            mediaPlayerProxy.changeVideoSize(videoWidth, videoHeight);
        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Returns 0 with no proxy or when the proxy throws; pollPosition then sees no forward
     * progress.
     */
    protected int internalGetCurrentPosition() {
        if (null == mediaPlayerProxy) {
            return 0;
        }
        try {
            return mediaPlayerProxy.getCurrentPosition();
        } catch (Exception e) {
            Logger.logException(logTag, e);
            return 0;
        }
    }

    /**
     * Handles MESSAGE_SEEK. Playing, paused or seeking: it seeks now and sets both state fields to
     * SEEK_TO. Idle or stopped: it restarts through play and stores the position. Preparing: it
     * only stores the position, so the latest seek wins. Any other state, such as PREPARED, drops
     * the seek.
     */
    protected void internalSeekTo(int position) {
        try {
            if ((state == BaseMediaPlayer$STATE.PLAY) || (state == BaseMediaPlayer$STATE.PAUSE)) {
                PlayerLogger.log("internalSeekTo");
                mediaPlayerProxy.seekTo(position);
                state = BaseMediaPlayer$STATE.SEEK_TO;
                currentState = BaseMediaPlayer$STATE.SEEK_TO;
            } else if (state == BaseMediaPlayer$STATE.IDLE || state == BaseMediaPlayer$STATE.STOP) {
                PlayerLogger.log("internalSeekTo  STATE.IDLE");
                // play only queues the URL fetch, so the position is stored before
                // onPlayerPrepared can read it.
                play();
                seekPendingPosition = position;
            } else if (state == BaseMediaPlayer$STATE.PREPARE) {
                seekPendingPosition = position;
            } else if (state == BaseMediaPlayer$STATE.SEEK_TO) {
                mediaPlayerProxy.seekTo(position);
                state = BaseMediaPlayer$STATE.SEEK_TO;
                currentState = BaseMediaPlayer$STATE.SEEK_TO;
            }
        } catch (Exception e) {
            Logger.logException(logTag, e);
        }
    }

    /**
     * 从IDLE状态重新开始播放流程.
     */
    protected void restartPlayback() {
        // IDLE makes play take its fetch-URL branch. readyFlag then marks the flow as started, so
        // the MESSAGE_PREPARE queued by onPlayerPrepared calls play instead of restarting.
        state = BaseMediaPlayer$STATE.IDLE;
        play();
        readyFlag = true;
    }

    /**
     * 播放器准备完成后的处理.
     */
    protected void onPlayerPrepared(MediaPlayerProxy mediaPlayerProxy) {
        // Called once the proxy has finished preparing. A pending sendPause wins and is sent
        // again. Otherwise a pending seek is applied (after a start when UPlayer is supported), or
        // a pending PAUSE holds the player paused, or MESSAGE_PREPARE is queued so internalStart
        // calls play. sendPausePending is cleared at the end on every path.
        PlayerLogger.log("onPrepared ");
        PerfTracer.mark("onPrepared");
        this.mediaPlayerProxy = mediaPlayerProxy;
        if (sendPausePending) {
            sendPause();
        } else {
            state = BaseMediaPlayer$STATE.PREPARED;
            if (seekPendingPosition > 0) {
                if (MediaPlayerProxy.isUplayerSupported()) {
                    this.mediaPlayerProxy.start();
                }
                state = BaseMediaPlayer$STATE.SEEK_TO;
                this.mediaPlayerProxy.seekTo(seekPendingPosition);
                seekPendingPosition = 0;
            } else if (pendingState == BaseMediaPlayer$STATE.PAUSE) {
                state = BaseMediaPlayer$STATE.PAUSE;
                pendingState = null;
            } else {
                handler.sendEmptyMessage(MESSAGE_PREPARE);
                if (!checkUsingUPlayer()) {
                    OnRealVideoStartListener listener = realVideoStartListener;
                    if (listener != null) {
                        listener.onRealVideoStart();
                    }
                }
            }
        }
        sendPausePending = false;
    }

    /**
     * Asks the proxy when it exists, returning 0 if that throws; with no proxy it returns the last
     * polled position.
     */
    public int getCurrentPosition() {
        try {
            if (mediaPlayerProxy != null) {
                return mediaPlayerProxy.getCurrentPosition();
            }
        } catch (Exception e) {
            return 0;
        }
        return currentPosition;
    }

    /**
     * Before a proxy exists, it reports whether UPlayer is supported at all.
     */
    public boolean isUsingUPlayer() {
        if (mediaPlayerProxy != null) {
            return mediaPlayerProxy.isUsingUMediaplayer();
        } else {
            return MediaPlayerProxy.isUplayerSupported();
        }
    }

    public void prepareMidAd() {
        try {
            if (null == mediaPlayerProxy) {
                return;
            }
            mediaPlayerProxy.prepareMidAD();

        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    public void setMidAdDataSource(String dataSource) {
        try {
            if (null == mediaPlayerProxy) {
                return;
            }
            mediaPlayerProxy.setMidADDataSource(dataSource);

        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    public double getVideoFrameRate() {
        if (mediaPlayerProxy != null) {
            return mediaPlayerProxy.getVideoFrameRate();
        }
        return 0;
    }

    /**
     * Only the latest seek stays queued, since earlier unhandled ones are removed. The seek
     * listener is told at once, before the seek runs. With no handler the call is ignored and the
     * listener is not told.
     */
    public void seekTo(int msec) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(MESSAGE_SEEK);
        Message m = Message.obtain();
        m.what = MESSAGE_SEEK;
        m.arg1 = msec;
        handler.sendMessage(m);

        if (seekListener != null) {
            seekListener.onSeek();
        }
    }

    private void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    /**
     * ErrorNotifier delivers the error on the main thread; player is null when the error was
     * raised by this class and not by the engine.
     */
    protected void postError(MediaPlayer player, int what, int extra) {
        mainHandler.post(new BaseMediaPlayer$ErrorNotifier(this, player, what, extra));
    }

    /**
     * 设置字幕监听器.
     * 
     * @param listener
     *            字幕监听器
     */
    public void setOnSubtitleListener(OnSubtitleListener listener) {
        this.subtitleListener = listener;
    }
    
    /**
     * Applies only to a live proxy and is not saved, unlike propertyMap, which preparePlayer sends
     * to each prepare.
     */
    public void setProperty(int key, String value) {
        if(null != mediaPlayerProxy){
            mediaPlayerProxy.setProperty(key, value);
        }
    }

    public void setPlayerTimeoutProperties(Map<Integer, String> properties) {
        this.playerTimeoutProperties = properties;
    }

    public void setVideoSize(int width, int height) {
        this.videoHeight = height;
        this.videoWidth = width;
    }

    /**
     * 设置播放完成监听器.
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * 设置正片播放完成监听器
     * 
     * @param listener
     */
    public void setRealVideoCompletionListener(OnRealVideoCompletionListener listener) {
        realVideoCompletionListener = listener;
    }

    /**
     * 设置播放源缓冲更新监听器.
     * 
     * @param listener
     *            监听器
     */
    public void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    /**
     * 设置拖动完成监听器.
     * 
     * @param listener
     */
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /**
     * 设置播放源准备完成监听器.
     * 
     * @param listener
     *            监听器
     */
    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * 设置视频尺寸变化监听器.
     * 
     * @param listener
     *            监听器
     */
    public void setVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    /**
     * 错误监听器.
     * 
     * @param listener
     *            监听器
     */
    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * 设置进度监听器.
     * 
     * @param listener
     *            进度监听器
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 设置进度监听器.
     * 
     * @param listener
     *            进度监听器
     */
    public void setCurrentPositionListener(OnCurrentPositionUpdateListener listener) {
        this.currentPositionListener = listener;
    }

    public void setTimeoutListener(OnTimeoutListener listener) {
        this.timeoutListener = listener;

    }

    /**
     * 设置预加载监听器
     * 
     * @param listener
     */
    public void setPreLoadPlayListener(OnPreLoadPlayListener listener) {
        preLoadPlayListener = listener;
    }

    /**
     * 设置截图完成事件
     * 
     * @param listener
     */
    public void setScreenShotFinishListener(OnScreenShotFinishListener listener) {
        screenShotFinishListener = listener;
    }

    /**
     * 设置视频合并监听器
     * 
     * @param listener
     */
    public void setCombineVideoListener(OnCombineVideoListener listener) {
        combineVideoListener = listener;
    }

    /**
     * 设置广告播放监听器
     * 
     * @param listener
     */
    public void setAdPlayListener(OnADPlayListener listener) {
        this.adPlayListener = listener;
    }

    /**
     * 设置后贴广告监听器
     * 
     * @param listener
     */
    public void setPostAdPlayListener(OnPostADPlayListener listener) {
        this.postAdPlayListener = listener;
    }

    /**
     * 设置中插广告监听器
     * 
     * @param listener
     */
    public void setMidAdPlayListener(OnMidADPlayListener listener) {
        this.midAdPlayListener = listener;
    }

    /**
     * 设置网络错误监听器
     * 
     * @param listener
     */
    public void setNetworkErrorListener(OnNetworkErrorListener listener) {
        this.networkErrorListener = listener;
    }

    /**
     * 设置播放源加载监听器
     * 
     * @param listener
     */
    public void setLoadingStatusListener(OnLoadingStatusListener listener) {
        this.loadingStatusListener = listener;
    }

    public void setLoadingStatusListenerNoTrack(OnLoadingStatusListenerNoTrack listenerNoTrack) {
        this.loadingStatusListenerNoTrack = listenerNoTrack;
    }

    /**
     * 设置广告计数回调
     * 
     * @param listener
     */
    public void setAdCountListener(OnADCountListener listener) {
        this.adCountListener = listener;
    }

    /**
     * 设置网速监听器
     * 
     * @param listener
     */
    public void setNetworkSpeedListener(OnNetworkSpeedListener listener) {
        this.networkSpeedListener = listener;
    }

    /**
     * 设置每分钟网速监听器
     * 
     * @param listener
     */
    public void setNetworkSpeedPerMinuteListener(OnNetworkSpeedPerMinute listener) {
        this.networkSpeedPerMinuteListener = listener;
    }

    /**
     * 设置缓冲百分比监听器
     * 
     * @param listener
     */
    public void setBufferPercentListener(OnBufferPercentUpdateListener listener) {
        this.bufferPercentListener = listener;
    }

    /**
     * 设置初始化状态监听器
     * 
     * @param listener
     */
    public void setIsInitialListener(OnIsInitialListener listener) {
        this.isInitialListener = listener;
    }

    /**
     * 设置正片开始播放监听器
     * 
     * @param listener
     */
    public void setRealVideoStartListener(OnRealVideoStartListener listener) {
        this.realVideoStartListener = listener;
    }

    /**
     * set slice update listener
     * 
     * @param listener
     */
    public void setSliceUpdateListener(OnSliceUpdateListener listener) {
        this.sliceUpdateListener = listener;
    }

    /**
     * set index update listener
     * 
     * @param listener
     */
    public void setVideoIndexUpdateListener(OnVideoIndexUpdateListener listener) {
        this.videoIndexUpdateListener = listener;
    }

    /**
     * set currenet index update listener
     * 
     * @param listener
     */
    public void setVideoCurrentIndexListener(OnVideoCurrentIndexUpdateListener listener) {
        this.videoCurrentIndexListener = listener;
    }

    /**
     * set video real ip listener
     * 
     * @param listener
     */
    public void setVideoRealIpListener(OnVideoRealIpUpdateListener listener) {
        this.videoRealIpListener = listener;
    }

    public void setInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * @param cdnSwitchListener
     *            cdn切换监听器
     */
    public void setCdnSwitchListener(OnCdnSwitchListener cdnSwitchListener) {
        this.cdnSwitchListener = cdnSwitchListener;
    }

    public void setConnectDelayListener(OnConnectDelayListener listener) {
        this.connectDelayListener = listener;
    }

    public void setHttp302DelayListener(OnHttp302DelayListener listener) {
        this.http302DelayListener = listener;
    }

    /**
     * 切换清晰度回调
     * 
     * @param listener
     */
    public void setQualityChangeListener(OnQualityChangeListener listener) {
        qualityChangeListener = listener;
    }

    /**
     * 渲染丢帧回调
     * 
     * @param listener
     */
    public void setDropFramesListener(OnDropVideoFramesListener listener) {
        dropFramesListener = listener;
    }

    /**
     * cpu使用率回调
     * 
     * @param listener
     */
    public void setCpuUsageListener(OnCpuUsageListener listener) {
        this.cpuUsageListener = listener;
    }


    /**
     * Handles MESSAGE_SWITCH_SRC. It recomputes hardware decoding for the current data source
     * before switching, does nothing when there is no proxy, and logs any error.
     */
    private void switchDataSource(String url, String backupUrl) {
        try {
            if (null == mediaPlayerProxy) {
                return;
            }
            
            applyHardwareDecode();

            mediaPlayerProxy.switchDataSource(url, backupUrl);

        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    public double getAvgVideoBitrate() {
        if (mediaPlayerProxy != null) {
            return mediaPlayerProxy.getAvgVideoBitrate();
        }
        return 0;
    }

    public void setPlaybackRate(double rate) {
        // PlaybackSpeedChange runs on the player thread; with no handler the rate change is
        // dropped.
        if (handler != null) {
            handler.post(new BaseMediaPlayer$PlaybackSpeedChange(this, rate));
        }
    }

    /**
     * Always saved for the next preparePlayer; applied now only when isPlayerActive holds.
     */
    public void setVideoRenderCutMode(int cutMode, float cutX, float cutY) {
        if (videoRenderCutParams != null) {
            videoRenderCutParams.cutMode = cutMode;
            videoRenderCutParams.cutX = cutX;
            videoRenderCutParams.cutY = cutY;
        }

        if (isPlayerActive()) {
            mediaPlayerProxy.setVideoRendCutMode(cutMode, cutX, cutY);
        }
    }

    public void setNetworkChecker(NetworkChecker checker) {
        networkChecker = checker;
    }

}
