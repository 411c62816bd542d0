/*
 * Drives an android.media.MediaPlayer for the BaseVideoPlayer and
 * MediaController.MediaPlayerControl interfaces, building a new MediaPlayer every time a video is
 * opened. openVideo runs from setVideoUri, setDisplay or setSurface, and it does nothing until a
 * URI, a display (SurfaceHolder or Surface) and a context are all set, so setContext has to come
 * before the last of those calls. currentState follows what the player has reached, while
 * targetState keeps what the caller last asked for. Before preparation ends, start, pause and
 * seekTo only update targetState or the pending seek. The inner listener objects move currentState
 * on player callbacks and forward events to the inherited listener.
 */
package com.melnodex.oldboy.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;
import android.widget.MediaController;

import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.log.Logger;

import java.io.IOException;

/**
 *  基于系统 MediaPlayer 的播放器，每次 create 都创建新实例
 */
@SuppressLint("NewApi")
public final  class SystemVideoPlayer extends BaseVideoPlayer implements MediaController.MediaPlayerControl {

    private static final String TAG = "SystemVideoPlayer";

    /**
     * Ordered player states. Only 2 to 5 (PREPARED, PAUSED, PLAYING, COMPLETED) with a live player
     * count as playback states in isInPlaybackState.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * Set when ErrorListener returns false, which makes MediaPlayer deliver onCompletion next;
     * CompletionListener then skips its early-end check. Only start3 clears it.
     */
    private boolean hasError;


    private Context context;
    private SurfaceHolder surfaceHolder = null;
    private Surface surface = null;

    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private int videoWidth;
    private int videoHeight;

    /**
     * Milliseconds to seek to once the player is prepared. start only applies values above 0, so
     * an early seekTo(0) has no effect.
     */
    private int pendingSeekPosition;

    protected boolean autoStart = true;

    private MediaPlayer mediaPlayer = null;
    private int bufferPercentage;

    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;

    private Uri uri;
    /**
     * Length in ms cached by getDuration. A value of -1 means not read yet; it is restored on
     * every open and whenever getDuration runs outside a playback state.
     */
    private int duration;



    /**
     * 创建
     */
    public static SystemVideoPlayer create() {
        return new SystemVideoPlayer();
    }

    public SystemVideoPlayer() {

    }

    /**
     * True from PREPARED onward, including PAUSED and COMPLETED. getCurrentPosition, getDuration,
     * isPlaying, seekTo, start and pause query or drive the player only in these states.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    /**
     * 打开当前 uri 对应的视频
     */
    private void openVideo() {
        // Needs both a URI and some display, so whichever of setVideoUri and setDisplay/setSurface
        // comes second triggers the real open.
        if (uri == null || (surfaceHolder == null && surface == null)) {
            return;
        }

        if (context == null) {
            return;
        }

        // Frees any previous player but keeps targetState, so a start or pause requested earlier
        // carries over to the new media.
        releasePlayer(false);

        try {
            mediaPlayer = new MediaPlayer();

            // Listeners are attached before setDataSource and prepareAsync, so no preparation,
            // size or error callback can arrive on a player without them.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            // Forces getDuration to query the new media instead of returning the previous video's
            // cached length.
            duration = -1;
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnErrorListener(errorListener);

            bufferPercentage = 0;

            // 设置数据源
            mediaPlayer.setDataSource(context, uri);

            // A SurfaceHolder wins when both display kinds are set; the Surface is used only when
            // there is no holder.
            if(surfaceHolder != null)
                mediaPlayer.setDisplay(surfaceHolder);
            else
                mediaPlayer.setSurface(surface);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setScreenOnWhilePlaying(true);

           // Only a listener given through setOnSeekCompleteListener before this open is attached.
           // One set later applies from the next opened player.
           if (seekCompleteListener != null) {
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            }

            // Returns at once; PreparedListener later moves currentState from PREPARING to
            // PREPARED.
            mediaPlayer.prepareAsync();

            // 切换状态
            currentState = STATE_PREPARING;

            setState(STATE_PREPARING);
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + uri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            setState(STATE_ERROR);
            // The failed player stays in mediaPlayer until the next open or release frees it. Code
            // 1 with extra 0 is not the -1/0 pair that ErrorListener swallows, so this failure
            // reaches the outer listener.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + uri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            setState(STATE_ERROR);
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (Exception ex) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            setState(STATE_ERROR);
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    /**
     * 释放播放器，cleartargetstate 为 true 时同时重置目标状态
     *
     * @param cleartargetstate
     */
    private void releasePlayer(boolean cleartargetstate) {
        // stop and release are wrapped separately, so an exception from stop does not keep release
        // from running or the field from being cleared.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            }catch (Exception e){
                e.printStackTrace();
                AnalyticsManager.Ins_Analytics.sendEvent("stop_media_player_failed", e.getMessage());
            }

            try {
                mediaPlayer.release();
            } catch (Exception e) {
                AnalyticsManager.Ins_Analytics.sendEvent("release_media_player_failed", e.getMessage());
            }
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
            Logger.debug(TAG, "release, set play state : idle");
            setState(currentState);
        }
    }

