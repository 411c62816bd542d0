/*
 * TextureView that plays one URL through a MediaPlayer, with a small state machine that decides
 * what setVideoPath, start, pause and release may do. setVideoPath builds the player and prepares
 * it asynchronously; when it is prepared, the video size is stored and requestLayout makes
 * onMeasure size the view by the scale type, then the PrepareListener is told. Preparing does not
 * begin playback, start() does. Surface callbacks are moved onto the main thread and attach or
 * detach the texture's surface whenever a player exists. With autoPlay, which init turns on, the
 * player restarts after completion and after one particular info event.
 */
package com.melnodex.common.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.melnodex.common.log.AppLog2;

import java.io.IOException;

public class ListVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "ListVideoView";

    /**
     * STATE_IDLE goes together with mediaPlayer being null; every other state means a player
     * exists, which is why the surface callbacks, pause and start test the state before they touch
     * mediaPlayer.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_ERROR = 4;

    /**
     * CENTER_INSIDE fits the whole video inside the offered size, CENTER_CROP stretches one side
     * past it to fill the other, and FIX_XY keeps the parent's measurement whatever the ratio.
     */
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    public static final int SCALE_TYPE_FIX_XY = 3;

    private Context context;
    private PrepareListener prepareListener;
    private CompletionListener completionListener;

    /**
     * Zero until a size is known; set from the player once it is prepared, and also from the
     * surface size whenever that size changes.
     */
    private int videoWidth;
    private int videoHeight;
    private int scaleType = SCALE_TYPE_CENTER_INSIDE;

    /**
     * Read at completion and on the restart info event to decide whether playback starts again.
     */
    private boolean autoPlay;
    private int state;
    private MediaPlayer mediaPlayer;

    /**
     * Sizes the view according to the video's aspect ratio and the scale type
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until both sizes are known there is no ratio to keep, so the view measures like a plain
        // TextureView.
        if (videoWidth == 0 || videoHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (scaleType == SCALE_TYPE_FIX_XY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (scaleType == SCALE_TYPE_CENTER_INSIDE) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Example with a 1000x500 video (ratio 2.0) offered 800x800: measureRatio 1.0 is below
            // 2.0, so comp is negative and the height becomes round(800 / 2.0) = 400, giving
            // 800x400.
            float realRatio = videoWidth * 1.0f / videoHeight;
            float measureRatio = width * 1.0f / height;

            // When the ratios are exactly equal the offered size already fits, so the parent
            // measurement is kept.
            int comp = Float.compare(measureRatio, realRatio);
            if (comp == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (comp > 0) {
                int spec = Math.round(height * realRatio);
                setMeasuredDimension(spec, height);
            } else {
                int spec = Math.round(width / realRatio);
                setMeasuredDimension(width, spec);
            }

            return;
        }

        if (scaleType == SCALE_TYPE_CENTER_CROP) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Same 1000x500 video offered 800x800: comp is negative, so the width becomes
            // round(800 * 2.0) = 1600, giving 1600x800, wider than offered.
            float realRatio = videoWidth * 1.0f / videoHeight;
            float measureRatio = width * 1.0f / height;

            int comp = Float.compare(measureRatio, realRatio);
            if (comp == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (comp > 0) {
                int spec = Math.round(width / realRatio);
                setMeasuredDimension(width, spec);
            } else {
                int spec = Math.round(height * realRatio);
                setMeasuredDimension(spec, height);
            }

            return;
        }

        // setScaleType takes any int, so an unknown value falls back to the parent measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ListVideoView(Context context) {
        super(context);
        init(context);
    }

    public ListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this; it starts the view idle with no player and registers the view
     * as its own surface listener.
     */
    public void init(Context context) {
        this.context = context;
        state = STATE_IDLE;
        autoPlay = true;   //default this value
        mediaPlayer = null;
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // A callback arriving off the main thread is posted back to this view's main-thread queue
        // and runs again there, so the player's surface is only changed on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            post(() -> dispatchSurfaceAvailable(surface, width, height));
            return;
        }

        // While idle there is no player to hand the surface to.
        if (state != STATE_IDLE) {
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    private void dispatchSurfaceAvailable(final SurfaceTexture surface, final int width, final int height) {
        onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The stored video size is replaced by the surface's size here, so the following measure
        // pass uses the surface's ratio.
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            post(() -> dispatchSurfaceDestroyed(surface));
            // Returning true tells TextureView that it may release the SurfaceTexture itself.
            return true;
        }

        if (state != STATE_IDLE) {
            // Detaches the player from the texture that is going away.
            mediaPlayer.setSurface(null);
        }

        return true;
    }

    private void dispatchSurfaceDestroyed(final SurfaceTexture surface) {
        onSurfaceTextureDestroyed(surface);
    }

    /**
     * Only the idle and error states go on to build a player: a call while playing pauses instead,
     * preparing and paused ignore the call, and a null url is logged and refused.
     */
    public void setVideoPath(String url) {
        //正在准备中，直接返回
        if (state == STATE_PREPARING) {
            return;
        }

        if (state == STATE_PLAYING) {
            pause();
            return;
        }

        if (state == STATE_PAUSED) {
            return;
        }

        if (url == null) {
            Log.e(TAG, "prepareAsync: url can not be null!");
            return;
        }

        // An errored player is released first, which puts the state back to idle before a new
        // player is made.
        if (state == STATE_ERROR) {
            release();
        }

        // Set before the player is built, so a second call during preparation returns early at the
        // first check.
        state = STATE_PREPARING;
        mediaPlayer = new MediaPlayer();
        // A surface that came before the url is given to the player now; a later one comes
        // through onSurfaceTextureAvailable.
        if (isAvailable()) {
            mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
        }
        mediaPlayer.setOnPreparedListener(mp -> onPlaybackPrepared(mp));
        mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlaybackError(mp, what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onPlaybackInfo(mp, what, extra));
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync() returns at once; the size and the prepare listener follow in
            // onPlaybackPrepared, and a failure to prepare comes to onPlaybackError.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // The half-built player is released and the state returns to idle, so a later call can
            // try again.
            release();
        }
    }

    /**
     * Called with this view after the video size has been stored and a layout requested.
     */
    public interface PrepareListener {
        void onPrepared(ListVideoView videoView);
    }

    /**
     * Called after every completion, after any autoPlay restart.
     */
    public interface CompletionListener {
        void onCompletion();
    }

    public void setOnPrepareListener(PrepareListener prepareListener) {
        this.prepareListener = prepareListener;
    }

    public void setOnCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * The state stays STATE_PREPARING here; only start() moves it to STATE_PLAYING.
     */
    private void onPlaybackPrepared(MediaPlayer mediaPlayer) {
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        requestLayout();     //for resize textureview size when prepare done
        if (prepareListener != null) {
            prepareListener.onPrepared(this);
        }
    }

    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        // With autoPlay the same player starts again from the end of the clip, so the video
        // repeats until paused or released.
        if (autoPlay) {
            mediaPlayer.start();
        }

        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not call the completion
     * listener; the next setVideoPath sees STATE_ERROR and releases this player.
     */
    private boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
        AppLog2.logError(TAG, "onError: what = " + what + "  extra = " + extra);
        state = STATE_ERROR;
        return true;
    }

    private boolean onPlaybackInfo(MediaPlayer mp, int what, int extra) {
        AppLog2.log(TAG, "onInfo: what = " + what + "  extra = " + extra);
        // on an I/O stall, restart playback from the beginning
        if (what == 804 && extra == MediaPlayer.MEDIA_ERROR_IO) {
            if (autoPlay) {
                try {
                    mp.pause();
                    // Seeks to 1 ms and waits 50 ms on the calling thread before restarting; any
                    // exception in these steps is swallowed.
                    mp.seekTo(1);
                    Thread.sleep(50);
                    mp.start();
                } catch (Exception e) {

                }
            }
            // True marks the event as handled; every other info event returns false.
            return true;
        }
        return false;
    }

    public void pause() {
        // Pausing while preparing is ignored, so a pause requested before preparation finishes
        // does not hold.
        if (state == STATE_PAUSED || state == STATE_PREPARING) {
            return;
        }

        if (state == STATE_IDLE) {
            Log.e(TAG, "start: status error! Current state is " + state);
            return;
        }

        // The state moves to STATE_PAUSED only when the player reports it is playing and pause()
        // succeeds; otherwise it is left as it was.
        if (mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.pause();
                state = STATE_PAUSED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Allowed from preparing, paused or error; the state becomes STATE_PLAYING only if
     * mediaPlayer.start() returns without throwing.
     */
    public void start() {
        if (state == STATE_PLAYING) {
            return;
        }

        if (state == STATE_IDLE) {
            Log.e(TAG, "start: status error! Current state is " + state);
            return;
        }

        try {
            mediaPlayer.start();
            state = STATE_PLAYING;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a successful release the view is idle again and setVideoPath can load a new url; if
     * release throws, the player and state are kept.
     */
    public void release() {
        if (state == STATE_IDLE) {
            return;
        }

        try {
            mediaPlayer.release();
            mediaPlayer = null;
            state = STATE_IDLE;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No layout is requested here, so a new scale type takes effect on the next measure pass.
     */
    public void setScaleType(@ScaleMode int scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Marker for setScaleType's parameter; it declares no members.
     */
    @interface ScaleMode {

    }
}
