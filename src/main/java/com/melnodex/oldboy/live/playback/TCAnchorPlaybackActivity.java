/*
 * Plays an on-demand video on the anchor side and mirrors playback to the live room through custom
 * room messages. initViews builds the views and player, starts playback and arms progressHandler,
 * which then posts the seek bar position every 15 seconds. Seeks, pause and resume send the
 * position immediately. Player progress events drive the seek bar and time labels, while isSeeking
 * and lastSeekTime keep them from fighting a user drag. The lifecycle callbacks pause, resume and
 * finally tear down the player, the room and pending messages.
 */
package com.melnodex.oldboy.live.playback;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.anchor.TCBaseAnchorActivity;
import com.melnodex.oldboy.live.roomutil.IMLVBLiveRoomListener;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 主播端点播视频播放，并将播放进度同步到直播间。
 */
public class TCAnchorPlaybackActivity extends TCBaseAnchorActivity implements
        ITXVodPlayListener, View.OnClickListener {
    private static final String TAG = TCAnchorPlaybackActivity.class.getSimpleName();

    private TXCloudVideoView videoView;

    private ImageView playButton;
    private boolean logVisible;

    /**
     * Set only after startPlay succeeds and cleared by stopPlay. While it is false, the play
     * button restarts playback instead of toggling pause.
     */
    private boolean isStarted;
    /**
     * Tracks the user's own pause state so onResume does not restart a video the user paused. It
     * is reset when playback ends.
     */
    private boolean isPaused;

    private TXVodPlayer player;
    private TXVodPlayConfig playConfig = new TXVodPlayConfig();

    private SeekBar progressBar;
    private TextView progressTime;
    private TextView durationView;

    private long lastTime;

    /**
     * True while the user drags the seek bar, so that player progress events do not overwrite the
     * drag position.
     */
    private boolean isSeeking;
    /**
     * Time in milliseconds of the last seek or of the last accepted progress event. onPlayEvent
     * drops progress events that arrive within 500 ms of it.
     */
    private long lastSeekTime;

    private CreateRoomInfo roomInfo2;

    private String videoUrl = "http://video.example/v/211224/f20180f256fe89b132c655f0c314bff2.mp4";
    private String backupUrl = "https://m.ykimg.com/054104085573FD136A0A4D04C73C7CA7";

    // 定时向直播间同步当前播放进度
    public Handler progressHandler = new Handler() {
        // Sends the seek bar position as update_progress and then re-posts itself after 15000 ms,
        // so one initial message keeps the loop running until onDestroy removes it. For example,
        // the first tick comes 1 s after initViews, then at 16 s, 31 s and so on.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            liveRoom.sendRoomCustomMsg("update_progress", progressBar.getProgress() + "", null);
            progressHandler.sendEmptyMessageDelayed(0, 15000);
        }
    };

    /**
     * Mutes the player while a call rings or is off-hook and unmutes it when the line goes idle.
     * Because the player is held only weakly, every case does nothing once the player has been
     * collected.
     */
    private static class CallStateListener extends PhoneStateListener {
        WeakReference<TXVodPlayer> playerRef;

        public CallStateListener(TXVodPlayer player) {
            playerRef = new WeakReference<TXVodPlayer>(player);
        }

        @Override
        public void onCallStateChanged(int state, String ignored) {
            super.onCallStateChanged(state, ignored);
            TXVodPlayer player = playerRef.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (null != player) {
                        player.setMute(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (null != player) {
                        player.setMute(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (null != player) {
                        player.setMute(true);
                    }
                    break;
            }
        }
    }

    private PhoneStateListener phoneStateListener = null;

    private void registerPhoneListener() {
        // Captures the player that exists at this moment, so this must run after initViews creates
        // it.
        phoneStateListener = new CallStateListener(player);
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
                .getSystemService(Service.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Clears the field in every case, so a second call does nothing.
     */
    private void unregisterPhoneListener() {
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
                    .getSystemService(Service.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = null;
    }

    private void toggleLog() {
        logVisible = !logVisible;
        if (null != videoView) {
            videoView.showLog(logVisible);
        }
        ImageView btnLog = (ImageView) findViewById(R.id.btn_log);

        if (logVisible) {
            if (null != btnLog) {
                btnLog.setBackgroundResource(R.drawable.icon_log_on);
            }
        } else {
            if (null != btnLog) {
                btnLog.setBackgroundResource(R.drawable.icon_log_off);
            }
        }
    }

    private void startPlay() {

        // Caches video under the app's external files directory when that directory is available.
        // Otherwise no cache folder is set here.
        File sdcardDir = getExternalFilesDir(null);
        if (sdcardDir != null) {
            String sdcardPath = sdcardDir.getAbsolutePath();
            playConfig.setCacheFolderPath(sdcardPath + "/videolivecache");
        }
        playConfig.setMaxCacheItems(100000);

        player.setPlayerView(videoView);
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        player.setVodListener(this);
        player.setConfig(playConfig);
        player.setAutoPlay(true);
        int result = player.startPlay(videoUrl);
        // A nonzero result stops playback, returns result code 100 with an activity_result extra
        // to the caller and finishes the activity. A result of -1 gets its own log line.
        if (result != 0) {
            Intent intent = new Intent();
            if (-1 == result) {
                Log.d(TAG, "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
                intent.putExtra("activity_result", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
            } else {
                Log.d(TAG, "视频流播放失败，Error:");
                intent.putExtra("activity_result", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
            }
            stopPlay(true);
            setResult(100, intent);
            finish();
            return;
        }
        isStarted = true;
    }

    /**
     * Detaches the listener before stopping, so no further play events reach this activity.
     * Nothing happens once player is null, as after onDestroy.
     */
    private void stopPlay(boolean clearLastState) {
        if (null != player) {
            player.setVodListener(null);
            player.stopPlay(clearLastState);
            isStarted = false;
        }
    }

    @Override
    protected void initViews() {
        // The content view is set first so that the findViewById calls below can find this
        // layout's views.
        setContentView(R.layout.activity_vod_play);
        super.initViews();
        videoView = (TXCloudVideoView) findViewById(R.id.anchor_video_view);
        findViewById(R.id.btn_close).setOnClickListener(this);
        videoView.setLogMargin(10, 10, 45, 55);
        player = new TXVodPlayer(this);
        progressTime = (TextView) findViewById(R.id.progress_time);
        durationView = (TextView) findViewById(R.id.progress_duration);
        playButton = (ImageView) findViewById(R.id.play_btn);
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressTime != null) {
                    // Progress is scaled by 1000 before formatting. For example, progress 75
                    // passes 75000 to formatClock.
                    progressTime.setText(DurationFormatter.formatClock(progress * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the new position to the room at once rather than waiting for the next
                // 15-second tick. Setting lastSeekTime starts a 500 ms window in which progress
                // events are ignored, so the bar does not jump back.
                player.seek(seekBar.getProgress());
                liveRoom.sendRoomCustomMsg("update_progress", seekBar.getProgress() + "", null);
                lastSeekTime = System.currentTimeMillis();
                isSeeking = false;
            }
        });
        startPlay();
        // Starts the sync loop with its first tick after 1 s. handleMessage keeps it going.
        progressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void createRoom() {
        // Creates a room of type playvideo with roomInfo2. On failure it shows an exit dialog with
        // the error text, and on success it adds the official notice as a system message.
        liveRoom.setListener(this);
        liveRoom.createRoom("playvideo", roomInfo2, new IMLVBLiveRoomListener.CreateRoomCallback() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                Log.w(TAG, String.format("创建群聊错误, code=%s,error=%s", errorCode, errorInfo));
                showExitDialog(errorInfo, true);
            }

            @Override
            public void onSuccess(String info) {
                Log.w(TAG, String.format("创建群聊%s成功", info));
                addSystemMsg("官方通知：" + getResources().getString(R.string.offical_tips));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                showExitDialog("当前正在直播中，是否结束直播？", false);
                break;
            // While playing, this toggles pause and broadcasts play_pause or play_resume with the
            // current position. Once stopped, for example after the video has ended, it restarts
            // through startPlay.
            case R.id.play_btn:
                if (isStarted) {
                    if (isPaused) {
                        player.resume();
                        if (null != playButton) {
                            playButton.setBackgroundResource(R.drawable.play_pause);
                        }
                        liveRoom.sendRoomCustomMsg("play_resume", progressBar.getProgress() + "", null);
                    } else {
                        player.pause();
                        if (null != playButton) {
                            playButton.setBackgroundResource(R.drawable.play_start);
                        }
                        liveRoom.sendRoomCustomMsg("play_pause", progressBar.getProgress() + "", null);
                    }
                    // Flipped after both branches so that the flag matches the player's new state.
                    isPaused = !isPaused;
                } else {
                    if (null != playButton) {
                        playButton.setBackgroundResource(R.drawable.play_pause);
                    }
                    startPlay();
                }
                break;
            case R.id.btn_vod_log:
                toggleLog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate, because requestWindowFeature must come before
        // setContentView.
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(R.style.BeautyTheme);
        ScreenUtils.setupWindow(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops and drops the player, removes the call listener, leaves the room, and then removes
        // every pending progressHandler message so the 15-second loop cannot fire afterwards.
        super.onDestroy();
        stopPlay(true);
        player = null;

        unregisterPhoneListener();
        exitRoom();
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player whenever the activity leaves the foreground, whatever isPaused says.
        player.pause();
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {

    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // 如果是拖动中，则忽略底层传出的时间信息
            if (isSeeking)
                return;
            int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
            int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
            long curTime = System.currentTimeMillis();
            //防抖
            if (Math.abs(curTime - lastSeekTime) < 500) {
                return;
            }

            lastSeekTime = curTime;

            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (durationView != null) {
                // Duration uses the same ×1000 scaling as the seek bar label and also becomes the
                // bar's maximum.
                durationView.setText(DurationFormatter.formatClock(duration * 1000));
            }
            if (progressBar != null) {
                progressBar.setMax(duration);
            }
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            // A network disconnect during playback shows an error dialog with code -1.
            showErrorDialog(-1, "网络异常，请检查网络");
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            // Stops without clearing the last state. stopPlay also clears isStarted, so the next
            // tap on the play button restarts from the beginning. The labels, bar and button are
            // then reset.
            stopPlay(false);
            isPaused = false;
            if (progressTime != null) {
                progressTime.setText(String.format(Locale.CHINA, "%s", "00:00"));
                durationView.setText(String.format(Locale.CHINA, "%s", "00:00"));
            }
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            if (playButton != null) {
                playButton.setBackgroundResource(R.drawable.play_start);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the user had not paused, so a manual pause survives the activity going
        // to the background.
        if (!isPaused) {
            player.resume();
        }
    }
}
