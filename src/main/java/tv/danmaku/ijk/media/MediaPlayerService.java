/*
 * Bound service holding one IMediaPlayer passed in through setMediaPlayer. It puts its own
 * listeners on that player, and each forwards events to whatever client listener was set through
 * the matching setter. On create it registers a receiver for pause and play broadcasts, requests
 * music audio focus and watches the call state two ways: a PhoneStateListener and a phone-state
 * broadcast receiver. Ringing, and off-hook through the listener, pause playback. Pausing and
 * resuming also notify an optional PlaybackControl, and onDestroy releases the player and undoes
 * every registration.
 */
package tv.danmaku.ijk.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.oldboy.log.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class MediaPlayerService extends Service {
    /**
     * The one player the service owns. setMediaPlayer replaces it, and releasePlayer stops,
     * releases and clears it.
     */
    private IMediaPlayer mediaPlayer;
    private String tag = MediaPlayerService.class.getSimpleName();
    /**
     * Client listeners, each called by its internal counterpart below when non-null.
     */
    IMediaPlayer.OnCompletionListener completionListener;

    IMediaPlayer.OnPreparedListener preparedListener;

    IMediaPlayer.OnErrorListener errorListener;

    IMediaPlayer.OnInfoListener infoListener;

    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    IMediaPlayer.OnBufferingUpdateListener bufferingListener;

    IMediaPlayer.OnSeekCompleteListener seekCompleteListener;

    IMediaPlayer.OnTimedTextListener timedTextListener;

    /**
     * The internal listeners are installed on the player in setMediaPlayer. Each forwards to its
     * client listener if one is set, passing mediaPlayer rather than the callback's own argument.
     */
    IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
        }
    };
    IMediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(mediaPlayer, width, height, sarNum, sarDen);
            }
        }
    };
    /**
     * Completion goes to both the regular and the external listener, in that order.
     */
    private IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
            if (externalCompletionListener != null) {
                externalCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };
    /**
     * Both info listeners are called, but their results are ignored and false is always returned
     * to the player.
     */
    private IMediaPlayer.OnInfoListener internalInfoListener = new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mediaPlayer, what, extra);
            }
            if (externalInfoListener != null) {
                externalInfoListener.onInfo(mediaPlayer, what, extra);
            }
            return false;
        }
    };
    /**
     * Unlike info, the result here comes from the client listener; with none set, false reports
     * the error as unhandled.
     */
    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            return errorListener != null && errorListener.onError(mediaPlayer, what, extra);
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener internalBufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(mediaPlayer, percent);
            }
        }
    };
    private IMediaPlayer.OnSeekCompleteListener internalSeekListener = new IMediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(IMediaPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mediaPlayer);
            }
        }
    };
    private IMediaPlayer.OnTimedTextListener internalTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
            if (timedTextListener != null) {
                timedTextListener.onTimedText(mediaPlayer, text);
            }
        }
    };
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    private BroadcastReceiver receiver;
    /**
     * Read by the pause broadcast handler; releasePlayer resets it to false.
     */
    Boolean userPaused = false;
    private PlaybackControl playControl;
    private PhoneStateListener phoneStateListener;

    /**
     * Each bind returns a new LocalBinder that hands back this service instance.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Registers the receiver for the two actions, requests audio focus, then adds both phone-state
     * hooks; onDestroy undoes each of these.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ijk_videoview_pause");
        intentFilter.addAction("ijk_videoview_play");
        registerReceiver(receiver, intentFilter);

        requestAudioFocus();

        registerPhoneListener();
        registerPhoneReceiver();
    }

    /**
     * After super.onDestroy, the player is released and all client listeners are dropped. The
     * receivers and call-state listener are then unregistered, and audio focus is abandoned.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Any player still set is released here, so its native resources do not outlive the
        // service.
        releasePlayer();

        completionListener = null;
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        videoSizeListener = null;
        bufferingListener = null;
        seekCompleteListener = null;
        timedTextListener = null;

        externalCompletionListener = null;
        externalInfoListener = null;

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // LISTEN_NONE stops the call-state callbacks added in registerPhoneListener.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;

        unregisterPhoneReceiver();
        audioManager.abandonAudioFocus(audioFocusListener);
        Logger.log(tag, "onDestroy");

    }

    /**
     * Asks for lasting focus on the music stream. The result is only logged and the service
     * carries on either way, while AudioFocusListener handles later changes.
     */
    private void requestAudioFocus() {
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.log(tag, "requestAudioFocus successfully.");
        } else {
            Logger.log(tag, "requestAudioFocus failed.");
        }
    }

    IMediaPlayer.OnCompletionListener externalCompletionListener;

    public void setExternalCompletionListener(IMediaPlayer.OnCompletionListener completionListener) {
        externalCompletionListener = completionListener;
    }

    public boolean isPlaying() {

        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Stops the player before releasing it only if it is playing, then clears the reference and
     * userPaused. With no player it does nothing.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            userPaused = false;
        }
    }

    /**
     * Pauses only a player that is playing, and tells the PlaybackControl so a client's controls
     * match.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (playControl != null) {
                playControl.pause();
            }
        }
    }

    /**
     * Set when a transient focus loss pauses playback, so the next focus gain resumes it; pauses
     * for any other reason leave it false.
     */
    private boolean resumeAfterFocusLoss = false;

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss pauses and marks playback for resuming. A gain resumes only if that
            // mark is set, then clears it. A lasting loss is only logged.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Logger.log(tag, "暂时失去AudioFocus，可以很快再次获取AudioFocus，");
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    resumeAfterFocusLoss = true;
                    mediaPlayer.pause();
                    if (playControl != null) {
                        playControl.pause();
                    }
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Logger.log(tag, "获取了AudioFocus");
                if (resumeAfterFocusLoss) {
                    resumePlayback();
                    resumeAfterFocusLoss = false;
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Logger.log(tag, "会长时间的失去AudioFoucs");
            }
        }
    }

    /**
     * Listens for the phone-state broadcast at the highest priority; its receiver pauses only when
     * the call state is ringing.
     */
    public void registerPhoneReceiver() {
        phoneStatReceiver = new PhoneStatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneStatReceiver, intentFilter);
    }

    /**
     * Starts only a player that exists and is not playing, and tells the PlaybackControl.
     */
    public void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (playControl != null) {
                playControl.start();
            }
        }
    }

    public PhoneStatReceiver phoneStatReceiver;

    public class PhoneStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
            Logger.log(tag, "tm.getCallState() = " + tm.getCallState());
            if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                pausePlayback();
            }
        }

    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void unregisterPhoneReceiver() {
        if (phoneStatReceiver != null) {
            unregisterReceiver(phoneStatReceiver);
            phoneStatReceiver = null;
        }
    }

    /**
     * Returned from onBind, so clients in the same process call the service directly.
     */
    class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Handles the two actions registered in onCreate. For pause, when userPaused is false and a
     * player exists, the player is paused directly without checking isPlaying; otherwise
     * pausePlayback pauses only a playing player. Play calls resumePlayback.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ijk_videoview_pause".equals(intent.getAction())) {
                if (!userPaused && mediaPlayer != null) {
                    mediaPlayer.pause();
                    if (playControl != null) {
                        playControl.pause();
                    }
                } else {
                    pausePlayback();
                }
            }
            if ("ijk_videoview_play".equals(intent.getAction())) {
                resumePlayback();
            }
        }
    }

    /**
     * Lets a client keep its controls in step when the service itself pauses or resumes the
     * player.
     */
    public interface PlaybackControl {
        void start();

        void pause();
    }

    IMediaPlayer.OnInfoListener externalInfoListener;

    public void setExternalInfoListener(IMediaPlayer.OnInfoListener infoListener) {
        externalInfoListener = infoListener;
    }

    public void setPlayControl(PlaybackControl playControl) {
        this.playControl = playControl;
    }

    /**
     * Ringing and off-hook both pause playback, but returning to idle does not resume it.
     */
    protected void registerPhoneListener() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        pausePlayback();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        pausePlayback();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 挂断
                        break;
                }
            }
        };
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    public void setCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setErrorListener(IMediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    public void setInfoListener(IMediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setVideoSizeListener(IMediaPlayer.OnVideoSizeChangedListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    public void setBufferingListener(IMediaPlayer.OnBufferingUpdateListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    public void setSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    public void setTimedTextListener(IMediaPlayer.OnTimedTextListener timedTextListener) {
        this.timedTextListener = timedTextListener;
    }

    /**
     * A different player causes the old one to be released first, and passing null releases the
     * current one and leaves none. Passing the same player again only reinstalls the internal
     * listeners. All eight internal listeners go on any non-null player.
     */
    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        if (this.mediaPlayer != null && this.mediaPlayer != mediaPlayer) {
            releasePlayer();
        }

        this.mediaPlayer = mediaPlayer;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setOnPreparedListener(internalPreparedListener);
            this.mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
            this.mediaPlayer.setOnCompletionListener(internalCompletionListener);
            this.mediaPlayer.setOnErrorListener(internalErrorListener);
            this.mediaPlayer.setOnInfoListener(internalInfoListener);
            this.mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            this.mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
            this.mediaPlayer.setOnTimedTextListener(internalTimedTextListener);
        }
    }

    public IMediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }
}
