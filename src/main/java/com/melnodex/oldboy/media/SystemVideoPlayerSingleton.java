/*
 * Keeps one shared wrapper around android.media.MediaPlayer, obtained through getInstance, behind
 * the BaseVideoPlayer and MediaController.MediaPlayerControl interfaces. setVideoUri opens media
 * with the context from App.getContext() as soon as a URI is set, without waiting for a display.
 * setSurface swaps a surface onto a live player and clearSurface detaches it, so the view can
 * change without reopening the media. currentState follows what the player has reached and
 * targetState what the caller last asked for; the inner listener objects move both on player
 * callbacks and forward events to the inherited listener. Open failures go to analytics and then
 * through the same ErrorListener path as player errors.
 */
package com.melnodex.oldboy.media;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.widget.MediaController;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.log.Logger;

import java.io.IOException;
import java.util.HashMap;

/**
 * 播放内核封装层
 *
 * 该播放器为单例
 */
@SuppressLint("NewApi")
public final class SystemVideoPlayerSingleton extends BaseVideoPlayer implements MediaController.MediaPlayerControl {

    private static final String TAG = "SystemVideoPlayer";
    public static SystemVideoPlayerSingleton mIns;

    /**
     * Used in two ways: as the framework code for open failures passed to ErrorListener, and as
     * the 10000 ms gap CompletionListener allows before an early end counts as an error.
     */
    private static final int MEDIA_ERROR_CODE = 10000;

    /**
     * Optional display. It is kept across opens so openVideo can attach it, and setSurface swaps
     * it onto a live player.
     */
    private Surface surface = null;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_COMPLETED = 5;
    /**
     * Set when ErrorListener hands the error back to MediaPlayer by returning false. It is reset
     * whenever releasePlayer frees a player.
     */
    private boolean hasError;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private int videoWidth;
    private int videoHeight;

    private MediaPlayer mediaPlayer = null;
    private int bufferPercentage;

    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;

    private Uri uri;
    private int pendingSeekPosition;
    private int duration;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static SystemVideoPlayerSingleton getInstance(){
        if(mIns == null){
            mIns = new SystemVideoPlayerSingleton();
        }
        return mIns;
    }

    private SystemVideoPlayerSingleton(){}

    /**
     * PREPARED, PAUSED, PLAYING and COMPLETED with a live player. The queries and controls below
     * touch the player only in these states.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    /**
     * 打开当前 uri 对应的视频
     */
    private void openVideo() {
        // Only a URI is required. The app-wide context replaces a caller-supplied one, and a
        // surface may be attached after preparation.
        if (uri == null) {
            return;
        }

        // Drops the old player but keeps targetState for the new one.
        releasePlayer(false);

        try {
            mediaPlayer = new MediaPlayer();
            duration = -1;
            bufferPercentage = 0;

            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Always set, since seekCompleteListener is created together with the object.
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

            mediaPlayer.setScreenOnWhilePlaying(true);

            // With no surface yet, the media is prepared without a display; setSurface attaches
            // one later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }

            // 设置数据源
            mediaPlayer.setDataSource(App.getContext(), uri);

            mediaPlayer.prepareAsync();

            // 切换状态
            currentState = STATE_PREPARING;

            setState(STATE_PREPARING);
        } catch (IOException ex) {
            // Each failure kind sends the SDK level, device name, error kind and URI to analytics
            // before entering the error state.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("os_version",  Build.VERSION.SDK_INT + "");
            map.put("device",DeviceInfo.DEVICE_NAME);
            map.put("error", "localIOException");
            map.put("uri", uri.toString());
            AnalyticsManager.Ins_Analytics.sendEvent("open_error_type_event1", map);
            Log.w(TAG, "Unable to open content: " + uri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            setState(STATE_ERROR);
            // 101, 102 and 103 mark IOException, IllegalArgumentException and any other exception.
            // The pair goes through ErrorListener, so the outer listener sees open failures like
            // player errors. The failed player stays in mediaPlayer until the next open or
            // release.
            errorListener.onError(mediaPlayer, MEDIA_ERROR_CODE, 101);

            return;
        } catch (IllegalArgumentException ex) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("os_version",  Build.VERSION.SDK_INT + "");
            map.put("device",DeviceInfo.DEVICE_NAME);
            map.put("error", "localIllegalArgumentException");
            map.put("uri", uri.toString());
            AnalyticsManager.Ins_Analytics.sendEvent("open_error_type_event2", map);
            Log.w(TAG, "Unable to open content: " + uri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            setState(STATE_ERROR);
            errorListener.onError(mediaPlayer, MEDIA_ERROR_CODE, 102);

            return;
        }catch (Exception ex){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("os_version", Build.VERSION.SDK_INT + "");
            map.put("device",DeviceInfo.DEVICE_NAME);
            map.put("error", ex.getMessage());
            map.put("uri", uri.toString());
            AnalyticsManager.Ins_Analytics.sendEvent("open_error_type_event3", map);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            setState(STATE_ERROR);
            errorListener.onError(mediaPlayer, MEDIA_ERROR_CODE, 103);
            return;
        }
    }

    /**
     * 释放播放器，cleartargetstate 为 true 时同时重置目标状态
     *
     * @param cleartargetstate
     */
    private void releasePlayer(boolean cleartargetstate) {
        // Besides freeing the player, clears hasError and turns off pause and both seek directions
        // until the next onPrepared.
        if (mediaPlayer != null) {

            try{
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

            hasError = false;

            canSeekForward = canSeekBackward = canPause = false;
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }

            Logger.debug(TAG, "release, set play state : idle");
            setState(currentState);
        }
    }

    /**
     * Detaches the display from a running player without releasing it. It also forgets the
     * surface, so a later open starts without one.
     */
    public void clearSurface(){
        surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }

    private MediaPlayer.OnErrorListener errorListener = new ErrorListener();

    OnVideoSizeChangedListener videoSizeChangedListener = new VideoSizeChangedListener();

    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new BufferingUpdateListener();

    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener();

    private SeekCompleteListener seekCompleteListener = new SeekCompleteListener();


    public class SeekCompleteListener implements OnSeekCompleteListener {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if(listener != null){
                listener.onPrepared(SystemVideoPlayerSingleton.this);
            }
        }
    }

