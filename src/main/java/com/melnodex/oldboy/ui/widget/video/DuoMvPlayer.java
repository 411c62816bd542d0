/*
 * Plays the current playlist item's video through an MvMediaPlayer drawn onto a full-size
 * TextureView that this layout creates. loadMvUrl checks the current playlist, logs the play event
 * and calls prepareMv, which releases the player and asks VideoCacheManager to start caching the
 * item. startPlayback does nothing until both videoUri and surface are set. A TickTimer calls
 * onTimer every tickIntervalMs to push progress to the PlayerController and, while nothing is
 * playing, count ticks toward one cache restart and then an error state. The hosting Context must
 * implement PlayerCallback, which supplies the controller and the next-item navigation.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.common.util.NetworkUtils2;
import com.melnodex.base.utils.TickTimer;
import com.melnodex.oldboy.callback.MvCacheListener;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.media.MediaPlayerBase;
import com.melnodex.oldboy.media.MvMediaPlayer;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.video.mgr.VideoCacheManager;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.common.util.ToastUtils;

import com.melnodex.common.util.StringUtils;

import java.io.File;

public class DuoMvPlayer extends RelativeLayout implements TickTimer.TickListener, VideoPlayer {

    public static final String Tag = "DuoMvPlayer";

    protected static final int RETRY_LIMIT = 5;

    public static final String QUALITYTYPE_HIGH = "MP4";

    private static boolean sPlayerReady = false;

    /**
     * Created lazily by getPlayer; prepareMv sets it to null so that the next getPlayer call
     * fetches the instance again, reattaches both listeners and re-inits it.
     */
    MvMediaPlayer player;

    boolean started = false;

    Uri videoUri = null;

    public String qualityType = null;

    private VideoTextureView textureView = null;
    Surface surface = null;

    TickTimer timer = new TickTimer(this);

    /**
     * Position in milliseconds that startPlayback seeks to before starting; onFragmentPause saves
     * it, and resetState and playNext zero it.
     */
    int seekPosition = 0;

    int lastPosition = 0;

    int currentProgress = 0;

    boolean needReload = false;

    /**
     * Watchdog counter for onTimer: -1 disables it, requestMvUrl and startPlayback set it to 0,
     * and each idle tick adds one.
     */
    int retryTicks = -1;
    int tickIntervalMs = 1000;

    /**
     * Selects how getBufferedPercent measures buffering: from the cache file size when true, or
     * from the player otherwise.
     */
    boolean loadingFromCache = false;

    boolean destroyed = false;

    PlayerController listener = null;

    PlayerCallback playlistNav;

    private Context context = null;

    private TextureView.SurfaceTextureListener surfaceListener = new MvSurfaceTextureListener(this);

    boolean downloading = false;

    boolean ready = false;

    String currentUrl = "";

    int lastOffset = 0;

    int tickCount = 0;

    private MvCacheListener mvCacheObserver = new MvCacheObserver(this);

    /**
     * Both casts throw ClassCastException if the Context does not implement PlayerCallback.
     * playlistNav and listener must be set before notifyBeanInfo, or the title and duration never
     * reach the controller.
     */
    public DuoMvPlayer(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        destroyed = false;

        playlistNav = (PlayerCallback) context;
        listener = ((PlayerCallback) context).registerPlayer(this, SourceType.Melnodex);

        VideoCacheManager.getInstance().init(c.getApplicationContext());

        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, mvCacheObserver);

        notifyBeanInfo(PlayerManager.getInstance().getCurBean());
    }

    public void addTextureView(VideoTextureView tv, RelativeLayout.LayoutParams params) {
        setClipChildren(true);
        addView(tv, params);
        setVisibility(View.VISIBLE);
    }

    /**
     * Computes how much of the video is available, as a percentage. Example: a cache file of
     * 3,000,000 bytes with mFileSize 12,000,000 gives 0.25 × 100 = 25. A cached load that is not
     * downloading reports 100, and a missing path or file reports 0.
     */
    private int getBufferedPercent() {
        int percent;
        if (loadingFromCache) {
            if (downloading) {
                String path = VideoCacheManager.getInstance().getCachePath(PlayerManager.getInstance().getCurBean(), qualityType);
                if (!TextUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        percent = (int) (1.0f * (f.length()) / PlayerManager.getInstance().getCurBean().mFileSize * 100 * 1.0f);
                    } else {
                        percent = 0;
                    }
                } else {
                    percent = 0;
                }
            } else {
                percent = 100;
            }
        } else {
            MvMediaPlayer player = getPlayer();
            if (player != null) {
                percent = player.getBufferPercentage();
            } else {
                percent = 0;
            }

        }

        return percent;
    }

    boolean bufferingHintShown = false;

    boolean mvInvalid = false;

    /**
     * Synchronized, so concurrent first calls create and init the player only once. Listeners are
     * attached only when the player is created here.
     */
    synchronized MvMediaPlayer getPlayer() {
        if (player == null) {

            AppLog.debug(Tag, "create new media player");
            player = MvMediaPlayer.getInstance();
            player.setPlayerListener(playerListener);
            player.setSeekCompleteListener(seekListener);

            player.init(context);
        }
        return player;
    }

    boolean retrying = false;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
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
        return getPlayer().getCurrentPosition();
    }

    @Override
    public View getVideoView() {
        return this;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        // Compares against the raw state code 4, the same code togglePlay uses to decide between
        // pause and resume.
        return getPlayer().getState() == 4;
    }

    @Override
    public void unregisterCacheObserver() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, mvCacheObserver);
    }

    boolean fragmentHidden = false;

    protected boolean paused = false;

    protected long currentRid = 0;

    protected int sameMvCount = 0;

    protected boolean autoNextPending = false;

    protected boolean autoNextShown = false;

    /**
     * Counts repeated plays of the same item. Example: rids 7, 7, 7 leave sameMvCount at 2, and
     * switching to rid 9 resets it to 0. A null bean leaves both fields unchanged.
     */
    protected void updateRepeatCount() {
        CommonBean bean = PlayerManager.getInstance().getCurBean();
        if (bean != null) {
            if (currentRid != bean.mRid) {
                currentRid = bean.mRid;
                sameMvCount = 0;
            } else {
                ++sameMvCount;
            }
        }
    }

    public void clearViews() {

        removeAllViews();
        setVisibility(View.GONE);
    }

    protected boolean isMp4Quality() {
        return QUALITYTYPE_HIGH.equals(qualityType);
    }

    /**
     * The timer starts before the playlist checks, so it keeps ticking even when the method
     * returns early with a toast. Every call forces MP4 quality and a non-cache buffer
     * measurement.
     */
    public void loadMvUrl() {

        AppLog.info(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());

        loadingFromCache = false;

        qualityType = QUALITYTYPE_HIGH;

        timer.start(tickIntervalMs);

        CurPlaylist curList = PlaylistManager.getInstance().getCurPlaylist();
        if (curList == null || curList.size() == 0) {
            ToastUtils.show("该视频无法播放");
            return;
        }
        if (StringUtils.isEmpty(curList.getCurBean().mDUrl)) {
            ToastUtils.show("该视频无法播放");
            return;
        }

        reportCurrentBean();
        prepareMv();
    }

    public void skipToNext() {
        stop();
        playlistNav.next();
    }

    /**
     * Setting destroyed makes updateProgress and onTimer stop work on their next call. The cache
     * manager is released here, so the constructor's init must run again before reuse.
     */
    public void onDestroy() {
        if (timer != null) {
            timer.stop();
        }
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, mvCacheObserver);

        destroyed = true;

        VideoCacheManager.getInstance().release();
    }

    /**
     * The position is read before stop because stop calls resetState, which zeroes seekPosition.
     * The assignment after stop is what survives to the next startPlayback. While the player
     * reports state 2, the saved position stays 0.
     */
    public void onFragmentPause() {
        AppLog.debug(Tag, "fragment pasue");

        if (timer != null) {
            timer.stop();
        }

        int curPosition = 0;

        MvMediaPlayer player = getPlayer();
        if (player.getState() != 2) {
            curPosition = player.getCurrentPosition();
        }
        wasPlayingOnPause = player.isPlaying();

        stop();

        seekPosition = curPosition;
    }

    private boolean skipFirstResume = true;
    private int seekCount = 0;
    private boolean wasPlayingOnPause = true;

    /**
     * The first call only clears skipFirstResume. Later calls restart the timer and reload the
     * item, and the position saved at pause is applied once startPlayback runs.
     */
    public void onFragmentResume() {
        AppLog.debug(Tag, "fragment resume");
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }

        if (timer != null) {
            timer.start(tickIntervalMs);
        }
        loadMvUrl();
    }

    private MediaPlayer.OnSeekCompleteListener seekListener = new MvSeekCompleteListener(this);

    /**
     * Reads the position only while playing. Controller updates go through
     * MessageManager.postRunner, so the runner sends whatever currentProgress holds when it runs,
     * not when it was posted.
     */
    void updateProgress() {
        if (destroyed) {
            return;
        }

        final MvMediaPlayer player = getPlayer();
        if (player.isPlaying()) {
            currentProgress = player.getCurrentPosition();

            if (listener != null) {
                MessageManager.getInstance().postRunner(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        listener.setProgress(currentProgress);
                        listener.setDuration(player.getDuration());
                    }
                });
            }
        }
    }

    /**
     * Chooses a case by comparing the target's share of the duration with the buffered percent.
     * Example: a 60000 ms video, target 30000, gives 50%. With 70% buffered, it seeks, starts and
     * returns false. With 40% buffered and seek support, it tells the cache, clamps the target,
     * sets BUFFERING and returns true. Without seek support, it shows a toast once per instance.
     * At 100% or more, nothing happens.
     */
    @Override
    public boolean seekTo(int duration) {
        boolean ret = false;

        MvMediaPlayer player = getPlayer();
        if (player != null) {
            final int curDuration = player.getDuration();

            int buffPer = getBufferedPercent();
            // Integer truncation: 59999 of 60000 gives 99, so only targets at or past the end
            // reach the do-nothing branch.
            int currentPos = (int) (duration * 1.0f / curDuration * 100);

            int seekPos = duration;

            AppLog.debug(Tag, "changeProgress, bufPercent:" + buffPer + ", playPercent:" + currentPos);

            if (currentPos >= 100) {
                // do nothing
            } else if (currentPos <= buffPer) {
                if (seekPos < 0) {
                    seekPos = 0;
                }
                AppLog.error("SeekTo", "track seeTo::" + duration);
                player.seekTo(seekPos);
                ret = false;
                player.start();
            } else if (VideoCacheManager.getInstance().isSeekSupported()) {
                VideoCacheManager.getInstance().onSeekOutOfBuffer();
                ret = true;
                if (seekPos > curDuration) {
                    seekPos = curDuration;
                }
                currentProgress = seekPos;
                player.seekTo(seekPos);
                player.start();
                AppLog.debug("SeekTo", "at buffer outter:" + currentPos + ">" + buffPer + ",but <" + curDuration);
                if (listener != null) {
                    listener.setPlayState(PlayState.BUFFERING);
                }
            } else {
                if(!bufferingHintShown) {
                    bufferingHintShown = true;
                    ToastUtils.show("无法调整进度，请下载完成后重试");
                }
            }
        }
        return ret;
    }

    /**
     * Detaches the surface before clearing fields and views, then removes the texture view and
     * hides this layout. After this, startPlayback needs a new videoUri and surface.
     */
    @Override
    public void stop() {

        AppLog.debug(Tag, "Stop play mv");

        MvMediaPlayer player = getPlayer();
        player.stopPlayback();

        player.setSurface((Surface) null);

        surface = null;
        videoUri = null;
        if (timer != null) {
            timer.stop();
        }

        clearViews();

        resetState();
    }

    private void resetState() {
        seekPosition = 0;
        started = false;
        lastPosition = 0;
        currentProgress = 0;
        loadingFromCache = false;
    }

    /**
     * Evicts the cache entry keyed by the item's mDUrl so the reload downloads it again instead of
     * reusing a stored copy.
     */
    public void retryPlay() {
        AppLog.debug(Tag, "retryPlay");
        VideoCacheManager.getInstance().evictCache(PlayerManager.getInstance().getCurBean().mDUrl);
        loadMvUrl();
    }

    private MediaPlayerBase.PlayerListener playerListener = new MvPlayerListener(this);

    public void notifyBeanInfo(CommonBean bean) {
        if (bean != null && listener != null) {
            listener.setTitle(bean.mName);
            listener.setDuration(bean.mDuration);
        }
    }

    @Override
    public void onPlayNext() {
        playNext(PlayerManager.getInstance().getCurBean());
    }

    /**
     * Returns early while the user is seeking or the player is playing, so the destroyed check and
     * the watchdog run only when playback is idle.
     */
    @Override
    public void onTimer() {
        updateProgress();

        if (listener.isSeeking()) {
            return;
        }

        MvMediaPlayer player = getPlayer();
        if (player != null && player.isPlaying()) {
            return;
        } else if (destroyed) {
            AppLog.debug(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }

        // request the url again after loadTimeoutMs, report an error after playTimeoutMs
        if (retryTicks >= 0) {
            ++retryTicks;
            CommonBean bean = PlayerManager.getInstance().getCurBean();
            if (retryTicks > loadTimeoutMs / tickIntervalMs && bean != null && !isRetryPending(bean.mRid)) {
                VideoCacheManager.getInstance().startCache(bean, qualityType);
                setPendingRetry(bean.mRid);

            } else if (retryTicks > playTimeoutMs / tickIntervalMs) {
                retryTicks = -1;
                AppLog.error(Tag, "playNextMv");
                updateRepeatCount();
                if(listener!=null) {
                    listener.setPlayState(PlayState.ERROR);
                }
                pendingRetry = false;

                return;

            }
        }

        return;
    }

    @Override
    public void registerCacheObserver() {
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, mvCacheObserver);
    }


    /**
     * Resets position state and releases the player before loadMvUrl. On a mobile network,
     * autoNextPending is raised only the first time in this instance's life.
     */
    private void playNext(CommonBean bean) {

        if (bean == null) {
            return;
        }

        notifyBeanInfo(bean);

        seekPosition = 0;
        currentProgress = 0;

        if (NetworkUtils2.isMobileNetwork() && !autoNextShown) {
            autoNextShown = true;
            autoNextPending = true;
        }

        MvMediaPlayer player = getPlayer();

        player.release();

        AppLog.debug(Tag, "playNext");
        loadMvUrl();

    }

    private static final int loadTimeoutMs = 12 * 1000;
    private static final int playTimeoutMs = 32 * 1000;

    private int stallCount = 0;

    private int errorCount = 0;

    private int oriTopMargin = 0;

    private int oriLeftMargin = 0;

    private long lastRid = 0;

    private boolean pendingRetry = false;

    /**
     * Records which item the one-time cache restart in onTimer belongs to.
     */
    private void setPendingRetry(long mvId) {
        if (lastRid != mvId) {
            lastRid = mvId;
        }
        pendingRetry = true;
    }

    /**
     * A changed rid clears the pending flag, so each new item gets its own restart. Note that this
     * query also updates lastRid.
     */
    private boolean isRetryPending(long mvId) {
        if (lastRid != mvId) {
            lastRid = mvId;
            pendingRetry = false;
        }

        return pendingRetry;
    }

    /**
     * Release first, then drop the reference, so requestMvUrl's later playback goes through
     * getPlayer, which rebuilds the player with its listeners.
     */
    private void prepareMv() {
        qualityType = QUALITYTYPE_HIGH;
        needReload = true;
        mvInvalid = false;
        getPlayer().release();
        player = null;
        requestMvUrl();
    }

    /**
     * Starting the watchdog at 0 here means onTimer counts toward the load and play timeouts from
     * the moment caching is requested.
     */
    private void requestMvUrl() {
        CommonBean bean = PlayerManager.getInstance().getCurBean();
        if (bean == null) {
            return;
        }
        AppLog.debug(Tag, "requestMvUrl");
        retryTicks = 0;
        VideoCacheManager.getInstance().startCache(bean, qualityType);
    }

    /**
     * Search results are logged with id 0 instead of their rid.
     */
    private void reportCurrentBean() {
        CommonBean curBean = PlaylistManager.getInstance().getCurPlaylist().getCurBean();
        if (curBean != null) {
            EventLogger.logPlay(curBean.isSearch ? 0 : curBean.mRid, curBean.mThirdPartyId);
        }
    }

    /**
     * Clears any previous views first, so the layout holds one texture view. The surface listener
     * is attached after the view is added to this layout.
     */
    final void initTextureView() {
        clearViews();
        textureView = new VideoTextureView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(params);
        addTextureView(textureView, params);
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Tags the play log as net for http(s) URIs, and otherwise as cache or local depending on
     * whether the path lies under StoragePaths.getDirPath(7). The saved position is applied before
     * start, and retryTicks returns to 0 so the watchdog restarts its count.
     */
    final void startPlayback() {
        if (videoUri == null || surface == null) {
            return;
        }

        Logger.log(Tag, "innerStarts");

        MvMediaPlayer player = getPlayer();

        if (player != null) {
            player.setSurface(surface);

            if (videoUri.getScheme().startsWith("http")) {
                PlayVideoLog.getInstance().setLocalOrNet("net");
            } else {
                if (videoUri.getPath().contains(StoragePaths.getDirPath(7))) {
                    PlayVideoLog.getInstance().setLocalOrNet("cache");
                } else {
                    PlayVideoLog.getInstance().setLocalOrNet("local");
                }
            }

            player.setVideoUri(videoUri);

            if (seekPosition != 0) {
                player.seekTo(seekPosition);
            }

            startPlayer(player);

            retryTicks = 0;
        }
    }

    private void startPlayer(MvMediaPlayer player) {
        player.start();
    }

    @Override
    public void togglePlay() {
        MvMediaPlayer player = getPlayer();
        if (player.getState() == 4) {
            player.pause();
        } else {
            player.resumePlay();
        }
    }

    @Override
    public void pause() {
        getPlayer().pause();
    }

    @Override
    public void start() {
        getPlayer().start();
    }

    @Override
    public boolean isPrepared() {
        return ready;
    }

    @Override
    public void reload() {
        retryPlay();
    }

    @Override
    public void reset() {
        stop();
    }

    @Override
    public void release() {
        getPlayer().release();
    }

    @Override
    public void destroy() {
        onDestroy();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Returns false for touch and trackball events, so the view never consumes them and they go to
     * the parent layout.
     */
    private class VideoTextureView extends TextureView {

        public VideoTextureView(Context context) {
            super(context);
        }

        public VideoTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }
    }
}
