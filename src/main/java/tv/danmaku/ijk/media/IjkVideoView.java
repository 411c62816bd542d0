/*
 * Plays one video or audio URI inside a FrameLayout and leaves the media player's lifetime and
 * callbacks to a bound MediaPlayerService. Construction binds the service and adds a subtitle
 * TextView and an ImageView; chooseRenderView or setRender then puts a texture or surface render
 * view at the bottom of the child stack. openVideoInternal needs both a URI and the connected
 * service. It releases any old player, builds an IjkMediaPlayer, hands it and this view's internal
 * listeners to the service, and prepares it asynchronously. currentState tracks what the player
 * has reached and targetState what the caller asked for, while pause and start go through the
 * service rather than the player.
 */
package tv.danmaku.ijk.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.gallavia.ksing.R;
import com.gallavia.ksing.bean.WeiBo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as playable,
     * provided a player exists.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Codes accepted by setRender and named by getRenderName; any other value is logged and
     * ignored.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    String TAG = "IjkVideoView";

    int currentState = STATE_IDLE;
    int targetState = STATE_IDLE;

    /**
     * Sample aspect ratio parts; setRenderView passes them on only when both are positive.
     */
    int videoSarNum;
    int videoSarDen;

    RenderView.Holder surfaceHolder = null;
    IMediaPlayer mediaPlayer = null;
    int bufferPercentage;

    private Uri uri;
    private Map<String, String> headers;

    private boolean pausable = true;
    private boolean backwardSeekable = true;
    private boolean forwardSeekable = true;
    int seekWhenPrepared;  // recording the seek position while preparing

    private long prepareStartTimeMillis = 0;
    long startTimeMillis = 0;
    private long lastSeekTimeMillis = 0;

    long playTimeMillis = 0;

    /**
     * Codes handed to the render view's setAspectRatio; setAspectRatio and toggleAspectRatio keep
     * aspectRatioIndex pointing into this array.
     */
    private static final int[] ASPECT_RATIOS = {0, 1, 2, 3, 4, 5};
    RenderView renderView;
    private Context appContext;
    MediaPlayerService playerService = null;

    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new VideoSizeChangedHandler(this);
    IMediaPlayer.OnPreparedListener preparedListener;
    /**
     * The internal listeners are given to the service in openVideoInternal; listeners from the
     * public setters are kept in separate fields.
     */
    IMediaPlayer.OnPreparedListener internalPreparedListener = new PreparedHandler(this);
    IMediaPlayer.OnCompletionListener internalCompletionListener = new CompletionHandler(this);
    IMediaPlayer.OnInfoListener internalInfoListener = new InfoHandler(this);
    IMediaPlayer.OnErrorListener internalErrorListener = new ErrorHandler(this);
    IMediaPlayer.OnBufferingUpdateListener internalBufferingListener = new BufferingHandler(this);
    IMediaPlayer.OnSeekCompleteListener internalSeekListener = new SeekCompleteHandler(this);
    IMediaPlayer.OnTimedTextListener internalTimedTextListener = new TimedTextHandler(this);
    MediaPlayerService.PlaybackControl internalServiceStatusListener = new ServiceStatusHandler(this);
    OnServiceConnectedListener onServiceConnectedListener;
    private ServiceListener serviceListener;
    RenderView.RenderCallback renderCallback = new RenderCallbackListener(this);
    private int aspectRatioIndex = 0;
    private int aspectRatio = ASPECT_RATIOS[aspectRatioIndex];

    /**
     * Filled by chooseRenderView; toggleRenderMode cycles renderModeIndex through it.
     */
    private List<Integer> renderModes = new ArrayList<>();
    private int renderModeIndex = 0;
    private int renderMode = RENDER_NONE;

    TextView subtitleDisplay;
    ImageView imageView;
    /**
     * Set when the bind is requested, before any connection arrives.
     */
    private boolean serviceBound = false;

    int surfaceWidth;
    int surfaceHeight;

    int videoRotation;
    WeiBo.MediaType mediaType;
    int videoWidth;
    int videoHeight;
    OnIjkVideoViewStatusListener statusListener;
    IMediaPlayer.OnCompletionListener completionListener;
    IMediaPlayer.OnErrorListener errorListener;
    IMediaPlayer.OnInfoListener infoListener;

    public boolean isServiceBound() {
        return serviceBound;
    }

    public IjkVideoView(Context context) {
        super(context);
        initView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @android.support.annotation.NonNull
    public static String getRenderName(Context context, int render) {
        switch (render) {
            case RENDER_NONE:
                return context.getString(R.string.VideoView_render_none);
            case RENDER_SURFACE_VIEW:
                return context.getString(R.string.VideoView_render_surface_view);
            case RENDER_TEXTURE_VIEW:
                return context.getString(R.string.VideoView_render_texture_view);
            default:
                return context.getString(R.string.N_A);
        }
    }

    /**
     * Numbering follows createPlayer's playerType, where 1 builds an AndroidMediaPlayer.
     */
    @android.support.annotation.NonNull
    public static String getPlayerName(Context context, int player) {
        switch (player) {
            case 1:
                return context.getString(R.string.VideoView_player_AndroidMediaPlayer);
            case 2:
                return context.getString(R.string.VideoView_player_IjkMediaPlayer);
            case 3:
                return context.getString(R.string.VideoView_player_IjkExoMediaPlayer);
            default:
                return context.getString(R.string.N_A);
        }
    }


    /**
     * No session id is exposed; 0 is returned whatever the player.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return pausable;
    }

    @Override
    public boolean canSeekBackward() {
        return backwardSeekable;
    }

    @Override
    public boolean canSeekForward() {
        return forwardSeekable;
    }

    @Override
    public int getBufferPercentage() {
        // bufferPercentage is reset to 0 at each open and reported only while a player exists.
        if (mediaPlayer != null) {
            return bufferPercentage;
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        // Outside the playback states the position is 0; the player's long value is narrowed to
        // int.
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        // -1 stands for an unknown duration while idle, preparing or in error.
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        } else {
            return -1;
        }
    }

    public ITrackInfo[] getTrackInfo() {
        if (mediaPlayer == null) {
            return null;
        }

        return mediaPlayer.getTrackInfo();
    }

    public ImageView getmImageView() {
        return imageView;
    }

    public WeiBo.MediaType getmMediaType() {
        return mediaType;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        // Pauses through the service, not the player, and leaves currentState untouched; before
        // the service connects nothing happens.
        if (playerService != null) {
            playerService.pausePlayback();
        }
    }

    @Override
    public void seekTo(int msec) {
        // In a playback state the seek runs at once and any pending seek is cleared; before
        // prepare finishes the position is stored in seekWhenPrepared instead. Exceptions from the
        // player are swallowed.
        try {
            if (isInPlaybackState()) {
                lastSeekTimeMillis = System.currentTimeMillis();
                mediaPlayer.seekTo(msec);
                seekWhenPrepared = 0;
            } else {
                seekWhenPrepared = msec;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Accepts only values present in ASPECT_RATIOS; e.g. 3 is found at index 3 and applied to the
     * current render view, while 7 returns with nothing changed.
     */
    public void setAspectRatio(int aspectRatio) {
        int newAspectRatioIndex = -1;
        for (int i = 0; i < ASPECT_RATIOS.length; i++) {
            if (ASPECT_RATIOS[i] == aspectRatio) {
                newAspectRatioIndex = i;
                break;
            }
        }
        // unknown ratios are ignored
        if (newAspectRatioIndex < 0) {
            return;
        }
        this.aspectRatioIndex = newAspectRatioIndex;
        this.aspectRatio = ASPECT_RATIOS[newAspectRatioIndex];
        if (renderView != null) {
            renderView.setAspectRatio(this.aspectRatio);
        }
    }

    public void setImageView(String songPic) {
        if (imageView == null) {
            return;
        }
        Glide.with(getContext()).load(songPic).into(imageView);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnServiceConnectedListener(OnServiceConnectedListener l) {
        onServiceConnectedListener = l;
    }

    /**
     * A texture view is synced with an existing player at once: bound, sized and given its sample
     * and aspect ratios. A surface view is attached without binding the player here.
     */
    public void setRender(int render) {
        switch (render) {
            case RENDER_NONE:
                setRenderView(null);
                break;
            case RENDER_TEXTURE_VIEW: {
                TextureRenderView renderView = new TextureRenderView(getContext());
                if (mediaPlayer != null) {
                    renderView.getSurfaceHolder().bindPlayer(mediaPlayer);
                    renderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    renderView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    renderView.setAspectRatio(aspectRatio);
                }
                setRenderView(renderView);
                break;
            }
            case RENDER_SURFACE_VIEW: {
                SurfaceRenderView renderView = new SurfaceRenderView(getContext());
                setRenderView(renderView);
                break;
            }
            default:
                Log.e(TAG, String.format(Locale.getDefault(), "invalid render %d\n", render));
                break;
        }
    }

    /**
     * Tearing down the old view clears the player's display first, so it stops drawing to a
     * surface about to be removed; then the callback is dropped and the view removed.
     */
    public void setRenderView(RenderView renderView) {
        if (this.renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderCallback);
            this.renderView = null;
            removeView(renderUIView);
        }

        // A null argument only detaches, which is how RENDER_NONE works.
        if (renderView == null) {
            return;
        }

        this.renderView = renderView;
        renderView.setAspectRatio(aspectRatio);
        // Known video size and sample ratio carry over to the new view; zeros mean not yet
        // reported and are skipped.
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }

        View renderUIView = this.renderView.getView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        // Index 0 puts the render view beneath the subtitle and image views added in initView, so
        // those draw on top of the video.
        addView(renderUIView, 0);

        this.renderView.addRenderCallback(renderCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        openVideoUri(uri, null);
    }

    public void setmMediaType(WeiBo.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setmOnIjkVideoViewStatusListener(OnIjkVideoViewStatusListener mOnIjkVideoViewStatusListener) {
        this.statusListener = mOnIjkVideoViewStatusListener;
    }

    @Override
    public void start() {
        if (playerService != null) {
            playerService.resumePlayback();
        }
    }

    private void bindPlayerService() {
        // The flag is set before the check, so the bind is requested every time this runs.
        serviceBound = true;
        if (serviceBound) {
            Intent intent = new Intent(
                    getContext(),
                    MediaPlayerService.class);
            getContext().bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    ServiceConnection serviceConnection = new ServiceConnectionHandler(this);

    /**
     * On API 14 and later only the texture view is offered, on older devices only the surface
     * view; renderModeIndex must stay below the list size for the get below.
     */
    final void chooseRenderView() {
        renderModes.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            renderModes.add(RENDER_TEXTURE_VIEW);
        }

        if (renderModes.isEmpty()) {
            renderModes.add(RENDER_SURFACE_VIEW);
        }
        renderMode = renderModes.get(renderModeIndex);
        setRender(renderMode);
    }

    final boolean isInPlaybackState() {
        return (mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING);
    }

    final void openVideoInternal() {

        // Does nothing until both a URI is set and the service is connected; preparePlayback opens
        // again while currentState is still IDLE.
        if (uri == null || playerService == null) {
            return;
        }

        // Passing false keeps targetState, so a play request made before this open survives it.
        releasePlayer(false);

        try {
            // Type 0 with a non-null URI always yields an IjkMediaPlayer.
            mediaPlayer = createPlayer(0);
            Context context = getContext();
            android.util.Log.v(TAG, "openVideo");
            // The player and every internal listener are handed to the service from here on.
            playerService.setMediaPlayer(mediaPlayer);
            playerService.setPreparedListener(internalPreparedListener);
            playerService.setVideoSizeListener(videoSizeChangedListener);
            playerService.setCompletionListener(internalCompletionListener);
            playerService.setErrorListener(internalErrorListener);
            playerService.setInfoListener(internalInfoListener);
            playerService.setBufferingListener(internalBufferingListener);
            playerService.setSeekCompleteListener(internalSeekListener);
            playerService.setTimedTextListener(internalTimedTextListener);
            playerService.setPlayControl(internalServiceStatusListener);
            bufferPercentage = 0;
            String scheme = uri.getScheme();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // From API 14 the headers stored by openVideoUri go along; older versions get only
                // the URI string.
                mediaPlayer.setDataSource(appContext, uri, headers);
            } else {
                mediaPlayer.setDataSource(uri.toString());
            }

            // With no surface holder yet, the display is set to null.
            bindDisplay(mediaPlayer, surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            prepareStartTimeMillis = System.currentTimeMillis();
            // Preparation is asynchronous, so currentState stays PREPARING until the prepared
            // listener runs.
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true);

            currentState = STATE_PREPARING;
        } catch (Exception ex) {
            Log.w(TAG, "Unable to open content: " + uri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }


    public void unbindPlayerService() {
        // Unbinding a connection that is not bound throws; the catch only logs it.
        try {
            this.getContext().unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getTrackTypeName(int trackType) {
        Context context = getContext();
        switch (trackType) {
            case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                return context.getString(R.string.TrackType_video);
            case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                return context.getString(R.string.TrackType_audio);
            case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                return context.getString(R.string.TrackType_timedtext);
            case ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                return context.getString(R.string.TrackType_subtitle);
            case ITrackInfo.MEDIA_TRACK_TYPE_METADATA:
                return context.getString(R.string.TrackType_metadata);
            default:
                return context.getString(R.string.TrackType_unknown);
        }
    }

    public void clearDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    public void onPlayerIdle() {

    }

    public void openVideo() {
        openVideoInternal();
    }

    /**
     * Unlike releasePlayer, this stops the player before releasing it and always clears
     * targetState as well.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    public void stopPlayback() {
        releasePlayer(false);
    }

    /**
     * A released or never-created player counts as stopped.
     */
    public boolean isStopped() {
        return mediaPlayer == null;
    }

    /**
     * Asks for playback once the video is prepared, and opens it if the earlier open did not get
     * a player going (the service was not connected yet).
     */
    public void preparePlayback() {
        targetState = STATE_PLAYING;
        if (currentState == STATE_IDLE) {
            openVideoInternal();
        }
    }

    /**
     * Full teardown: releases the player and clears targetState, then unbinds from the service.
     */
    public void destroy() {
        releasePlayer(true);
        unbindPlayerService();
    }

    /**
     * Cycles through ASPECT_RATIOS and wraps; e.g. index 5 becomes 6 % 6 = 0, the first code.
     */
    public int toggleAspectRatio() {
        aspectRatioIndex++;
        aspectRatioIndex %= ASPECT_RATIOS.length;

        aspectRatio = ASPECT_RATIOS[aspectRatioIndex];
        if (renderView != null) {
            renderView.setAspectRatio(aspectRatio);
        }
        return aspectRatio;
    }

    /**
     * Releases the player without reset or state change, so the release inside openVideoInternal
     * finds nothing to do; currentState keeps its old value until the reopen sets PREPARING.
     * Always returns 0.
     */
    public int restartPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (renderView != null) {
            renderView.getView().invalidate();
        }

        openVideoInternal();
        return 0;
    }

    /**
     * Needs renderModes filled by chooseRenderView first; on an empty list the modulo divides by
     * zero.
     */
    public int toggleRenderMode() {
        renderModeIndex++;
        renderModeIndex %= renderModes.size();

        renderMode = renderModes.get(renderModeIndex);
        setRender(renderMode);
        return renderMode;
    }

    /**
     * Starts at once only in a playback state; otherwise the request is only recorded in
     * targetState.
     */
    public void startPlayer() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void setPlayerOption(int mode) {
        PlayerOptions.setOption(mediaPlayer, mode);
    }

    /**
     * e.g. 1920, 1080 with sample ratio 4:3 gives "1920 x 1080[4:3]"; a 1:1 or 0:0 ratio is left
     * out.
     */
    private String formatVideoSize(int videoWidth, int videoHeight, int videoSarNum, int videoSarDen) {
        StringBuilder sb = new StringBuilder();
        sb.append(videoWidth);
        sb.append(" x ");
        sb.append(videoHeight);
        if (videoSarNum > 1 || videoSarDen > 1) {
            sb.append("[").append(videoSarNum).append(":").append(videoSarDen).append("]");
        }
        return sb.toString();
    }

    /**
     * e.g. 3725000 ms gives totalSeconds 3725, seconds 5, minutes 2, hours 1, so "01:02:05". Zero
     * or negative gives "--:--", and from 100 hours on the hour field is not zero-padded.
     */
    private String formatTime(long milliseconds) {
        long totalSeconds = milliseconds / 1000;

        long seconds = totalSeconds % 60;
        long minutes = totalSeconds % 3600 / 60;
        long hours = totalSeconds / 3600;

        if (milliseconds <= 0) {
            return "--:--";
        } else if (hours >= 100) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Null or empty codes become "und", the standard code for an undetermined language.
     */
    private String formatLanguage(String code) {
        return TextUtils.isEmpty(code) ? "und" : code;
    }

    /**
     * Static bridge that lets helper classes in this package reach the private bindDisplay.
     */
    static void bindDisplayOf(IjkVideoView view, IMediaPlayer player, RenderView.Holder holder) {
        view.bindDisplay(player, holder);
    }

    public int getPlayerOption(int key) {
        return PlayerOptions.getOption(mediaPlayer, key);
    }

    /**
     * Each new URI clears any pending seek before opening.
     */
    private void openVideoUri(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        seekWhenPrepared = 0;
        openVideoInternal();
        requestLayout();
        invalidate();
    }

    public void setPlayerFlag(int flag) {
        PlayerOptions.setFlag(mediaPlayer, flag);
    }

    /**
     * A null holder detaches the display; a null player is ignored.
     */
    private void bindDisplay(IMediaPlayer mp, RenderView.Holder holder) {
        if (mp == null) {
            return;
        }
        if (holder == null) {
            mp.setDisplay(null);
            return;
        }
        holder.bindPlayer(mp);
    }

    /**
     * reset runs before release; cleartargetstate decides whether targetState also drops to IDLE.
     * Audio focus is abandoned only when a player existed.
     */
    public void releasePlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Type 1 gives an AndroidMediaPlayer. Type 3, or any other type while no URI is set, gives
     * null. Every remaining case gives an IjkMediaPlayer with the fixed options below.
     */
    public IMediaPlayer createPlayer(int playerType) {
        AbstractMediaPlayer player = null;
        if (playerType == 1) {
            player = new AndroidMediaPlayer();
        } else if (playerType != 3 && uri != null) {
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
            IjkMediaPlayer.native_setLogLevel(6);
            ijkMediaPlayer.setOption(4, "mediacodec", 0L);
            ijkMediaPlayer.setOption(4, "opensles", 0L);
            // isEmpty on a literal empty string is true, so the numeric overlay format is the one
            // set.
            if (TextUtils.isEmpty("")) {
                // RV32 overlay format
                ijkMediaPlayer.setOption(4, "overlay-format", 842225234L);
            } else {
                ijkMediaPlayer.setOption(4, "overlay-format", "");
            }
            ijkMediaPlayer.setOption(4, "framedrop", 1L);
            ijkMediaPlayer.setOption(4, "start-on-prepared", 0L);
            ijkMediaPlayer.setOption(1, "reconnect", 1L);
            ijkMediaPlayer.setOption(2, "skip_loop_filter", 0L);
            ijkMediaPlayer.setOption(4, "packet-buffering", 1L);
            // 5242880 is 5 × 1024 × 1024.
            ijkMediaPlayer.setOption(4, "max-buffer-size", 5242880L);
            player = ijkMediaPlayer;
        }
        return player;
    }

    /**
     * The application context is kept for audio focus and data sources; the service bind starts
     * during construction.
     */
    private void initView(Context context) {
        appContext = context.getApplicationContext();
        bindPlayerService();
        videoWidth = 0;
        videoHeight = 0;

        // Subtitles span the full width at the bottom; the image view is added after them and so
        // draws above them.
        subtitleDisplay = new TextView(context);
        subtitleDisplay.setTextSize(24);
        subtitleDisplay.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams_txt = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(subtitleDisplay, layoutParams_txt);

        imageView = new ImageView(context);
        addView(imageView);
    }

    public interface OnServiceConnectedListener {
        void onServiceConnected();
    }

    public interface OnIjkVideoViewStatusListener {
        void onReady();

        void onStart();

        void onPause();

        void onResume();

        void onStop();

        void onCompletion();
    }

}
