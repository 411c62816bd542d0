/*
 * Keeps a static connection state for a service the app starts and binds to itself. connect()
 * starts and binds it; the connection callback builds the audio and video playback wrappers and
 * notifies app observers. disconnect() releases the players, unbinds, stops the service and exits
 * the app. While it is alive, the service instance publishes itself through mIns and holds a wake
 * lock. It reacts to phone calls, audio focus changes, headset plugging and screen events by
 * pausing, ducking or resuming playback. Focus events arrive only after requestAudioFocus has been
 * called, and onDestroy gives the focus back.
 */
package com.melnodex.oldboy.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.callback.MainViewCallback;
import com.melnodex.oldboy.download.DownloadAgentImpl;
import com.melnodex.oldboy.download.downso.FfmpegUtils;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.media.SystemVideoPlayerSingleton;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.media.player.VideoPlayerImpl;
import com.melnodex.oldboy.media.playback.AudioPlaybackController;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.receiver.MediaBtnReceiver;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.utils.AppExiter;
import com.melnodex.oldboy.video.player.VideoHost;

/**
 * 后台服务：管理播放器的连接、音频焦点、来电和耳机插拔事件。
 */
public class DuoService extends Service {
    private static final String TAG = DuoService.class.getSimpleName();
    /**
     * Both players stay null until the first onServiceConnected that runs in the BINDING state.
     */
    private static AudioPlaybackController audioPlayer;
    private static PlaylistManager videoPlayer;
    /**
     * Moves NO_CONNECT to BINDING to CONNECTED; disconnect or a lost service gives DISCONNECTED,
     * and a later connect goes through REBINDING to CONNECTED.
     */
    private static ConnectStatus connectStatus = ConnectStatus.NO_CONNECT;
    private static KwServiceConnection connection = new KwServiceConnection();
    //保存Service引用
    public static DuoService mIns = null;

    /**
     * Set after every focus request and cleared on loss or duck; the AUDIOFOCUS_GAIN branch acts
     * only while it is false.
     */
    private boolean hasAudioFocus = false;
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;

    private class PhoneCallListener extends PhoneStateListener {
        /**
         * True only when a call began while audio was playing, so the idle state acts only after
         * such a call.
         */
        private boolean inator = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AppLog.d(TAG, "onCallStateChanged: " + state);
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // The flag is reset here, so a single call leads to at most one resume.
                    if (inator && audioPlayer != null) {
                        audioPlayer.resume();
                        inator = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        inator = true;
                        audioPlayer.resume();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static class KwServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Players are built only on the first bind; after a rebind the earlier instances are
            // kept.
            if (connectStatus == ConnectStatus.BINDING) {
                AppLog.d("hah", "serviceConnected");
                audioPlayer = new AudioPlaybackController(AudioPlayerImpl.getInstance());
                videoPlayer = new PlaylistManager(VideoPlayerImpl.getInstance());
            }

            // Observers are told on every connection, the first one and each rebind.
            MessageManager.getInstance().notifyObservers(MessageID.OBSERVER_APP, new MessageManager.Caller<MainViewCallback>() {
                @Override
                public void call() {
                    ob.onFinish();
                }
            });
            connectStatus = ConnectStatus.CONNECTED;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Lets connect() bind again, since it acts only in NO_CONNECT or DISCONNECTED.
            connectStatus = ConnectStatus.DISCONNECTED;
        }
    }