    class VideoSizeChangedListener implements OnVideoSizeChangedListener {



        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Keeps the size read from the player; the listener gets the callback's own arguments.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            if(listener != null){
                listener.onVideoSizeChanged(SystemVideoPlayerSingleton.this,width,height);
            }
        }
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {

        /**
         * Enables pause and both seek directions, stores the video size and notifies the listener.
         * Playback is not started here.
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
                listener.onCompletion(SystemVideoPlayerSingleton.this);
            }
        }
    }

    class ErrorListener implements MediaPlayer.OnErrorListener {

        /**
         * 出错回调
         */
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Logger.debug(TAG, "onError: " + framework_err + "," + impl_err);

            // The -1/0 pair is absorbed: true is returned without touching state or the listener.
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

            // If the outer listener handles the error, MediaPlayer is told so and skips
            // onCompletion. Otherwise hasError is set and onCompletion follows.
            if (listener != null && listener.onError(SystemVideoPlayerSingleton.this, framework_err, impl_err)) {
                Logger.debug(TAG, "onError 2, return true");
                return true;
            }

            Logger.debug(TAG, "onError 3, return false, will cause oncompletion");

            hasError = true;

            return false;
        }
    }

    class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            int duration = getDuration();
            Logger.debug(TAG, "onCompletion, 收到播放完毕的通知, curpos:" + getCurrentPosition() + ",duration:" + duration);
            // MEDIA_ERROR_CODE acts here as a 10000 ms margin. Duration 100000 and position 80000
            // leave 20000, so the listener gets an IO error (1 and -1004 are MEDIA_ERROR_UNKNOWN
            // and MEDIA_ERROR_IO) and state stays as is; position 95000 leaves 5000, so the video
            // completes. After an error, getDuration returns -1 and position 0, so the check never
            // fires then.
            if (getDuration() - getCurrentPosition() > MEDIA_ERROR_CODE && !hasError) {
                Logger.debug(TAG, "onCompletion, 收到播放完毕的通知,但是没到真正的尾部，当做IO错误处理, 以便可以继续缓冲在线资源");

                if (listener != null) {
                    listener.onError(SystemVideoPlayerSingleton.this, 1, -1004);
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
                listener.onStopped(SystemVideoPlayerSingleton.this);
            }
        }
    }

    /***********************************************************************************************
     *公开方法区
     **********************************************************************************************/
    public MediaPlayer getMediaPlayer(){
        // Exposes the live player, or null after release. Calls made on it directly bypass
        // currentState and targetState.
        return mediaPlayer;
    }


    public int getTargetState(){
        return targetState;
    }
    /**
     * 设置视频 uri
     *
     * @param uri
     */
    public void setVideoUri(Uri uri){

        // A call while the player is actually playing is ignored, leaving the current video
        // running. setDataSource gets past this by releasing first.
        if (isPlaying()) {
            return;
        }

        this.uri = uri;
        pendingSeekPosition = 0;

        // 打开一个新视频
        openVideo();
    }


    /**
     * Applies only to the current player. The values are not stored, so a player created later is
     * not given them.
     */
    public void setVolume(float leftVolume, float rightVolume){
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume,rightVolume);
        }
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
        // A positive cached length is reused; otherwise the player is asked. Outside a playback
        // state the cache resets and -1 is returned, for example right after setVideoUri while
        // PREPARING.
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
        // start3 releases any player, which resets hasError, so the isPlaying guard in setVideoUri
        // passes. setVideoUri then starts async preparation, and start, finding no prepared player
        // yet, just sets targetState to PLAYING. Always returns true.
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
        // Releases the player and clears targetState; nothing is prepared here.
        releasePlayer(true);
    }

    @Override
    public void start3(){
        release();
        this.setAutoPlay(true);
    }

    @Override
    public void stop() {
        this.start();
    }

    /**
     * With a surface and a live player, the surface is swapped in place with no reopen. A null
     * surface, or no player yet, falls through to resume().
     */
    @Override
    public void setSurface(Surface surface){
        this.surface = surface;
        if(this.surface != null && mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
            return;
        }
        this.resume();
    }

    @Override
    public void pause() {
        // Touches the player only when it is playing; targetState becomes PAUSED either way.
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
        // Seeks at once in a playback state; otherwise msec is kept for start. For example,
        // seekTo(45000) during PREPARING is replayed by the first start after preparation, while a
        // stored 0 is never replayed.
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
        // Any pending seek is applied first. An exception from the player is printed and
        // currentState still becomes PLAYING. Before preparation only targetState changes.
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
}
