/*
 * Plays one video URI into a TextureView placed in the controller's surface container and reports
 * state and progress back to a PostVideoController. setVideoUri rebuilds the texture view; when
 * its surface becomes available, playVideo hands the surface and URI to a lazily created
 * SystemVideoPlayer, seeks to any saved resumePosition and starts. A KwTimer ticking every
 * timerInterval ms drives reportProgress, while playListener maps player callbacks to PlayState
 * changes and retries failed playback by calling setVideoUri again, up to an error limit. The
 * destroyed flag, set by release and cleared by setVideoUri, makes later callbacks return without
 * acting.
 */
package com.melnodex.oldboy.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.BaseVideoPlayer;
import com.melnodex.oldboy.media.SystemVideoPlayer;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.video.controller.PostVideoController;
import com.melnodex.oldboy.video.player.VideoPlayer;

public class SingRecordPlayer extends FrameLayout implements KwTimer.TickListener, VideoPlayer {

    public static final String Tag = SingRecordPlayer.class.getSimpleName();

    public static final String QUALITYTYPE_HIGH = "MP4";

    private final static int PLAY_TIMEOUT_MS = 12 * 1000;
    private final static int BUFFER_TIMEOUT_MS = 32 * 1000;
    /**
     * onError gives up and reports ERROR once errorCount reaches this value.
     */
    private final static int MAX_ERROR_RETRY = 3;
    private PostVideoController controller = null;
    private Uri videoUri = null;
    private RatioTextureView textureView = null;
    private Surface surface = null;
    /**
     * This view is its own TickListener, so each tick lands in onTimer; the timer is started in
     * playVideo and onResume and stopped in onPause, release and onTimer once destroyed.
     */
    private KwTimer timer = new KwTimer(this);
    /**
     * Position in ms that playVideo seeks to before starting; filled by onPause and by the -1004
     * error path, zeroed by retry and resetState.
     */
    private int resumePosition = 0;
    private int duration = 0;
    /**
     * Last position read from the running player; a value above 0 is what makes waits report
     * BUFFERING instead of PREPAREING.
     */
    private int playPosition = 0;
    private boolean seekPending = false;
    private int playStatus = -1;
    private int timerInterval = 300;
    private boolean buffering = false;
    private boolean destroyed = false;
    private boolean playing = false;
    private SystemVideoPlayer player;
    private long lastBeanId = 0;
    /**
     * Counter compared with MAX_ERROR_RETRY; cleared once playback passes 2000 ms, or reaches the
     * playing state with a position above 0.
     */
    private int errorCount = 0;
    /**
     * Video size read by RatioTextureView.onMeasure; 0 in either dimension makes it fall back to
     * the default measure.
     */
    private int videoWidth;
    private int videoHeight;
    private int bufferPercent = 0;
    private boolean autoStart = true;
    private int progressOffset = 0;
    private boolean autoPlayOnPrepare = true;
    private boolean retrying = false;

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
            Logger.error(Tag, "onSurfaceTextureAvailable");
            // Wraps the new texture so the player can render into it; playVideo does nothing until
            // both this surface and videoUri are set.
            SingRecordPlayer.this.surface = new Surface(surface);
            Logger.debug(Tag, "playvideo");
            playVideo();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };



    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if(controller != null)
                controller.onSeekEnd();
        }
    };
      private BaseVideoPlayer.VideoPlayerListener playListener = new BaseVideoPlayer.VideoPlayerListener() {
        @Override
        public boolean onError(BaseVideoPlayer player, int what, int extra) {
            // After release the error is not handled, so false is returned to the player.
            if (destroyed) {
                Logger.debug(Tag, "onError, " + what + "--->"
                        + extra);
                Logger.debug(Tag,
                        "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }

            Logger.debug(Tag, "onError, " + what + "--->"
                    + extra);
            // updateErrorCount runs before the check, so the limit includes this error.
            updateErrorCount();
            if (errorCount >= MAX_ERROR_RETRY) {
                if (controller != null) {
                    PlayVideoLog.getInstance().setDdError(11, what + "#" + extra);
                    controller.onPlayStateChanged(PlayState.ERROR);
                    stop();
                }
                return true;
            }

            // Past the limit check, the controller first shows a waiting state: BUFFERING if
            // something had played, PREPAREING otherwise.
            if (controller != null) {
                if (playPosition > 0) {
                    controller.onPlayStateChanged(PlayState.BUFFERING);
                } else {
                    controller.onPlayStateChanged(PlayState.PREPAREING);
                }
            }

            // For these codes with extra -1004, the current position is kept as resumePosition and
            // ERROR is shown without a retry, so a later start() resumes from there; every other
            // error restarts through setVideoUri with the same URI.
            if ((what == 1 || what == 260 || what == 261) && extra == -1004) {
                resumePosition = playPosition;
                Logger.debug(Tag, "onError  position:" + resumePosition + "--->");
                if (controller != null) {
                    PlayVideoLog.getInstance().setDdError(22, what + "#" + extra);
                    controller.onPlayStateChanged(PlayState.ERROR);
                }
            } else
                setVideoUri(videoUri);
            return true;
        }

        @Override
        public void onCompletion(BaseVideoPlayer mp) {

            Logger.debug(Tag, "onPrepared");
            if (controller != null) {
                // This completion callback reports PREPARED, calls startPlayer only when the
                // player's target state asks for playing, and refreshes duration.
                controller.onPlayStateChanged(PlayState.PREPARED);
            }

            final SystemVideoPlayer player = getPlayer();

            // target state 4: playing
            if (player.getTargetState() == 4) {
                startPlayer(player);
            }

            duration = player.getDuration();
            seekPending = false;

        }

        @Override
        public void onStarted(BaseVideoPlayer what) {
            if (destroyed) {
                Logger.debug(Tag,
                        "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }

            // reportProgress runs first, so playPosition is current when choosing between
            // BUFFERING and PREPAREING below.
            reportProgress();
            BaseVideoPlayer player = getPlayer();
            // states: 1 preparing, 3 paused, 4 playing
            if (player.getState() == 4) {
                playing = true;
                playStatus = -2;
                if (playPosition > 0) {
                    errorCount = 0;
                }
                controller.onPlayStateChanged(PlayState.PLAYING);
            } else if (player.getState() == 1) {
                if (playPosition > 0) {
                    controller.onPlayStateChanged(PlayState.BUFFERING);
                } else {
                    controller.onPlayStateChanged(PlayState.PREPAREING);
                }
            } else if (player.getState() == 3) {
                controller.onPlayStateChanged(PlayState.PAUSED);
            }

            // A completed player reports COMPLETED after any state reported above, and playing is
            // cleared.
            if (player.isCompleted()) {
                Logger.error(Tag, "mv complete");
                controller.onPlayStateChanged(PlayState.COMPLETED);
                playing = false;
            }
        }

        @Override
        public void onPrepared(BaseVideoPlayer player) {
        }

        @Override
        public void onStopped(BaseVideoPlayer player) {
        }

        @Override
        public void onVideoSizeChanged(BaseVideoPlayer player, int w, int h) {
            videoWidth = w;
            // requestLayout makes RatioTextureView measure again with the new aspect ratio.
            videoHeight = h;

            if (textureView != null) {
                textureView.requestLayout();
            }
        }
    };

    private Context context;

    private boolean pendingStart = false;

    private String videoFormat;
    private long startTime = 0;
    /**
     * Starting also re-reads the video size and relayouts the view, so onMeasure can fit the
     * picture once the size is known.
     */
    private void startPlayer(SystemVideoPlayer player) {
        if (player == null)
            return;

        player.start();
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        if (textureView != null) {
            textureView.requestLayout();
        }
    }



    void reportProgress() {
        if (destroyed) {
            return;
        }

         final SystemVideoPlayer player = getPlayer();

        // If the video controller returned by PlayerManager is playing, this player is paused, so
        // only that one keeps playing.
        if (PlayerManager.getVideoController().isPlaying()) {
            player.pause();
        }
        if (player.isPlaying()) {
            playPosition = player.getCurrentPosition();
            // Past 2000 ms playback counts as running and the error counter starts over.
            if(playPosition > 2000)
                errorCount = 0;
            if(controller != null)
                MessageManager.getInstance().post(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        controller.onPlayPositionUpdate(playPosition);
                        controller.setDuration(player.getDuration());
                    }
                });
        }
    }

    private class RatioTextureView extends TextureView {

        public RatioTextureView(Context context) {
            super(context);
        }

        public RatioTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RatioTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are not consumed here, so they go on to other views.
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int videoWidth = SingRecordPlayer.this.videoWidth;
            int videoHeight = SingRecordPlayer.this.videoHeight;

            // Shrinks the side that is too long for the video's ratio. Example: a 1920x1080 spec
            // with a 640x480 video gives 1.78 > 1.33, so width becomes round(1080*1.333)=1440; a
            // 1080x1920 spec with a 16:9 video gives 0.56 < 1.78, so height becomes
            // round(1080/1.778)=608.
            if (videoWidth != 0 && videoHeight != 0) {

                int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
                float measureRate = measureWidth * 1.0f / measureHeight;
                float objRate = videoWidth * 1.0f / videoHeight;
                int compareRate = Float.compare(measureRate, objRate);
                if (compareRate == 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                } else if (compareRate > 0) {
                    measureWidth = Math.round(measureHeight * objRate);
                } else {
                    measureHeight = Math.round(measureWidth / objRate);
                }
                setMeasuredDimension(measureWidth, measureHeight);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }
    }

    public SingRecordPlayer(Context context) {
        this(context, null);
    }

    public SingRecordPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingRecordPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        this.videoFormat = QUALITYTYPE_HIGH;
    }

    private void createTextureView() {
        // Old views are removed first, so the container holds only the new texture view.
        removeVideoViews();

        textureView = new RatioTextureView(context);
        FrameLayout.LayoutParams frmLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        textureView.setLayoutParams(frmLp);
        if (controller != null && controller.getSurfaceContainer() != null) {
            controller.getSurfaceContainer().addView(textureView, frmLp);
        }

        // Playback begins from this listener's onSurfaceTextureAvailable, not from this method.
        textureView.setSurfaceTextureListener(surfaceListener);
    }
    private void playVideo() {
        // stop clears both values, so a surface callback arriving after stop plays nothing.
        if (videoUri == null || surface == null) {
            return;
        }
        Logger.debug(Tag, "realPlayVideo");
        final SystemVideoPlayer player = getPlayer();
        if (player != null) {
            timer.start(timerInterval);
            player.setSurface(surface);
            player.setVideoUri(videoUri);

            // Seek to position.
            if (resumePosition != 0) {
                // resumePosition is not cleared here, so a later restart through setVideoUri seeks
                // to the same place unless retry or stop zeroed it.
                player.seekTo(resumePosition);
            }

            startPlayer(player);
            playStatus = 0;
        }
    }

    private void resetState() {
        resumePosition = 0;
        playing = false;
        duration = 0;
        playPosition = 0;
        buffering = false;
    }

    protected void updateErrorCount() {
        if (currentBean != null) {
            // Errors are counted per mRid: the first error for a new bean restarts the count at 0
            // and remembers its id, and later ones for the same id add 1; nothing changes while
            // currentBean is null.
            if (lastBeanId != currentBean.mRid) {
                errorCount = 0;
                lastBeanId = currentBean.mRid;
            } else
                errorCount++;
        }
    }

    private CommonBean currentBean;

    public void removeVideoViews() {
        if (controller != null && controller.getSurfaceContainer() != null) {
            controller.getSurfaceContainer().removeAllViews();
        }
    }

    public void release() {
        if (timer != null)
            timer.stop();
        stop();
        // Setting destroyed after stop() makes later listener callbacks and ticks return early
        // until setVideoUri clears it.
        destroyed = true;
        Logger.debug(Tag, "onDestroy");
    }

    public void onDestroy() {
        release();
        if (controller != null)
            controller.onDestroy();
    }

    public void onPause() {
        Logger.debug(Tag, "fragment pasue");
        if (timer != null)
            timer.stop();

        SystemVideoPlayer player = getPlayer();
        // state 2: idle
        if (player != null && player.getState() != 2) {
            // The position is saved so the next start through setVideoUri seeks back to it; a
            // position of 0 is not saved, which keeps any earlier value.
            int pos = player.getCurrentPosition();
            if (pos > 0) {
                resumePosition = pos;

            }
        }

        if (isPlaying()) {
            pause();
            controller.setStartVisible(true);
        }
        if (controller != null)
            controller.pauseAd();
    }

    public void onResume() {
        Logger.debug(Tag, "fragment resume");
        if (timer != null)
            timer.start(timerInterval);
        if (getPlayer() != null && !PlayerManager.getVideoController().isPlaying()) {
            pause();
            controller.setStartVisible(false);
        }
        if (controller != null)
            controller.resumeAd();
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        // A new URI re-enables callbacks after release and replaces the texture view, which starts
        // playback once its surface is ready.
        destroyed = false;
        createTextureView();
    }

    @Override
    public void onTimer() {
        reportProgress();
        // reportProgress returns early when destroyed, so this branch only stops the timer.
        if (destroyed) {
            Logger.debug(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }

    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public boolean seekTo(int progress) {
        final SystemVideoPlayer player = getPlayer();
        if(player != null) {
            final int dur = player.getDuration();
            final int bufProgress = bufferPercent;
            // Compares the target with bufferPercent as a percentage of the duration. Example:
            // 30000 of 120000 ms gives 25; with 40% buffered it seeks at once and returns false;
            // with 10% buffered it takes the path below, sets playPosition, reports BUFFERING and
            // returns true. A target at 100% or more is refused with false.
            final int playProgress = (int)(progress * 1.0f/ dur * 100);

            Logger.debug(Tag, "changeProgress, bufPercent:" + bufProgress + ", playPercent:" + playProgress );
            if (playProgress >= 100)
                return false;

            //诗意诺能看到的在 buf 的前面,找出来直接设置
            if(playProgress <= bufProgress) {
                Logger.error("SeekTo","track seeTo::"+ progress);
                // Negative targets are clamped to 0.
                if(progress < 0)
                    progress = 0;
                player.seekTo(progress);
                player.start();
                return false;
            }

            //如果看的超出最大值了，
            if (progress > dur) {
                progress = dur;
            }

            playPosition = progress;
            player.seekTo(progress);
            player.start();
            Logger.debug("SeekTo","at buffer outter:"+ playProgress+">"+bufProgress+",but <"+dur);
            buffering = false;
            if(controller != null) {
                controller.onPlayStateChanged(PlayState.BUFFERING);
            }
            return true;
        }
        return false;
    }

    @Override
    public void reset() {

    }

    public void retry() {
        Logger.debug(Tag, "retryPlay");
        // retry zeroes resumePosition, so playback starts from the beginning.
        resumePosition = 0;
        retrying = true;
        setVideoUri(videoUri);
    }

    @Override
    public void start() {
        // Unlike retry, start keeps resumePosition, so it continues from a position saved by
        // onPause or the -1004 error path.
        retrying = true;
        PlayVideoLog.getInstance().onPlayStart();
        setVideoUri(videoUri);
    }

    @Override
    public void pause() {
        SystemVideoPlayer player = getPlayer();
        // Only a playing player is paused; in any other state it is stopped.
        if (player.getState() == 4) {
            player.pause();
        } else {
            player.stop();
        }
    }

    @Override
    public void stop() {
        Logger.debug(Tag, "Stop play mv");
        getPlayer().resume();
        // Clearing surface and videoUri makes playVideo return early until setVideoUri and a new
        // surface supply them again; resetState also zeroes resumePosition.
        surface = null;
        videoUri = null;
        removeVideoViews();
        resetState();
    }

    @Override
    public void reload() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isPlaying() {
        return getPlayer().getState() == 4;
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public int getPlayProgress() {
        return  getPlayer().getCurrentPosition();
    }


    /**
     * Created on first use and kept for the life of this view, already wired to playListener and
     * seekListener; synchronized, so concurrent first calls share one instance.
     */
    public synchronized SystemVideoPlayer getPlayer() {
        if (player == null) {
            Logger.debug(Tag, "create new media player");
            player = SystemVideoPlayer.create();
            player.setListener(playListener);
            player.setOnSeekCompleteListener(seekListener);
            player.setContext(context);
        }

        return player;
    }

    public BaseVideoPlayer.VideoPlayerListener getPlayListener() {
        return playListener;
    }
}