    public static void connect() {
        // A call made while BINDING, REBINDING or CONNECTED does nothing, so repeated calls do not
        // bind twice.
        if (connectStatus == ConnectStatus.NO_CONNECT || connectStatus == ConnectStatus.DISCONNECTED) {
            Context context = App.getContext().getApplicationContext();
            Intent service = new Intent(context, DuoService.class);

            try {
                // Starting as well as binding keeps the service running after an unbind, until
                // stopService is called.
                context.startService(service);
                // The status moves only when the bind is accepted; a false return or an exception
                // leaves it, so a later connect tries again.
                if (context.bindService(service, connection, Service.BIND_AUTO_CREATE)) {
                    if (connectStatus == ConnectStatus.NO_CONNECT) {
                        connectStatus = ConnectStatus.BINDING;
                    } else {
                        connectStatus = ConnectStatus.REBINDING;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void disconnect() {
        if (connectStatus != ConnectStatus.CONNECTED) {
            return;
        }

        // Set before releasing, so a second call returns at the check above.
        connectStatus = ConnectStatus.DISCONNECTED;
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
        }
        if (audioPlayer != null) {
            audioPlayer.releasePlayer();
        }

        Context context = App.getContext().getApplicationContext();
        App.getContext().getApplicationContext().unbindService(connection);
        Intent intent = new Intent(context, DuoService.class);
        App.getContext().getApplicationContext().stopService(intent);
        AppExiter.getInstance(App.getContext().getApplicationContext()).exitApp();
    }

    public static AudioPlaybackController getAudioPlayer() {
        return audioPlayer;
    }

    /**
     * 返回当前的视频播放界面（竖屏或横屏）
     */
    private VideoHost getVideoHost() {
        // Picks which activity's static Instance to use; either may be null when that screen is
        // not open, which the caller checks.
        if (AdManager.getInstance().usePortraitPlayer()) {
            return PortraitVideoPlayActivity.Instance;
        } else {
            return VideoPlayActivity.Instance;
        }
    }

    public static PlaylistManager getVideoPlayer() {
        return videoPlayer;
    }

    public static boolean isConnected() {
        return connectStatus == ConnectStatus.CONNECTED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder carries no methods; callers reach the players through the static getters.
        return new Binder();
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Transient and permanent loss are handled the same way.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:// 音频focus的丢失
                    Logger.debug(TAG, "AUDIOFOCUS_LOSS");
                    AnalyticsManager.Ins_Analytics.sendEvent("audio_focus_state", "loss");
                    Activity activity = App.getContext().getCurrentActivity();
                    // The controller pauses: a host's resume() plays only a paused video, and its
                    // pause() leaves the player screen.
                    if (PlayerManager.getVideoController().isPlaying()) {
                        PlayerManager.getVideoController().pause();
                    }
                    // 通知界面更新
                    if (activity instanceof AudienceActivity){
                        ((AudienceActivity) activity).pauseCurrentFragment();
                    }
                    // Cleared so that the next AUDIOFOCUS_GAIN is not skipped.
                    hasAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    // 暂时失去焦点，可以降低音量继续播放
                    System.out.println("-------------AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK---------------");
                    AnalyticsManager.Ins_Analytics.sendEvent("audio_focus_state", "small_voice");
                    // 正在播放时降低音量
                    if (PlayerManager.getVideoController().isPlaying()) {
                        MediaPlayer mp = PlayerManager.getVideoController().getMediaPlayer();
                        if (mp != null) {
                            // Drops both channels to a tenth of full volume.
                            mp.setVolume(0.1f, 0.1f);
                        }
                    }
                    // Cleared so that the next AUDIOFOCUS_GAIN restores the volume.
                    hasAudioFocus = false;
                    break;
                }
                case AudioManager.AUDIOFOCUS_GAIN:// 重新获得焦点,且为全称获得焦点，完全回复播放
                {
                    // This include getting focus after an access request or getting focus after a temporary loss.
                    if (!hasAudioFocus) {
                        AnalyticsManager.Ins_Analytics.sendEvent("audio_focus_state", "gain");
                        // 根据状态恢复播放
                        SystemVideoPlayerSingleton systemPlayer = SystemVideoPlayerSingleton.getInstance();
                        // Resumes only when the system player exists and the controller's
                        // isSendPlayLog is true. The visible host is preferred, and the controller
                        // is used when no host is open. The volume goes back to 1.0 even when the
                        // player was not paused, which undoes a duck.
                        if (systemPlayer != null && PlayerManager.getVideoController().isSendPlayLog()){
                            if (systemPlayer.isPaused()) {
                                VideoHost host1 = getVideoHost();
                                if (host1 != null) {
                                    host1.resume();
                                } else {
                                    PlayerManager.getVideoController().resume();
                                }
                            }
                            // 恢复为原来的音量
                            systemPlayer.setVolume(1.0f, 1.0f);
                        }
                    }
                    break;
                }
            }
        }
    };

    private BroadcastReceiver headsetReceiver = new HeadsetReceiver();// 广播接收器接耳机插拔广播

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果关闭了开关则返回
            if (!PrefUtils.getBoolean("sp_headphone_pause", true)) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // With the default of 4, an intent without the extra matches neither branch and is
                // ignored.
                int state = intent.getIntExtra("state", 4);
                if (state == 0) {
                    // 耳机拔出时暂停视频
                    VideoPlayerImpl.getInstance().pause();
                } else if (state == 1) {
                    // Plugging in a headset registers the media button receiver again.
                    AppLog.d("MediaButtonReceiver", "耳机插入");
                    registerMediaButton();
                }
            }
        }
    }

    private void registerMediaButton() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // The highest priority lets this receiver handle media button broadcasts before
        // lower-priority ones.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(MainActivity.mediaBtnReceiver, filter);
        MediaBtnReceiver.setMediaButtonReceiver(App.getContext(), true);
    }

    @Override
    public final void onCreate() {
        // Listeners and receivers are set up first, then mIns and the wake lock, then media
        // buttons, the native library download and the screen listener.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));   // 注册广播接收器接耳机插拔广播

        mIns = this;
        App.getContext().acquireWakeLock();

        registerMediaButton();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The download is tried only on API 21 and above.
            FfmpegUtils.Ins.tryDownloadSo();
        }
        initScreenListener();
    }

    @Override
    public final void onDestroy() {
        AppLog.d(TAG, "Service onDestroy()");
        // Uses mIns, which onCreate set to this instance, before it is cleared below.
        mIns.abandonAudioFocus();
        if (mIns.screenListener != null) {
            mIns.screenListener.unregisterListener();
        }
        mIns = null;

        AudioPlayerImpl.getInstance().onDestroy();
        DownloadAgentImpl.getInstance().onDestroy();
        // Removes the foreground notification, then releases the wake lock taken in onCreate
        // before exiting the app.
        stopForeground(true);
        App.getContext().releaseWakeLock();
        AppExiter.getInstance(App.getContext().getApplicationContext()).exitApp();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 放弃音频焦点
     */
    public void abandonAudioFocus() {
        AppLog.d(TAG,"Abandon audio focus");
        // Both fields are nulled after abandoning, so a second call does nothing.
        if (audioManager != null && focusListener != null) {
            // 26 is Android O; this matches the request-object path that requestAudioFocus uses
            // from O on.
            if (Build.VERSION.SDK_INT >= 26) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
            focusListener = null;
            audioManager = null;
        }
    }

    private com.melnodex.oldboy.ui.listeners.ScreenListener screenListener;
    /**
     * 初始化屏幕进入监听
     */
    public void initScreenListener(){
        screenListener = new com.melnodex.oldboy.ui.listeners.ScreenListener(DuoService.this);
        screenListener.startListen(new com.melnodex.oldboy.ui.listeners.ScreenListener.ScreenStateListener(){

            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                //添加判断，如果正在播放，就显示在前台
                if (PlayerManager.getVideoController().isSendPlayLog()) {
                    return;
                }
                // Reached only when isSendPlayLog is false: the service leaves the foreground and
                // its notification is removed.
                stopForeground(true);
                NotificationUtils.getInstance().cancelNotification();
            }

            @Override
            public void onUserPresent() {
                //屏幕解锁时更新通知栏
                NotificationUtils.getInstance().updateNotification(false);
            }
        });

    }

    /**
     * 焦点请求
     */
    public void requestAudioFocus() {
        // 在播放的时候再来焦点请求
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // 请求获取音频播放焦点，监听音频获取焦点的回调
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //适配android8焦点需求
            if (focusRequest == null){
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA) //使用多媒体流
                        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)//播放类型为视频
                        .build();
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(attributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            // 请求获取音频播放焦点，监听音频获取焦点的回调
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        // The result is only logged; playback goes on either way.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.info(TAG, "请求焦点失败. " + result);
        } else {
            Logger.info(TAG, "请求焦点结果. " + result);
        }
        // Set whatever the result, so the GAIN branch runs only after a loss or duck has cleared
        // it.
        hasAudioFocus = true;
    }

    /**
    * 显示前台通知
    * */
    public void startForegroundNotification(){
        // Makes the service a foreground service with the shared notification;
        // stopForeground(true) in onScreenOff and onDestroy removes it.
        startForeground(67329, NotificationUtils.getInstance().getNotification());
    }

    private enum ConnectStatus {
        NO_CONNECT,
        BINDING,
        CONNECTED,
        DISCONNECTED,
        /**
         * Set when connect() runs after DISCONNECTED; onServiceConnected then keeps the existing
         * players.
         */
        REBINDING
    }

}