    public int getTargetState(){
        return targetState;
    }

    public boolean hasContext(Context ctx){
        // Compares by identity, not equals, so only the exact object passed to setContext matches.
        // A null argument never matches.
        if(context != null && context == ctx)
            return true;
        return false;
    }

    /**
     * Picks one dimension's size from a View MeasureSpec. For example, defaultSize 1080 gives 720
     * under AT_MOST 720, 720 under EXACTLY 720, and 1080 under UNSPECIFIED.
     */
    public int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                 /* 父控件没有对子控制添加任何约束，子控件可以得到任意大小 */
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                 /* 子控件最大只能到 specSize，取 defaultSize 和 specSize 的最小值 */
                result = Math.min(defaultSize,specSize);
                break;
            case MeasureSpec.EXACTLY:
                 /* match_parent 或者精确数值，直接使用 specSize */
                result = specSize;
                break;
            default:
                result = defaultSize;
                break;
        }
        return result;
    }

    /**
     * A non-null holder opens the current URI on it. Passing null releases the player and clears
     * targetState through prepare.
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;

        if (this.surfaceHolder != null) {
            openVideo();
        } else {
            prepare();
        }
    }

    public void setLooping(boolean isLooping) {
        if (mediaPlayer != null) {
            // Applies the argument; without a player nothing is set, and openVideo does
            // not reapply it.
            mediaPlayer.setLooping(isLooping);
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    private OnSeekCompleteListener seekCompleteListener = null;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 通过路径字符串设置数据源
     *
     * @param path
     */
    public void setVideoPath(String path) {
        this.setVideoUri(Uri.parse(path));
    }

    /**
     * 设置视频 uri
     *
     * @param uri
     */
    public void setVideoUri(Uri uri) {
        this.uri = uri;
        // Clears the seek stored for the previous video so it is not applied to the new one.
        pendingSeekPosition = 0;

        // 打开一个新视频
        openVideo();
    }


    public void release() {
        releasePlayer(true);
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        // Once a positive length is cached it is returned without asking the player, while a
        // non-positive result is asked for again on each call. Outside a playback state, for
        // example while PREPARING, the cache resets and -1 comes back.
        if (isInPlaybackState()) {
            if (duration > 0) {
                return duration;
            }
            duration = mediaPlayer.getDuration();

            return duration;
        }

        duration = -1;

        return duration;
    }

    @Override
    public boolean setDataSource(Uri uri) {
        // start3 releases the old player and clears hasError. setVideoUri then opens the new URI
        // and begins async preparation. start, finding no prepared player at that point, only sets
        // targetState to PLAYING. True is returned whatever the outcome.
        start3();

        this.setVideoUri(uri);

        this.start();

        return true;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void prepare() {
        releasePlayer(true);
    }

    @Override
    public void start3(){
        // Resets hasError so the next media's early-end check in CompletionListener runs again.
        hasError = false;
        this.release();
        this.setAutoPlay(true);
    }

    @Override
    public void stop() {
        this.start();
    }

    @Override
    public void setSurface(Surface s){
        this.surface = s;
        // Works like setDisplay: a non-null Surface reopens the current URI on it, and null
        // releases the player.
        if(this.surface != null){
            this.openVideo();
            return;
        }
        this.prepare();
    }

    @Override
    public void pause() {
        // Pauses only a player that is actually playing. targetState still becomes PAUSED in every
        // case, recording the request.
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.pause();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // 切换状态
                currentState = STATE_PAUSED;

                Logger.debug(TAG, "pause, set play state : paused");

                setState(currentState);
            }
        }

        targetState = STATE_PAUSED;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks now when the player can take it; otherwise msec is stored for start. For example,
        // seekTo(30000) while PREPARING keeps 30000, and the first start after onPrepared seeks
        // there, which resets the value to 0.
        if (isInPlaybackState()) {
            try {
                mediaPlayer.seekTo(msec);
            }catch (Exception e){
                e.printStackTrace();
            }
            pendingSeekPosition = 0;
        } else {
            // 记下位置 在准备好后加入
            pendingSeekPosition = msec;
        }
    }

    @Override
    public void start() {
        // A pending seek is applied before starting so playback begins at the stored position.
        // Outside a playback state nothing reaches the player and only targetState becomes
        // PLAYING.
        if (isInPlaybackState()) {
            if (pendingSeekPosition > 0) {
                seekTo(pendingSeekPosition);
            }

            try {
                mediaPlayer.start();
            }catch (Exception e){
                e.printStackTrace();
            }

            // 切换状态
            currentState = STATE_PLAYING;

            Logger.debug(TAG, "start play, set play state : playing");

            setState(currentState);
        }

        targetState = STATE_PLAYING;
    }

    OnVideoSizeChangedListener videoSizeChangedListener = new VideoSizeChangedListener();

    class VideoSizeChangedListener implements OnVideoSizeChangedListener {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

            // Stores the size read back from the player, while the listener receives the
            // callback's own width and height.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            if(listener != null){
                listener.onVideoSizeChanged(SystemVideoPlayer.this,width,height);
            }
        }
    }

    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();

    class PreparedListener implements MediaPlayer.OnPreparedListener {

        /**
         * Marks the player PREPARED, enables pause and both seek directions, and records the video
         * size before notifying the listener. It does not call start itself.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            // 切换状态
            currentState = STATE_PREPARED;

            Logger.debug(TAG, "onPrepared, set play state : prepared");

            setState(currentState);

            // 设置控制栏是否显示

            canPause = canSeekBackward = canSeekForward = true;

            // 取得视频的宽高
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();


            if (listener != null) {
                listener.onCompletion(SystemVideoPlayer.this);
            }
        }
    }

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new BufferingUpdateListener();

    class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener();

    class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            int duration = getDuration();
            Logger.debug(TAG, "onCompletion, 收到播放完毕的通知, curpos:" + getCurrentPosition() + ",duration:" + duration);
            // An end more than 20000 ms before the known duration is reported as an IO error,
            // where 1 and -1004 are MediaPlayer.MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO, and state
            // is left unchanged. For example, duration 600000 and position 300000 leave 300000, so
            // the error path runs, while position 590000 leaves 10000, so playback completes.
            // After an error, getDuration gives -1 and position 0, so the check cannot fire.
            if (getDuration() - getCurrentPosition() > 20000 && !hasError) {
                Logger.debug(TAG, "onCompletion, 收到播放完毕的通知,但是没到真正的尾部，当做IO错误处理, 以便可以继续缓冲在线资源");

                if (listener != null) {
                    listener.onError(SystemVideoPlayer.this, 1, -1004);
                }
                return;
            }

            // 切换状态
            currentState = STATE_COMPLETED;

            Logger.debug(TAG, "onCompletion listener, set play state : completed");

            setState(currentState);

            // 切换状态
            targetState = STATE_COMPLETED;

            if (listener != null) {
                listener.onStopped(SystemVideoPlayer.this);
            }
        }
    }

    private MediaPlayer.OnErrorListener errorListener = new ErrorListener();

    class ErrorListener implements MediaPlayer.OnErrorListener {

        /**
         * 出错回调
         */
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Logger.debug(TAG, "onError: " + framework_err + "," + impl_err);

            // The -1/0 pair is consumed here with no state change and no listener call.
            if (framework_err == -1 && impl_err == 0) {
                Logger.debug(TAG, "onError 1, return true");
                return true;
            }

            // 切换状态
            currentState = STATE_ERROR;

            setState(currentState);

            Logger.debug(TAG, "onError, set play state : error");

            // 切换状态
            targetState = STATE_ERROR;

            // When the outer listener handles the error, true is returned and MediaPlayer does not
            // go on to call onCompletion.
            if (listener != null && listener.onError(SystemVideoPlayer.this, framework_err, impl_err)) {
                Logger.debug(TAG, "onError 2, return true");
                return true;
            }

            Logger.debug(TAG, "onError 3, return false, will cause oncompletion");

            hasError = true;

            return false;
        }
    }
}
