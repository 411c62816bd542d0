/*
 * Builds the post-detail video overlay from view_post_data_videoplayer and drives it from player
 * callbacks. onPlayStateChanged sets the spinner, bottom bar, start button and retry layout for
 * each PlayState, and records load, completion and error in PlayVideoLog. onPlayPositionUpdate
 * pushes progress to SeekBarController, treats a repeated position as a stall, and measures
 * buffering time after a seek. hideHandler hides the bottom bar 3000 ms after resetHideTimer. In
 * test mode it also shows net-speed readings from NetSpeedTimer. While the vertical ad view is
 * visible, playing states pause the video.
 */
package com.melnodex.oldboy.video.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.view.VerticalVideoAdView;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.OpenEvent;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.ui.view.community.PostDataDetailActivity;
import com.melnodex.oldboy.utils.netspeed.NetSpeedHelper;
import com.melnodex.oldboy.utils.netspeed.NetSpeedTimer;
import com.melnodex.oldboy.video.player.VideoControllerPlugin;
import com.melnodex.oldboy.video.player.VideoPlayer;
import com.melnodex.ui.utils.ViewHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostVideoController implements VideoControllerPlugin,
        View.OnClickListener, SeekBarController.SeekListener {

    private static final String TAG = PostVideoController.class.getSimpleName();
    /**
     * The what code hideHandler treats as "hide the bottom bar".
     */
    private static final int MSG_HIDE = 0;
    private VideoPlayer videoPlayer;
    private ImageView thumbView;
    private LinearLayout bottomLayout;
    private Activity activity;
    private RelativeLayout rootView;
    private FrameLayout surfaceContainer;
    private SeekBarController seekController;
    private ImageView loadingView;
    private PlayState playState;
    private ImageView startButton;               // 播放按钮
    private LinearLayout retryLayout;

    private VerticalVideoAdView adView;
    /**
     * Set on the first PLAYING state. onMessageEvent clears it after dismissing the ad for an
     * OpenEvent.
     */
    public boolean playStarted = false;

    // 播放进度更新相关

    private int lastPosition = -1;
    private long lastUpdateTime = -1;
    private boolean adPending = false;

    private TextView netSpeedView;
    private TextView cacheView;
    private TextView playPercentView;
    private NetSpeedTimer netSpeedTimer;          //网速测量timer
    /**
     * Stored as a float so the played-percentage division is not integer division.
     */
    private float duration;

    private int getBufferProgress() {
        return seekController.getBufferProgress();
    }

    /**
     * Views are built only when both the activity and the player are given.
     */
    public PostVideoController(Activity activity, VideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
        if (activity == null || videoPlayer == null)
            return;
        initViews();
    }

    private void initViews() {

        // Inflated without a parent; getPlugin hands this root to the caller to attach.
        rootView = (RelativeLayout) activity.getLayoutInflater().inflate(
                R.layout.view_post_data_videoplayer, null);
        ViewHolder viewHolder = new ViewHolder(rootView);

        surfaceContainer = (FrameLayout) viewHolder
                .getView(R.id.surface_container);
        surfaceContainer.setOnClickListener(this);
        thumbView = (ImageView) viewHolder.getView(R.id.thumb);
        bottomLayout = (LinearLayout) viewHolder.getView(R.id.layout_bottom);
        // SeekBarController binds the time labels and seek bar from the same holder. It reports
        // onSeekStart and seekTo back to this class.
        seekController = new SeekBarController(activity, viewHolder);
        seekController.setListener(this);

        loadingView = (ImageView) viewHolder.getView(R.id.loading_iv);
        // The loading animation starts only when the drawable is an AnimationDrawable.
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        viewHolder.getView(R.id.rl_start).setOnClickListener(this);
        viewHolder.getView(R.id.iv_switch_full).setOnClickListener(this);
        startButton = (ImageView) viewHolder.getView(R.id.start);
        retryLayout = (LinearLayout) viewHolder.getView(R.id.retry_layout);
        adView = (VerticalVideoAdView) viewHolder.getView(R.id.vid_ad_view);
        retryLayout.setOnClickListener(this);
        viewHolder.getView(R.id.retry_btn).setOnClickListener(this);
        // Registration lets onMessageEvent receive OpenEvent on the main thread.
        EventBus.registerIfNeeded(this);
        //网速和播放进度显示控件
        if (DataManager.isOpenTest()) {
            // The speed, cache and percentage labels exist only in test mode; elsewhere they stay
            // null, and every use null-checks them.
            netSpeedView = (TextView) viewHolder.getView(R.id.tv_net_speed);
            cacheView = (TextView) viewHolder.getView(R.id.tv_cache_pecent);
            playPercentView = (TextView) viewHolder.getView(R.id.tv_play_percent);
            netSpeedView.setVisibility(View.VISIBLE);
            cacheView.setVisibility(View.VISIBLE);
            playPercentView.setVisibility(View.VISIBLE);
            // The timer reports readings to hideHandler as MSG_NET_SPEED, configured with a 1000
            // ms delay and a 2000 ms period.
            netSpeedTimer = new NetSpeedTimer(activity, new NetSpeedHelper(), hideHandler).setDelay(1000L).setPeriod(2000L);
            netSpeedTimer.start();
        }
    }

    private boolean isAdVisible() {
        return adView.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing the bar hides the detail activity's plugin; hideControls and MSG_HIDE show the
     * plugin again.
     */
    public void showControls() {
        bottomLayout.setVisibility(View.VISIBLE);
        if (activity instanceof PostDataDetailActivity) {
            ((PostDataDetailActivity) activity).setPluginVisible(false);
        }
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
    }

    @Override
    public int getProgress() {
        return seekController.getProgress();
    }

    /**
     * The duration in ms becomes the seek bar's max, so bar progress and seekTo values are in ms.
     */
    @Override
    public void setDuration(int duration) {
        if (seekController != null){
            seekController.setDuration(duration);
        }
        this.duration = duration;
    }

    @Override
    public void onPlayStateChanged(PlayState playState) {
        // Baseline: the spinner shows only for BUFFERING, and the cases below may override it.
        loadingView.setVisibility(playState == PlayState.BUFFERING ? View.VISIBLE : View.GONE);
        switch (playState) {
            // Preparing hides every control and the retry layout and keeps only the spinner.
            case PREPAREING: {
                loadingView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);

            }
            break;
            case PREPARED:
            case PLAYING:
            case BUFFERING: {
                // While an ad is visible, the controls are not re-shown and the hide timer is not
                // reset. The bottom bar is still set visible just below.
                if (!isAdVisible()) {
                    showControls();
                    resetHideTimer();
                }
                bottomLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                // PREPARED logs state 1 and the load time, then returns before the state is
                // stored, so playState keeps its previous value.
                if (playState == PlayState.PREPARED) {
                    PlayVideoLog.getInstance().setPlayState(1);
                    PlayVideoLog.getInstance().markLoadTime();
                    resetHideTimer();
                    return;
                } else if (playState == PlayState.PLAYING) {
                    // The thumbnail is hidden 200 ms later on the main handler rather than at
                    // once.
                    playStarted = true;
                    App.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            thumbView.setVisibility(View.GONE);
                        }
                    }, 200);

                    // 广告已结束时关闭广告
                    if (isAdVisible() && adView.isFinished()) {
                        // A finished ad is dismissed, and the method returns without storing the
                        // PLAYING state.
                        adView.dismiss();
                        return;
                    }
                }
                // 广告显示时暂停视频
                if (isAdVisible()) {
                    // The ad is still running, so playback is held paused under it.
                    VideoPlayer player = getVideoPlayer();
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                }
            }
            break;
            case COMPLETED: {
                loadingView.setVisibility(View.GONE);
                // Completion logs state 2 and calls start on the player again.
                PlayVideoLog.getInstance().setPlayState(2);
                videoPlayer.start();
            }
            break;
            case PAUSED:
                // PAUSED only reveals the start button; the other views keep their state.
                startButton.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                // An error logs state 0, shows the retry layout and hides the bar and start
                // button.
                PlayVideoLog.getInstance().setPlayState(0);
                retryLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Read later by onPlayPositionUpdate and the rl_start click.
        this.playState = playState;
    }


    @Override
    public void onPlayPositionUpdate(int position) {
        // While a seek is buffering, each update moves seekStartTime to now and skips the progress
        // push. Measurement therefore starts from the last such update.
        if (seeking && playState == PlayState.BUFFERING) {
            seekStartTime = System.currentTimeMillis();
            return;
        }
        Logger.debug("SystemVideoPlayer", "onPlayPositionUpdate--" + position);
        // Pushes progress only when the position moved more than 900 ms since the last push. With
        // the last push at 5000, 5800 is skipped and 6000 is pushed.
        if (seekController != null && Math.abs(position - lastSeekPosition) > 900) {
            seekController.setProgress(position);
            lastSeekPosition = position;
            PlayVideoLog.getInstance().setEndPlayTime(position);
            if (playPercentView != null) {
                // Example: position 30000 of duration 120000 gives 0.25 * 100, shown as 25%.
                playPercentView.setText("已经播放了：" + (int) (position / duration * 100) + "%");
            }
        }
        if (lastPosition != position) {
            // A moving position ends a local BUFFERING without hiding the spinner; the next
            // changed position hides it.
            if (playState == PlayState.BUFFERING) {
                playState = PlayState.PLAYING;
            } else {
                // The buffering time since the seek is added once, then the marker goes back to
                // -1.
                if (seekStartTime != -1) {
                    Logger.debug("loadingTime", "loadingTime----" + (System.currentTimeMillis() - seekStartTime));
                    PlayVideoLog.getInstance().addBufferingTime(System.currentTimeMillis() - seekStartTime);
                    seekStartTime = -1;
                }
                loadingView.setVisibility(View.GONE);
            }
        } else {
            // The same position twice, with the spinner hidden and the buffer not at 0 or 100
            // percent, counts as a stall. The spinner then shows and the state becomes BUFFERING.
            if (loadingView.getVisibility() == View.GONE
                    && !seekController.isBufferComplete()) {
                loadingView.setVisibility(View.VISIBLE);
                playState = PlayState.BUFFERING;
            }
        }
        // The next call compares against this value to tell movement from a stall.
        lastPosition = position;
    }

    /**
     * Starts at -1, so the first pushed position has to differ from -1 by more than 900.
     */
    private int lastSeekPosition = -1;

    @Override
    public void onSeekEnd() {
        seeking = false;
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public View getPlugin() {
        return rootView;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showAd() {
        // Controls are hidden while the ad shows. Its close listener shows them again.
        if (adView != null) {
            hideControls();
            adView.show(new VerticalVideoAdView.CloseListener() {
                @Override
                public void onClose() {
                    VideoPlayer player = getVideoPlayer();
                    if (player != null && !player.isPlaying()) {
                        player.pause();
                    }
                    showControls();
                }
            });
        }
    }

    /**
     * Set by SeekBarController's onSeekStart and cleared by onSeekEnd or onDestroy.
     */
    private boolean seeking = false;
    /**
     * A value of -1 means no post-seek buffering measurement is running.
     */
    private long seekStartTime = -1;

    @Override
    public void onSeekStart() {
        seeking = true;
    }

    @Override
    public void setVideoPlayer(VideoPlayer player) {
        this.videoPlayer = player;
    }

    @Override
    public void onBufferingUpdate(int position) {
        if (cacheView != null){
            cacheView.setText("缓存进度：" + position);
        }
        if (seekController != null) {
            seekController.setBufferProgress(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_full:
                // 全屏切换
                int orientation = activity.getResources().getConfiguration().orientation;
                // Switches portrait to landscape; any other orientation goes back to portrait.
                if (orientation ==  Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.surface_container:
                // A tap on the video toggles the bar. Showing it also restarts the 3000 ms hide
                // timer.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                    resetHideTimer();
                }
                break;
            case R.id.rl_start:
                // The start button is shown only if the player was playing at the click. If this
                // player was idle while PlayerManager's controller was playing, that one is paused
                // first. This player is paused in every case, and the spinner follows the
                // resulting state.
                showControls();
                resetHideTimer();
                startButton.setVisibility(videoPlayer.isPlaying() ? View.VISIBLE : View.GONE);
                if (!videoPlayer.isPlaying() && PlayerManager.getVideoController().isPlaying()) {
                    PlayerManager.getVideoController().pause();
                }
                videoPlayer.pause();
                if (videoPlayer.isPlaying()) {
                    if (playState == PlayState.BUFFERING) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (startButton.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.retry_btn:
                if (videoPlayer != null) {
                    // After the reload, the current log is reported and reset, so the retry gets a
                    // fresh record.
                    videoPlayer.reload();
                    PlayVideoLog.getInstance().report();
                    PlayVideoLog.getInstance().reset();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        seeking = false;
        EventBus.cancelEventDelivery(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // An OpenEvent after playback began dismisses the ad once. Later events do nothing until
        // PLAYING sets playStarted again.
        if (event instanceof OpenEvent && playStarted) {
            if (adView != null) {
                adView.dismiss();
                playStarted = false;
            }
        }
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public FrameLayout getSurfaceContainer() {
        return surfaceContainer;
    }

    /**
     * Called by SeekBarController when a drag ends; the progress is already in ms because the
     * bar's max is the duration.
     */
    @Override
    public void seekTo(int msec) {
        if (videoPlayer != null) {
            videoPlayer.seekTo(msec);
        }
    }

    public void resetHideTimer() {
        // The null token removes every pending message, including queued net-speed readings,
        // before scheduling the hide in 3000 ms.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.sendEmptyMessageDelayed(MSG_HIDE, 3000);
    }

    public void hideControls() {
        // Cancels any pending hide so a queued MSG_HIDE can't act later.
        hideHandler.removeCallbacksAndMessages(null);
        bottomLayout.setVisibility(View.GONE);
        if (activity instanceof PostDataDetailActivity) {
            ((PostDataDetailActivity) activity).setPluginVisible(true);
        }
    }

    public void pauseAd() {
        // The countdown is paused only while the ad is on screen.
        if (adView != null && isAdVisible()) {
            adView.pauseCountdown();
        }
    }

    public void resumeAd() {
        if (adView != null && isAdVisible()) {
            adView.resumeCountdown();
        }
    }

    public void setStartVisible(boolean startVisible) {
        startButton.setVisibility(startVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Handler() binds to the Looper of the constructing thread, so this controller has to be built
     * on a thread with a Looper.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    bottomLayout.setVisibility(View.GONE);
                    if (activity instanceof PostDataDetailActivity) {
                        ((PostDataDetailActivity) activity).setPluginVisible(true);
                    }
                    break;
                case NetSpeedTimer.MSG_NET_SPEED: {
                    // NetSpeedTimer readings arrive here with the speed text in msg.obj, cast to
                    // String.
                    String speed = (String) msg.obj;
                    if (netSpeedView != null){
                        netSpeedView.setText("当前网速：" + speed);
                    }
                    Logger.info(TAG, "current net speed  = " + speed);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void setVisible(boolean visible) {

    }
}
