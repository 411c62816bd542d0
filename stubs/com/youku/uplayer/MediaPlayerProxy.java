/*
 * Wraps one android.media.MediaPlayer, forwarding playback calls and turning its info and
 * completion events into the uplayer listener callbacks.
 */
package com.youku.uplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the Youku uplayer kernel proxy. There is no uplayer kernel here: it plays through
 * android.media.MediaPlayer. Kernel-only settings (ads, subtitles, DRM, CDN, cut modes, timeouts)
 * are kept and have no effect; the listeners only the kernel raises are kept and never called.
 */
public class MediaPlayerProxy {
    private final MediaPlayer player = new MediaPlayer();
    private final boolean usePlayerProxy;
    private boolean released;
    private boolean hardwareDecode;
    private Map<Integer, String> propertyMap;
    private OnLoadingStatusListener loadingStatusListener;
    private OnLoadingStatusListenerNoTrack loadingStatusListenerNoTrack;
    private OnRealVideoStartListener realVideoStartListener;
    private OnInfoListener infoListener;
    private OnRealVideoCompletionListener realVideoCompletionListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public MediaPlayerProxy(boolean usePlayerProxy) {
        this.usePlayerProxy = usePlayerProxy;
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (loadingStatusListener != null) loadingStatusListener.onStartLoading();
                    if (loadingStatusListenerNoTrack != null) loadingStatusListenerNoTrack.onStartLoading();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (loadingStatusListener != null) loadingStatusListener.onEndLoading();
                    if (loadingStatusListenerNoTrack != null) loadingStatusListenerNoTrack.onEndLoading();
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (realVideoStartListener != null) realVideoStartListener.onRealVideoStart();
                }
                // Every info event reaches the info listener, with 0 and null as the last two
                // arguments.
                if (infoListener != null) infoListener.onInfo(what, extra, 0, null);
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The real-video completion listener fires before the plain completion listener.
                if (realVideoCompletionListener != null) realVideoCompletionListener.onRealVideoCompletion();
                if (completionListener != null) completionListener.onCompletion(mp);
            }
        });
    }

    /** The uplayer kernel is not in this build. */
    public static boolean isUplayerSupported() {
        return false;
    }

    public boolean isUsingUMediaplayer() {
        return false;
    }

    public boolean isReleased() {
        return released;
    }

    public void setDataSource(String source) throws IOException {
        player.setDataSource(source);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        released = true;
        player.release();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setTextureViewSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setIsLoopPlay(boolean loop) {
        player.setLooping(loop);
    }

    /** Voice mode 0 mutes, any other mode plays the sound. */
    public void enableVoice(int mode) {
        float volume = mode == 0 ? 0f : 1f;
        player.setVolume(volume, volume);
    }

    public void setPlaybackSpeed(double rate) {
        // Below API 23 the speed change is dropped without error, because PlaybackParams needs API
        // 23.
        if (Build.VERSION.SDK_INT >= 23) {
            PlaybackParams params = player.getPlaybackParams();
            player.setPlaybackParams(params.setSpeed((float) rate));
        }
    }

    /** Switches to another address: the player is reset and prepares the new one. */
    public void switchDataSource(String url, String backupUrl) throws IOException {
        // backupUrl is ignored; reset returns the player to its idle state so setDataSource is
        // allowed after an earlier prepare.
        player.reset();
        player.setDataSource(url);
        player.prepareAsync();
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        // Only stored; nothing in this stub reads it.
        this.hardwareDecode = hardwareDecode;
    }

    public void setPropertyMap(Map<Integer, String> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public void setProperty(int key, String value) {
        // Without an earlier setPropertyMap the value is dropped; otherwise it goes straight into
        // the map the caller passed in.
        if (propertyMap != null) {
            propertyMap.put(key, value);
        }
    }

    public double getVideoFrameRate() {
        // Fixed at 0 here, as is the average bitrate below.
        return 0;
    }

    public double getAvgVideoBitrate() {
        return 0;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The listener gets this proxy, not the wrapped MediaPlayer.
                listener.onPrepared(MediaPlayerProxy.this);
            }
        });
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnRealVideoCompletionListener(OnRealVideoCompletionListener listener) {
        realVideoCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener);
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    public void setOnRealVideoStartListener(OnRealVideoStartListener listener) {
        realVideoStartListener = listener;
    }

    public void setOnLodingStatusListener(OnLoadingStatusListener listener) {
        loadingStatusListener = listener;
    }

    public void setmOnLodingStatusListenerNoTrack(OnLoadingStatusListenerNoTrack listener) {
        loadingStatusListenerNoTrack = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    // Raised only by the uplayer kernel: kept for the caller, never called here.
    public void setOnScreenShotFinishListener(OnScreenShotFinishListener l) { }
    public void setOnCombineVideoListener(OnCombineVideoListener l) { }
    public void setOnADPlayListener(OnADPlayListener l) { }
    public void setOnPostADPlayListener(OnPostADPlayListener l) { }
    public void setOnMidADPlayListener(OnMidADPlayListener l) { }
    public void setOnNetworkErrorListener(OnNetworkErrorListener l) { }
    public void setOnADCountListener(OnADCountListener l) { }
    public void setOnNetworkSpeedListener(OnNetworkSpeedListener l) { }
    public void setOnNetworkSpeedPerMinute(OnNetworkSpeedPerMinute l) { }
    public void setOnBufferPercentUpdateListener(OnBufferPercentUpdateListener l) { }
    public void setOnIsInitialListener(OnIsInitialListener l) { }
    public void setOnCurrentPositionUpdateListener(OnCurrentPositionUpdateListener l) { }
    public void setOnVideoIndexUpdateListener(OnVideoIndexUpdateListener l) { }
    public void setOnVideoCurrentIndexUpdateListener(OnVideoCurrentIndexUpdateListener l) { }
    public void setOnCdnSwitchListener(OnCdnSwitchListener l) { }
    public void setOnVideoRealIpUpdateListener(OnVideoRealIpUpdateListener l) { }
    public void setOnTimeoutListener(OnTimeoutListener l) { }
    public void setOnPreLoadPlayListener(OnPreLoadPlayListener l) { }
    public void setOnHwDecodeErrorListener(OnHwDecodeErrorListener l) { }
    public void setOnConnectDelayListener(OnConnectDelayListener l) { }
    public void setOnHttp302DelayListener(OnHttp302DelayListener l) { }
    public void setOnQualityChangeListener(OnQualityChangeListener l) { }
    public void setOnDropVideoFramesListener(OnDropVideoFramesListener l) { }
    public void setmOnNativeShotDownListener(OnNativeShotDownListener l) { }
    public void setOnCpuUsageListener(OnCpuUsageListener l) { }
    public void setOnSliceUpdateListener(OnSliceUpdateListener l) { }
    public void setOnSubtitleListener(OnSubtitleListener l) { }

    // Kernel-only settings: no effect with android.media.MediaPlayer.
    public void addPostADUrl(String url, double time, int index) { }
    public void playPostAD() { }
    public void prepareMidAD() { }
    public void setMidADDataSource(String dataSource) { }
    public void closePreloadDataSource(int id) { }
    public void changeVideoSize(int width, int height) { }
    public void setPositionFrequency(String frequency) { }
    public void setPlayerTimeoutProperty(Map<Integer, String> properties) { }
    public void setUseAliPlayer(boolean use) { }
    public void setPursueVideoFrameType(int type) { }
    public void setLiveBufferProperty(String beforePlay, String playing) { }
    public void setStremType(int streamType) { }
    public void setSubtitleNativeRender(boolean nativeRender) { }
    public void setFirstSubtitleUrl(String url) { }
    public void setSecondSubtitleUrl(String url) { }
    public void setCopyright_key_client(String key) { }
    public void setHLS(boolean hls) { }
    public void setDRM(boolean drm) { }
    public void setVideoRendCutMode(int cutMode, float cutX, float cutY) { }
    public void setLaifengTSMode(boolean tsMode) { }
}
