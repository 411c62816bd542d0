/*
 * Drives the on-screen video player overlay: it inflates one view tree, receives playback
 * callbacks through VideoPlayerView (state changes, position ticks, buffering percent) and mirrors
 * them into the seek bar, clock labels and the loading, buffering and end pages. Touches on the
 * main layout become horizontal seeks or vertical volume changes. Taps switch between fullscreen
 * and a small-window layout, which is built by interpolating margins on the player's video view.
 * The casting flag is set by setAdVisible and cleared by setFullScreen; while it is set, position,
 * duration and seek calls go to CastScreenController instead of the VideoCacheCallback player. One
 * Handler and two CountDownTimer2 instances pace the ad countdown, lock-icon hiding, auto
 * play-next and the small-window return, and onDestroy stops them. Views exist only when the
 * constructor got a non-null Activity and VideoHost, and most methods dereference them without
 * checks.
 */
package com.melnodex.oldboy.video.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.image.ImageLoader2;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.advert.InsertAdScheduler;
import com.melnodex.oldboy.ad.view.BannerAdViewV2;
import com.melnodex.oldboy.ad.view.VideoAdView;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.device.dlna.DLNAManager;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.RangeEvent;
import com.melnodex.oldboy.event.model.TextEvent;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.MediaManager;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.adapter.VideoPlaylistAdapter;
import com.melnodex.oldboy.ui.controller.CastScreenController;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.controller.SleepTimer;
import com.melnodex.oldboy.ui.popup.TimerPopup;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.ui.widget.VoiceWaveView;
import com.melnodex.oldboy.ui.widget.jumpingbeans.JumpingBeans;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.notch.NotchUtils;
import com.melnodex.oldboy.utils.notch.model.NotchListener;
import com.melnodex.oldboy.utils.notch.model.NotchResult;
import com.melnodex.oldboy.video.PlayRecordUtils;
import com.melnodex.oldboy.video.player.VideoPlayerView;
import com.melnodex.oldboy.video.player.VideoCacheCallback;
import com.melnodex.oldboy.video.player.VideoHost;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.melnodex.common.util.Callback;
import com.melnodex.common.util.CountDownTimer2;
import com.melnodex.common.util.StringUtils;

public class DuoVideoController implements VideoPlayerView, View.OnClickListener, View.OnTouchListener, DLNAManager.DlnaListener {

    private static final String TAG = DuoVideoController.class.getSimpleName();

    /**
     * What codes for handler. MSG_AD_COUNT_DOWN posts itself again once a second while adCountDown
     * is positive. MSG_HIDE_LOCK_ICON hides lockIcon three seconds after a lock change or a tap.
     */
    private static final int MSG_AD_COUNT_DOWN = 100001;
    private static final int MSG_HIDE_LOCK_ICON = 100002;

    /**
     * 窗口模式
     */
    private static final int MODE_FULLSCREEN = 0;
    /**
     * Values of mode. MODE_ANIMATING is set while a small-window animation runs; toggleSmallWindow
     * returns at once in that mode, and the animator's end listener writes the final mode.
     */
    private static final int MODE_SMALL_WINDOW = 1;
    private static final int MODE_ANIMATING = 2;

    /**
     * 播放器状态
     */
    private static final int STATE_IDLE = 0;
    /**
     * Values of playState, written by setPlayState and, for buffering, directly by
     * onPlayPositionUpdate. Gestures in onTouch act only while playState is STATE_PLAYING or
     * STATE_BUFFERING.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_ERROR = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_BUFFERING = 6;
    private static final int STATE_TAKE_OFF = 8;

    /**
     * Pixel distance a finger must travel along one axis, while staying under it on the other,
     * before onTouch commits to a seek or a volume gesture; a diagonal move past 80 px on both
     * axes starts neither.
     */
    private static final int SWIPE_THRESHOLD_PX = 80;

    /**
     * Durations at or above this many milliseconds get a fixed 2400000 ms swipe step in
     * computeSeekStep.
     */
    private static final long LONG_VIDEO_MS = 9600000L;
    /**
     * Static, so every controller whose initViews runs adds its entries to this same list, which
     * randomShareText picks from.
     */
    private static List<String> shareTexts = new ArrayList<>();

    private View backVideoBtn;
    private ImageView backPlayBtn;
    private ImageView lockIcon; // 锁屏按钮
    private TextView timerBtn;

    private RelativeLayout infoLayout;
    private TextView volumeText;
    private ProgressBar volumeBar;
    private ImageView volumeIcon;
    private View volumeLayout;

    private TextView smallAdCountDown;
    private TextView fullAdCountDown;
    private Activity activity;

    private RelativeLayout rootView = null;// 播放控制器视图

    private RelativeLayout mainLayout;
    private RelativeLayout titleLayout; // 主播放界面顶部title
    private RelativeLayout controlLayout; // 主播放界面底部底板
    private View loadingLayout = null; // 加载界面底板
    private View endPage = null; // 结束展示页
    private View sharesLayout = null; // 分享菜单
    private View endPageContainer = null;
    private TextView bufferingTip = null; // 缓冲提示
    private TextView progressTip = null; // 滑动时的进度提示
    private TextView titleText = null; // 主播放界面title显示
    private DuoImageView playPauseBtn = null;
    private SeekBar progressBar = null; // 主播放界面进度条
    private TextView durationText = null; // 主播放界面，播放总时长显示
    private TextView timeText = null; // 主播放界面，当前播放时长显示
    private SeekBar loadingBar = null; // 加载界面进度条
    private TextView loadingTitle = null; // 加载界面提示文字
    private TextView downloadBtn = null; // 下载按钮

    private Button retryBtn = null; // 结束界面重试按钮
    private Button playNextBtn = null; // 结束界面下一首按钮
    private View endCompleteLayout = null; // 结束界面说明
    private TextView endTip;

    private ImageView praiseIcon;

    /**
     * 播放器回调
     */
    private VideoHost playerCallback;
    private VideoCacheCallback player;

    /**
     * Holds one of the STATE_ constants.
     */
    private int playState = 0;
    /**
     * Cached total length in milliseconds. 0 means not known yet, so getDuration fetches it
     * lazily, and refreshCurrentBean resets it for each new item.
     */
    private int duration = 0;
    private int currentRid = 0;

    private boolean prepared = false;
    private boolean screenLocked;

    /**
     * Holds one of the MODE_ constants and starts at MODE_FULLSCREEN.
     */
    private int mode = 0;

    /**
     * Wall-clock start of a stall in milliseconds, or -1 when none is being timed.
     * onPlayPositionUpdate adds the elapsed time to PlayVideoLog and then resets it.
     */
    private long loadStartTime = -1L;
    /**
     * Last position pushed to the UI and saved; position ticks within 900 ms of it are not
     * reported again.
     */
    private int lastReportTime = -1;
    /**
     * Position seen on the previous tick; the same value on the next tick is treated as a stall.
     */
    private int lastPosition = -1;

    private int layoutWidth;
    private int layoutHeight;

    private int maxVolume;// 手机最大音量
    /**
     * Seconds left on the ad countdown label. 10 is the idle value the handler restores when the
     * count reaches 0, so any value other than 10 and 0 means a countdown is on screen.
     */
    private int adCountDown = 10;

    private boolean horizontalSeek = false;// 是否正在滑动改变进度
    private float touchStartX;
    private float touchStartY;
    /**
     * Playback position captured on ACTION_DOWN; horizontal seeks are computed relative to it.
     */
    private long progressAtTouch;
    /**
     * Target in milliseconds that is previewed during a horizontal swipe and applied to the player
     * on ACTION_UP.
     */
    private long seekTarget;
    /**
     * Milliseconds that one full-width swipe moves. computeSeekStep caches it and
     * refreshCurrentBean clears it.
     */
    private long seekDuration;

    private PullAndLoadListView playlistView;
    /**
     * Seconds shown on the play-next label; the timer counts it down to 0.
     */
    private int playNextCountDown = 0;
    private CountDownTimer2 playNextTimer = null;
    private VideoPlaylistAdapter playlistAdapter;

    private TextView castScreenButton;
    private TextView playNextTip;
    private JumpingBeans jumpingBeans;
    private View audioPlayView;
    private CommonBean currentBean;
    private VoiceWaveView voiceWave;
    private ImageView bgImage;

    /**
     * 投屏相关
     */
    private boolean casting;
    /**
     * Inflated at most once, on the first setAdVisible call, because castController stays non-null
     * after that.
     */
    private ViewStub castControllerStub;
    private Callback<Object> adCallback;
    private CastScreenController castController;
    private TimerPopup timerPopup;
    /**
     * Set while the ad countdown label is up, and cleared when the ad view starts or is released;
     * it is one of the inputs to isAdVisible.
     */
    private boolean adShowing = false;
    private VideoAdView videoAdView;
    private BannerAdViewV2 bannerAdView;

    /**
     * Height in pixels of the first notch rectangle, or 0 when no notch was reported.
     * computeLayoutOffsets replaces any non-zero value with 10 dp.
     */
    private int notchHeight = 0;
    private boolean landscape = false;
    /**
     * Counts the 300 ms retries toggleSmallWindow has made while the measured layout was still
     * taller than wide.
     */
    private int retryCount = 0;
    /**
     * Ratio between the small-window video size and the full screen. setLoading writes it and
     * computeLayoutOffsets overwrites it.
     */
    private double scale = 1.0;
    /**
     * Small-window offsets from computeLayoutOffsets. While offsetX is still 0, toggleSmallWindow
     * and refreshVideoLayout treat the offsets as not measured yet.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetBottom = 0;
    private int offsetWidth = 0;
    private int horizontalPadding = 0;
    private int loadingIndex = 0;
    /**
     * True when opening the share menu called resume() on a playing host, so that closing the menu
     * calls resume() again.
     */
    private boolean resumeAfterShare;
    /**
     * True from ACTION_DOWN to ACTION_UP on the main layout; position ticks leave the seek bar
     * alone during that time.
     */
    private boolean userSeeking = false;

    /**
     * Builds the view tree only when both arguments are non-null. With either one null, rootView
     * and every view field stay null.
     */
    public DuoVideoController(Activity activity, VideoHost videoHost) {
        this.activity = activity;
        this.playerCallback = videoHost;
        if (activity != null && videoHost != null) {
            initViews();
        }
    }

    /**
     * Flips the lock. Locking leaves the small window, shows the locked icon and queues
     * MSG_HIDE_LOCK_ICON for 3 s; unlocking hides the icon at once. Any pending hide is removed
     * first, so an earlier timer cannot hide the icon too soon.
     */
    private void toggleScreenLock() {
        screenLocked = !screenLocked;
        handler.removeMessages(MSG_HIDE_LOCK_ICON);
        if (screenLocked) {
            lockIcon.setBackgroundResource(R.drawable.video_lock);
            exitSmallWindowIfShown();
            CustomToast.showToast("屏幕已锁定");
            handler.sendEmptyMessageDelayed(MSG_HIDE_LOCK_ICON, 3000);
        } else {
            lockIcon.setBackgroundResource(R.drawable.video_unlock);
            hideView(lockIcon);
            CustomToast.showToast("屏幕已解锁");
        }
    }

    /**
     * Without a network the label only gets a warning text and no timer starts, so the end page
     * waits for a manual choice.
     */
    private void startPlayNextCountDown() {
        if (!NetworkUtils.isNetworkAvailable()) {
            playNextTip.setText("网络不可用，请检查网络状态");
            return;
        }
        // A restart resets the count to 10, even if a countdown was already running.
        playNextCountDown = 10;
        playNextTip.setVisibility(View.VISIBLE);
        playNextTip.setText(playNextCountDown + "秒后自动播放下一首");
        // The timer is built once and reused; onDestroy stops it and sets it to null.
        if (playNextTimer == null) {
            playNextTimer = new CountDownTimer2(new CountDownTimer2.TimerCallback() {
                @Override
                public void onTick(CountDownTimer2 timer) {
                    // The label counts from 10 down to 0. The tick after 0 stops the timer and
                    // calls stopAndPlayNext() on the host.
                    if (playNextCountDown <= 0) {
                        playNextTimer.stop();
                        if (playerCallback != null) {
                            playerCallback.stopAndPlayNext();
                        }
                    } else {
                        playNextCountDown--;
                        playNextTip.setText(playNextCountDown + "秒后自动播放下一首");
                    }
                }
            });
        }
        playNextTimer.start(1000);
    }

    /**
     * Reads the loading bar's secondary progress, which onPlayPositionUpdate compares with
     * getBufferProgress.
     */
    private int getSecondaryProgress() {
        return loadingBar.getSecondaryProgress();
    }


    /**
     * Fills duration lazily: while casting it comes from currentBean.mDuration, otherwise from the
     * player, and the total-time label is refreshed on each fetch. It returns 0 when neither
     * source is available, and the callers that divide by it check for duration > 0 first.
     */
    private int getDuration() {
        if (duration <= 0) {
            if (isAdShowing()) {
                if (currentBean != null) {
                    duration = currentBean.mDuration;
                }
            } else {
                if (player != null) {
                    duration = player.getDuration();
                }
            }
            durationText.setText(DurationFormatter.formatClock(duration));
        }
        return duration;
    }

    /**
     * 当前播放进度
     */
    private int getCurrentPosition() {
        // While casting the position comes from castController, otherwise from the player; the
        // result is 0 when the relevant source is null.
        if (isAdShowing()) {
            if (castController != null) {
                return castController.getProgress();
            }
        } else {
            if (player != null) {
                return player.getPlayProgress();
            }
        }

        return 0;
    }

    /**
     * Builds the analytics label QQ, WX or CIRCLE, with _END added for end-page buttons; WEIXIN
     * with playEnd gives WX_END. Any other medium yields an empty string.
     */
    private String getShareEventName(SHARE_MEDIA media, boolean playEnd) {
        String eventName = "";
        switch (media) {
            case QQ:
                eventName += "QQ";
                if (playEnd) {
                    eventName += "_END";
                }
                break;
            case WEIXIN:
                eventName += "WX";
                if (playEnd) {
                    eventName += "_END";
                }
                break;
            case WEIXIN_CIRCLE:
                eventName += "CIRCLE";
                if (playEnd) {
                    eventName += "_END";
                }
                break;
        }

        return eventName;
    }

    /**
     * Picks a random entry from shareTexts, seeding a new Random with the current time on each
     * call. The list must not be empty, because nextInt(0) throws IllegalArgumentException;
     * initViews fills it through loadShareTexts.
     */
    private String randomShareText() {
        int count = shareTexts.size();
        Random r = new Random(System.currentTimeMillis());
        int i = r.nextInt(count);
        if (i >= 0 && i < count) {
            return shareTexts.get(i);
        }

        return shareTexts.get(0);
    }

    /**
     * 滑动快进快退的时长
     */
    private long computeSeekStep(long duration) {
        // A cached step is reused for the rest of the item. A zero result is not cached, so a
        // swipe made before the duration is known computes the step again on the next move.
        if (seekDuration > 0) {
            return seekDuration;
        }
        // Examples: 600000 ms gives a 150000 ms step, 200000 ms gives 200000 ms, and 60000 ms
        // gives 180000 ms. So a full-width swipe on a short clip spans three times its length, and
        // onTouch then clamps the target.
        if (duration >= LONG_VIDEO_MS) {
            seekDuration = 2400000;
        } else if (duration >= 240000 && duration < LONG_VIDEO_MS) {
            seekDuration = duration / 4;
        } else if (duration >= 180000 && duration < 240000) {
            seekDuration = duration;
        } else {
            seekDuration = duration * 3;
        }

        return seekDuration;
    }

    /**
     * 切换到视频模式
     */
    private void showVideoMode() {
        // Reverses switchToAudioMode. It restores the cast button look, shows the lock icon, hides
        // the audio panel, stops the wave and deselects backPlayBtn, which isControlsShowing
        // reads. Here the RangeEvent carries the rid as its first argument; in audio mode it
        // carries it as the second.
        castScreenButton.setBackgroundResource(R.drawable.btn_video_top_selector_v2);
        castScreenButton.setTextColor(0xffffffff);
        lockIcon.setVisibility(View.VISIBLE);
        audioPlayView.setVisibility(View.GONE);
        backPlayBtn.setSelected(false);
        voiceWave.stop();
        PlayVideoLog.getInstance().setPlayMode("video");
        AnalyticsManager.Ins_Analytics.sendEvent("event_audio_or_video", "video");
        if (currentBean != null) {
            EventBus.post(new RangeEvent(currentBean.mRid, 0));
        }
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    private void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Skips any id the holder cannot find, so a layout without one of the share buttons is
     * tolerated.
     */
    private void bindClick(ViewHolder holder, int id) {
        View view = holder.getView(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 初始化视频列表
     */
    private void initPlaylist(ViewHolder holder) {
        // The list cannot be pulled to refresh. Load-more is enabled only if
        // AppState.isVideoPlayLoad is set at this moment.
        playlistView = (PullAndLoadListView) holder.getView(R.id.mv_playlist);
        playlistView.setRefreshable(false);
        if (AppState.isVideoPlayLoad) {
            playlistView.setHasMore(true);
        }
        // Load-more turns itself off before posting the request, so the list does not fire again;
        // setPlaylist turns it back on from the returned list's HasMore. It reads currentBean
        // without a null check.
        playlistView.setOnLoadMoreListener(() -> {
            playlistView.setHasMore(false);
            EventBus.post(new TextEvent(currentBean.mListUniqueCode));
        });
        playlistView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps on the already selected item are ignored. Otherwise the next-item countdown is
            // cancelled and the position saved before the host jumps. The list's pull header
            // comes before the playlist's rows.
            position -= playlistView.getHeaderViewsCount();
            if (!playlistAdapter.isPositionSelected(position)) {
                view.setSelected(true);
                if (playNextTimer != null && playNextTimer.isRunning()) {
                    playNextTimer.stop();
                }
                if (playerCallback != null) {
                    pauseAd();
                    PlayerManager.getVideoController().stop();
                    playerCallback.seekToPosition(position);
                }
            }
        });
        // Any scroll motion stops the small-window return timer, so the list stays up while the
        // user browses it.
        playlistView.setOnExtScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    cancelControlsHideTimer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Handler() binds to the looper of the thread that builds the controller, so construction must
     * happen on a thread with a looper, normally the main thread. onDestroy removes all its
     * messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AD_COUNT_DOWN:
                    // Each message takes one second off. showAdCountDown posts the first message
                    // with the label already at 10, so the label reads 9 after one second and 0
                    // after ten.
                    adCountDown--;
                    Spanned spanned = Html.fromHtml(activity.getResources().getString(R.string.ad_count_down, "" + adCountDown));
                    fullAdCountDown.setText(spanned);
                    smallAdCountDown.setText(spanned);
                    if (adCountDown > 0) {
                        handler.sendEmptyMessageDelayed(MSG_AD_COUNT_DOWN, 1000);
                    } else {
                        // Restores the idle value 10, which toggleSmallWindow checks to know that
                        // no countdown is showing.
                        adCountDown = 10;
                        fullAdCountDown.setVisibility(View.GONE);
                        smallAdCountDown.setVisibility(View.GONE);
                        if (playerCallback != null && playerCallback.isPlaying()) {
                            playerCallback.resume();
                        }
                        InsertAdScheduler.getInstance().onVideoPlayed(DuoVideoController.this);
                    }

                    break;
                // Hides the icon only if it is still visible, so an icon that a tap already hid is
                // left alone.
                case MSG_HIDE_LOCK_ICON:
                    if (lockIcon != null && lockIcon.getVisibility() == View.VISIBLE) {
                        lockIcon.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Returns the small window to fullscreen after its tick budget, or stops early; see
     * startControlsHideTimer.
     */
    private CountDownTimer2 controlsHideTimer = null;
    /**
     * Position in milliseconds shown in timeText while the user drags the seek bar.
     */
    private int seekBase = 0;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; position ticks skip the UI during
     * that time.
     */
    private boolean seekingBar = false;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress maps linearly onto duration: with max 1000, progress 250 and duration
            // 200000 ms, the label shows 50000 ms. Only user changes are handled, so progress set
            // by seekTo does not loop back into this listener.
            float duration = getDuration();

            if (duration > 0 && fromUser) {
                if (seekingBar) {
                    seekBase = (int) (progress * duration / seekBar.getMax());
                } else {
                    if (seekBase > 0) {
                        seekBase = progress;
                    }
                }
                timeText.setText(DurationFormatter.formatClock(seekBase));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekingBar = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A release less than 500 ms after the previous one under this key is dropped, but
            // seekingBar is still cleared below.
            if (ClickThrottle.isAllowedWithin("MainPlayUIController-onStopTrackingTouch", 500)) {
                float duration = getDuration();
                // Same mapping as onProgressChanged; if duration is still 0, the target becomes 0.
                int currentMillis = (int) (seekBar.getProgress() * duration / seekBar.getMax());
                if (casting) {
                    // seekPending stops position ticks from moving the bar back. It is cleared by
                    // STATE_PLAYING, by a PLAYING or BUFFERING callback, or by onSeekEnd.
                    seekPending = castController.seek(currentMillis);
                } else if (player != null) {
                    seekPending = player.seekTo(currentMillis);
                }
            }

            seekingBar = false;
        }
    };

    /**
     * Holds the return value of the last seek call; onPlayPositionUpdate ignores ticks while it is
     * true.
     */
    private boolean seekPending = false;
    /**
     * True once a vertical swipe passes the threshold. Horizontal seeking is not applied for the
     * rest of that gesture.
     */
    private boolean verticalVolume = false;// 是否正在滑动改变音量

    /**
     * 初始化视图
     */
    private void initViews() {
        // Inflated without a parent and exposed through getPlugin. The ViewHolder lookups expect
        // every id to exist in this layout, except the share buttons, which bindClick checks.
        rootView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
        rootView.setOnClickListener(this);
        ViewHolder holder = new ViewHolder(rootView);

        mainLayout = (RelativeLayout) holder.getView(R.id.main_layout);
        controlLayout = (RelativeLayout) holder.getView(R.id.mv_control_layout);
        infoLayout = (RelativeLayout) holder.getView(R.id.mv_info_layout);
        bufferingTip = (TextView) holder.getView(R.id.tv_bufferring_tips);
        progressTip = (TextView) holder.getView(R.id.tv_progress_dialog);
        // Taps on mainLayout reach onClick and drags reach onTouch. The ACTION_UP of a horizontal
        // seek returns false, so the view can still report a click; onClick returns early while
        // horizontalSeek is set to cover that case.
        mainLayout.setOnTouchListener(this);

        loadingTitle = (TextView) holder.getView(R.id.tv_loading_title);
        loadingLayout = holder.getView(R.id.layout_loading);
        loadingBar = (SeekBar) holder.getView(R.id.loading_info_seekbar);

        endPage = holder.getView(R.id.layout_endpage);
        endPage.setOnClickListener(this);
        endCompleteLayout = holder.getView(R.id.layout_end_complete);
        retryBtn = (Button) holder.getView(R.id.btn_retryplay);
        endTip = (TextView) holder.getView(R.id.end_tip);
        playNextTip = (TextView) holder.getView(R.id.play_next_tip);
        playNextBtn = (Button) holder.getView(R.id.btn_play_next);
        retryBtn.setOnClickListener(this);
        playNextBtn.setOnClickListener(this);
        holder.getView(R.id.btn_end_replay).setOnClickListener(this);

        titleText = (TextView) holder.getView(R.id.tv_title);
        bgImage = (ImageView) holder.getView(R.id.iv_bg);
        voiceWave = (VoiceWaveView) holder.getView(R.id.wave_view);
        voiceWave.lineColor = activity.getResources().getColor(R.color.white);
        setupWaveBars();

        /**
         * 音频播放模式
         */
        audioPlayView = holder.getView(R.id.rl_audio_play_view);
        backVideoBtn = holder.getView(R.id.tv_back_video);
        backVideoBtn.setOnClickListener(this);
        timerBtn = (TextView) holder.getView(R.id.tv_dingshi);
        timerBtn.setOnClickListener(this);
        refreshSleepTimerLabel();
        // The popup's callback refreshes the timer label, so the label follows whichever
        // SleepTimer mode was chosen.
        timerPopup = new TimerPopup(activity, true);
        timerPopup.setOnTimerSetListener(new TimerPopup.OnTimerSetListener() {
            @Override
            public void onTimerSet() {
                refreshSleepTimerLabel();
            }
        });

        playPauseBtn = (DuoImageView) holder.getView(R.id.btn_play_pause);
        playPauseBtn.setOnClickListener(this);

        progressBar = (SeekBar) holder.getView(R.id.mv_progress);
        progressBar.setOnSeekBarChangeListener(seekListener);

        timeText = (TextView) holder.getView(R.id.tv_time);
        durationText = (TextView) holder.getView(R.id.tv_duration);

        holder.getView(R.id.btn_next).setOnClickListener(this);
        backPlayBtn = (ImageView) holder.getView(R.id.iv_back_play);
        // The back-play button, which enters audio mode, is shown only when AdManager enables it.
        backPlayBtn.setVisibility(AdManager.getInstance().isBackPlayEnabled() ? View.VISIBLE : View.GONE);
        backPlayBtn.setOnClickListener(this);

        lockIcon = (ImageView) holder.getView(R.id.video_lock_op);
        lockIcon.setOnClickListener(this);

        praiseIcon = (ImageView) holder.getView(R.id.praise_iv);
        praiseIcon.setOnClickListener(this);

        titleLayout = (RelativeLayout) holder.getView(R.id.mv_title_layout);
        holder.getView(R.id.btn_back).setOnClickListener(this);
        sharesLayout = holder.getView(R.id.layout_shares);
        sharesLayout.setOnClickListener(this);
        endPageContainer = holder.getView(R.id.layout_endpage);

        // share_tv is hidden unless AccountManager.isVipEnabled() is true, yet it still gets the
        // click listener.
        if (!AccountManager.isVipEnabled()) {
            holder.getView(R.id.share_tv).setVisibility(View.GONE);
        }
        holder.getView(R.id.share_tv).setOnClickListener(this);

        // Fills the static shareTexts that the end page draws from.
        loadShareTexts();

        bindShareButtons(holder);

        downloadBtn = (TextView) holder.getView(R.id.tv_download);
        downloadBtn.setOnClickListener(this);

        videoAdView = (VideoAdView) holder.getView(R.id.video_ad_view);
        videoAdView.setToggleScreenSizeListener(new VideoAdView.ToggleScreenSizeListener() {
            @Override
            public void onToggle() {
                toggleSmallWindow();
            }
        });

        bannerAdView = (BannerAdViewV2) holder.getView(R.id.video_banner_ad_view);
        // Banner alignment: center and right each add a RelativeLayout rule, and any other value
        // keeps the layout's own placement.
        String align = AdManager.getInstance().getBannerAlign();
        if ("center".equals(align)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerAdView.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerAdView.setLayoutParams(lp);
        } else if ("right".equals(align)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerAdView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bannerAdView.setLayoutParams(lp);
        }

        castScreenButton = (TextView) holder.getView(R.id.cast_screen_tv);
        castScreenButton.setVisibility(View.VISIBLE);
        castScreenButton.setOnClickListener(this);

        castControllerStub = (ViewStub) holder.getView(R.id.view_cast_screen_controller);
        smallAdCountDown = (TextView) holder.getView(R.id.tv_small_ad_count_down);
        fullAdCountDown = (TextView) holder.getView(R.id.tv_full_ad_count_down);
        initPlaylist(holder);

        // The notch answer can arrive later. notchHeight stays 0 until then, and
        // computeLayoutOffsets reads whatever value is present when it runs.
        NotchUtils.getInstance().requestNotchInfo(activity, new NotchListener() {
            @Override
            public void onResult(NotchResult result) {
                if (result != null && result.hasNotch) {

                    // Only the first reported rectangle is measured.
                    notchHeight = result.rects.get(0).bottom - result.rects.get(0).top;
                    Log.d("notchsize----", notchHeight + "");
                }
            }
        });

        volumeLayout = holder.getView(R.id.ll_volume);
        volumeIcon = (ImageView) holder.getView(R.id.iv_volume);
        volumeBar = (ProgressBar) holder.getView(R.id.pb_volume);
        volumeText = (TextView) holder.getView(R.id.tv_volume);

        // The volume bar's range is the screen width in pixels, so a vertical swipe of N pixels
        // moves it by N. For example, volume 7 of 15 on a 1080 px width starts the bar at 504 and
        // the label at 46%.
        float currentVolume = MediaManager.getInstance().getVolume();
        maxVolume = MediaManager.getInstance().getMaxVolume();
        int realWidth = DeviceInfo.WIDTH;
        int currentVolumeProgress = (int) ((currentVolume / maxVolume) * realWidth);
        volumeBar.setMax(realWidth);
        volumeBar.setProgress(currentVolumeProgress); // 展示当前音量进度
        // Clamped to 0..100 in case the stored volume lies outside the player's range.
        int percentage = (int) (((float) currentVolumeProgress / volumeBar.getMax()) * 100);
        if (percentage > 100) {
            percentage = 100;
        }
        if (percentage < 0) {
            percentage = 0;
        }

        volumeText.setText(percentage + "%");
    }

    /**
     * The in-player share menu and the end page share the same onClick handler; the end-page ids
     * mark the analytics event with _END.
     */
    private void bindShareButtons(ViewHolder holder) {
        bindClick(holder, R.id.btn_share_wx);
        bindClick(holder, R.id.btn_share_circle);
        bindClick(holder, R.id.btn_share_qq);
        bindClick(holder, R.id.btn_end_share_wx);
        bindClick(holder, R.id.btn_end_share_circle);
        bindClick(holder, R.id.btn_end_share_qq);
    }

    private void loadShareTexts() {
        shareTexts.add("这视频太牛了，赶快发给我的朋友们");
        shareTexts.add("分享给我的朋友们");

        // The block is one pipe-separated string, and empty pieces are skipped.
        String shareTextsStr = "为什么我忍不住想分享|分享是一种神奇的东西，它使快乐增大，它使悲伤减小|快乐与人分享就是两份快乐，痛苦与人分享则是半个痛苦|如果快乐不能与人分享，这不算是真正的快乐了|快分享给伙伴们，把健康快乐带给他们|" +
                "独乐乐不如众乐乐，好东西要分享|分享给伙伴，传播正能量|分享真善美，为共建和谐社会尽一份力";
        String[] splits = shareTextsStr.split("\\|");
        if (splits != null && splits.length != 0) {
            for (String text : splits) {
                if (!StringUtils.isEmpty(text)) {
                    shareTexts.add(text);
                }
            }
        }
    }

    /**
     * 刷新休眠定时器按钮文字
     */
    private void refreshSleepTimerLabel() {
        // Labels the timer button for SleepTimer stop modes 1, 30, 60 and -1, and logs the mode
        // each time; any other mode leaves the label unchanged and logs nothing. initViews calls
        // it once, so an event is also sent on every construction.
        switch (SleepTimer.getInstance().getStopMode()) {
            case 1:
                timerBtn.setText("播完当前");
                AnalyticsManager.Ins_Analytics.sendEvent("sleep_timer_event", "current_one");
                break;
            case 30:
                timerBtn.setText("30分钟关闭");
                AnalyticsManager.Ins_Analytics.sendEvent("sleep_timer_event", "30_min");
                break;
            case 60:
                timerBtn.setText("60分钟关闭");
                AnalyticsManager.Ins_Analytics.sendEvent("sleep_timer_event", "60_min");
                break;
            case -1:
                timerBtn.setText("定时关闭");
                AnalyticsManager.Ins_Analytics.sendEvent("sleep_timer_event", "none");
                break;
        }
    }

    /**
     * 设置声波条
     */
    private void setupWaveBars() {
        // Fixed bar-height sequence for the audio-mode wave: header bars, two identical body runs
        // each closed by a footer, then trailing footers.
        voiceWave.addHeader(3);
        voiceWave.addHeader(3);
        voiceWave.addHeader(3);
        voiceWave.addHeader(3);
        voiceWave.addHeader(3);
        voiceWave.addHeader(4);
        voiceWave.addHeader(14);
        voiceWave.addBody(27);
        voiceWave.addBody(17);
        voiceWave.addBody(38);
        voiceWave.addBody(91);
        voiceWave.addBody(38);
        voiceWave.addBody(24);
        voiceWave.addBody(8);
        voiceWave.addBody(60);
        voiceWave.addBody(38);
        voiceWave.addBody(14);
        voiceWave.addBody(8);
        voiceWave.addFooter(4);
        voiceWave.addBody(27);
        voiceWave.addBody(17);
        voiceWave.addBody(38);
        voiceWave.addBody(91);
        voiceWave.addBody(38);
        voiceWave.addBody(24);
        voiceWave.addBody(8);
        voiceWave.addBody(60);
        voiceWave.addBody(38);
        voiceWave.addBody(14);
        voiceWave.addBody(8);
        voiceWave.addFooter(4);
        voiceWave.addFooter(3);
        voiceWave.addFooter(3);
        voiceWave.addFooter(3);
        voiceWave.addFooter(3);
    }

    private boolean isFullscreenMode() {
        return mode == MODE_FULLSCREEN;
    }

    private boolean isScreenLocked() {
        return screenLocked;
    }

    private boolean isSmallWindowMode() {
        return mode == MODE_SMALL_WINDOW;
    }

    /**
     * Runs when a new item starts preparing. It picks up the current bean, sets up the praise
     * icon, refreshes the playlist selection and clears every per-item cache, so the old item's
     * duration, seek step and progress do not carry over to the new one.
     */
    private void refreshCurrentBean() {
        currentBean = PlayerManager.getVideoController().getCurBean2();
        if (currentBean != null) {
            currentRid = currentBean.mRid;
            // Praise is shown only for non-search items outside fullscreen.
            if (!currentBean.isSearch && mode != MODE_FULLSCREEN) {
                praiseIcon.setVisibility(View.VISIBLE);
            } else {
                praiseIcon.setVisibility(View.GONE);
            }
            boolean praised = PraiseController.hasPraised(2, currentRid);
            praiseIcon.setSelected(praised);
        } else {
            currentRid = 0;
        }

        refreshPlaylistUi();

        // The PREPARED callback sets prepared back to true.
        prepared = false;
        duration = 0;
        seekDuration = 0;
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        timeText.setText(DurationFormatter.formatClock(0L));
        durationText.setText(DurationFormatter.formatClock(0L));
        if (currentBean != null) {
            ImageLoader2.loadWithOptions(activity, currentBean.mImgUrl, bgImage,
                    ImageLoader2.ImageOptions.create().blur(8, 8).override(500, 500));
        }
    }

    /**
     * 如果上次播放过, 则跳转到上次播放的位置
     */
    private void restoreSavedProgress() {
        // Seeks to the saved position when it is positive and moves the bar there in per-mille;
        // for example, 30000 ms of 120000 ms gives 250.
        int currentPosition = PlayRecordUtils.getPlayPosition(currentBean);
        if (currentPosition > 0) {
            if (player != null) {
                player.seekTo(currentPosition);
            }
            int duration = getDuration();
            if (duration > 0) {
                progressBar.setProgress((int) ((float) currentPosition * 1000 / duration));
            }
        }
    }

    /**
     * 设置播放器状态
     */
    private void setPlayState(int status) {
        // The loading, end-page and buffering views are set from the new state before the
        // state-specific steps run.
        setLoadingVisible(status == STATE_PREPARING);
        endPage.setVisibility((status == STATE_COMPLETED || status == STATE_ERROR) ? View.VISIBLE : View.GONE);
        setBufferingVisible(status == STATE_BUFFERING);

        switch (status) {
            case STATE_IDLE:
                hideLoadingAnim();
                break;
            case STATE_ERROR:
                showPlayError();
                startPlayNextCountDown();
                break;
            case STATE_COMPLETED:
                // Stop mode 1 pauses after the current item instead of moving on. Without a host,
                // the end page is shown instead.
                if (SleepTimer.getInstance().getStopMode() == 1) {
                    CustomToast.showLongToast("当前戏曲播放结束，已暂停");
                    resetPlayerUi();
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                    showPlaybackEnded();
                    // This return skips the playState assignment below, so playState keeps its
                    // previous value.
                    return;
                } else if (playerCallback != null) {
                    playerCallback.next();
                } else {
                    showPlaybackEnded();
                }
                break;
            case STATE_PLAYING:
                seekPending = false;
                break;
            // The shared end-page check above covers only the completed and error states, so the
            // take-off page is made visible here.
            case STATE_TAKE_OFF:
                endPage.setVisibility(View.VISIBLE);
                showTakeOff();
                startPlayNextCountDown();
                break;
        }

        // Written last, so code inside the switch still sees the previous state.
        playState = status;
    }

    /**
     * 跳到指定进度
     */
    private void seekTo(long time, boolean outerSeek) {
        // The bar uses per-mille progress: 45000 ms of 180000 ms sets 250. With outerSeek false
        // only the UI moves, which is how position ticks and swipe previews use this method.
        int duration = getDuration();
        // 更新进度条和时间显示
        if (duration > 0) {
            progressBar.setProgress((int) ((float) time * 1000 / duration));
            timeText.setText(DurationFormatter.formatClock((int) time));
        }
        // outerSeek为true时同时控制底层播放器
        if (outerSeek) {
            // While casting the seek goes to castController, otherwise to the local player.
            if (isAdShowing()) {
                if (castController != null) {
                    castController.seek((int) time);
                }
            } else {
                if (player != null) {
                    player.seekTo((int) time);
                }

            }
        }
    }

    /**
     * 隐藏加载动画
     */
    private void hideLoadingAnim() {
        setLoadingAnimating(false);
    }

    /**
     * Converts the bar position to a percentage and then to a device level. Bar 504 of 1080 is
     * 46%, and 46% of a 15-step maximum is 6.9, truncated to 6; level 0 shows the muted icon.
     */
    private void setVolumeLevel(int currentVolume) {
        volumeBar.setProgress(currentVolume);
        int percentage = (int) (((float) currentVolume / volumeBar.getMax()) * 100);
        if (percentage > 100) {
            percentage = 100;
        }
        if (percentage < 0) {
            percentage = 0;
        }
        volumeText.setText(percentage + "%");
        int realvolume = (int) (maxVolume * percentage / 100.0f);
        Logger.debug("onTouch", "realvolume===" + realvolume);
        if (realvolume == 0) {
            volumeIcon.setImageResource(R.drawable.icon_volume_close);
        } else {
            volumeIcon.setImageResource(R.drawable.icon_volume);
        }

        MediaManager.getInstance().setVolume(realvolume);
    }


    /**
     * Shows the label for the current mode, prints the starting count and posts the first handler
     * tick one second later.
     */
    private void showAdCountDown() {
        adShowing = true;
        if (isFullscreenMode()) {
            smallAdCountDown.setVisibility(View.GONE);
            fullAdCountDown.setVisibility(View.VISIBLE);
            videoAdView.hideTitle();
        } else {
            smallAdCountDown.setVisibility(View.VISIBLE);
            fullAdCountDown.setVisibility(View.GONE);
            videoAdView.showTitle();
        }
        Spanned spanned = Html.fromHtml(activity.getResources().getString(R.string.ad_count_down, "" + adCountDown));
        fullAdCountDown.setText(spanned);
        smallAdCountDown.setText(spanned);
        handler.sendEmptyMessageDelayed(MSG_AD_COUNT_DOWN, 1000);
    }

    /**
     * Loads and shows the video ad for currentBean. The listener either resumes playback or hands
     * control back when the ad starts, and it drives the banner on play and pause.
     */
    private void loadVideoAd(AdUnitName adUnitName) {
        videoAdView.loadAndShow(activity, currentBean, adUnitName, new VideoAdView.PlaybackListener() {
            @Override
            public void onStart() {
                // Returns early while isAdVisible still reports an ad. Otherwise, while casting,
                // it calls the stored adCallback; during local playback it calls resume() on a
                // host that is not playing.
                adShowing = false;
                if (isAdVisible()) {
                    return;
                }
                if (isAdShowing()) {
                    if (adCallback != null) {
                        adCallback.onCallback(null, null);
                    }
                } else {
                    if (playerCallback != null && !playerCallback.isPlaying()) {
                        playerCallback.resume();
                    }
                }
            }

            @Override
            public void onPlaybackChanged(boolean playing) {
                // The banner starts only during local playback and while the app has started
                // activities. A pause hides the banner panel.
                if (playing) {
                    if (!isAdShowing() && App.getApp().hasStartedActivities()) {
                        bannerAdView.startBanner(activity);
                    }
                } else {
                    bannerAdView.setAdPanelVis(false);
                }
            }
        });
    }

    /**
     * 切换到音频模式
     */
    private void switchToAudioMode() {
        // Audio mode greys the cast button, shows the audio panel and hides the lock. The wave
        // animates only if the player is playing at this moment.
        castScreenButton.setBackgroundResource(R.drawable.btn_video_top_gray);
        castScreenButton.setTextColor(activity.getResources().getColor(R.color.top_text_color));
        audioPlayView.setVisibility(View.VISIBLE);
        lockIcon.setVisibility(View.GONE);
        if (player != null && player.isPlaying()) {
            voiceWave.start();
        }

        PlayVideoLog.getInstance().setPlayMode("audio");

        // The audio analytics event is sent only while the video controller's isSendPlayLog() is
        // still false.
        if (!PlayerManager.getVideoController().isSendPlayLog()) {
            AnalyticsManager.Ins_Analytics.sendEvent("event_audio_or_video", "audio");
        }

        if (currentBean != null) {
            EventBus.post(new RangeEvent(0, currentBean.mRid));
        }
    }

    /**
     * 显示或隐藏缓冲提示
     */
    private void setBufferingVisible(boolean show) {
        // Each show builds a new JumpingBeans over the whole tip text. Hiding stops the last one
        // and happens only when the tip is visible.
        if (bufferingTip != null) {
            if (show) {
                bufferingTip.setVisibility(View.VISIBLE);
                jumpingBeans = JumpingBeans.with(bufferingTip)
                        .makeTextJump(0, bufferingTip.getText().length())
                        .setIsWave(true)
                        .setLoopDuration(1000)
                        .build();
            } else if (bufferingTip.getVisibility() == View.VISIBLE) {
                bufferingTip.setVisibility(View.GONE);
                if (jumpingBeans != null) {
                    jumpingBeans.stopJumping();
                }
            }
        }
    }

    /**
     * 投屏
     */
    private void startCastScreen() {
        // Casting is offered only when the host's hasNext() is true; the DLNA picker then reports
        // back through onDeviceChanged.
        if (playerCallback != null && playerCallback.hasNext()) {
            DLNAManager.getInstance().show(activity);
            DLNAManager.getInstance().setListener(this);
            cancelControlsHideTimer();
        } else {
            CustomToast.showToastRes(R.string.this_video_not_support_cast_screen);
        }
    }

    /**
     * 播放完成, 显示结束界面
     */
    private void showPlaybackEnded() {
        // Completion clears the lock and shows the replay and share end page with a randomly
        // picked share line. The container stays hidden when there is no current item.
        screenLocked = false;
        lockIcon.setVisibility(View.GONE);
        praiseIcon.setVisibility(View.GONE);

        retryBtn.setVisibility(View.GONE);
        endCompleteLayout.setVisibility(View.VISIBLE);
        playNextTip.setVisibility(View.GONE);
        endTip.setVisibility(View.GONE);
        progressTip.setVisibility(View.GONE);
        endTip.setText(randomShareText());
        endPageContainer.setVisibility(currentBean == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 播放失败
     */
    private void showPlayError() {
        // The error page shows retry and a failure message, and hides both play-next and the
        // completion block.
        screenLocked = false;
        lockIcon.setVisibility(View.GONE);
        praiseIcon.setVisibility(View.GONE);
        retryBtn.setVisibility(View.VISIBLE);
        playNextBtn.setVisibility(View.GONE);
        endCompleteLayout.setVisibility(View.GONE);
        endTip.setVisibility(View.VISIBLE);
        endTip.setText("视频播放失败");
    }

    /**
     * 设置加载界面是否可见
     */
    private void setLoadingVisible(boolean show) {
        // Showing resets the title text and starts the bar animation; hiding cancels the
        // animation.
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            loadingTitle.setText("精彩内容即将呈现");
            loadingIndex = 0;
            setLoadingAnimating(true);
        } else {
            setLoadingAnimating(false);
        }
    }

    /**
     * 展示loading动画
     */
    private ValueAnimator loadingAnimator;

    /**
     * The animator is created once and moves loadingBar from 10 to 90 and back every 1500 ms until
     * it is cancelled. start is skipped while it is already running.
     */
    @SuppressLint("NewApi")
    private void setLoadingAnimating(boolean animated) {
        if (animated) {
            if (loadingAnimator == null) {
                loadingAnimator = ValueAnimator.ofInt(10, 90);
                loadingAnimator.setTarget(loadingBar);
                loadingAnimator.setDuration(1500);
                loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loadingAnimator.setRepeatMode(ValueAnimator.REVERSE);
                loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int progress = (Integer) valueAnimator.getAnimatedValue();
                        loadingBar.setProgress(progress);
                    }
                });
            }
            if (!loadingAnimator.isRunning()) {
                loadingAnimator.start();
            }
        } else if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }

    }

    /**
     * 设置播放界面主内容是否可见
     */
    private void setControlsVisible(boolean show) {
        // Toggles the title bar, bottom bar, playlist and praise icon. Showing goes through
        // showIfAllowed, so search items keep praise hidden; hiding uses INVISIBLE, which keeps
        // the layout space.
        View[] controls = {titleLayout, controlLayout, playlistView, praiseIcon};
        for (int i = 0; i < 4; i++) {
            View ctrl = controls[i];
            if (show) {
                showIfAllowed(ctrl);
            } else {
                hideView(ctrl);
            }
        }

        // The lock icon is hidden when the controls are hidden and the screen is unlocked, on the
        // completed and error pages, and in audio mode (isSendPlayLog); in every other case it is
        // shown.
        if (!(screenLocked || show) || playState == STATE_COMPLETED || playState == STATE_ERROR || PlayerManager.getVideoController().isSendPlayLog()) {
            lockIcon.setVisibility(View.INVISIBLE);
        } else {
            lockIcon.setVisibility(View.VISIBLE);
        }

        if (show) {
            videoAdView.showTitle();
        } else {
            videoAdView.hideTitle();
        }
    }

    /**
     * 显示内容进度
     */
    private void showSeekPreview(String text) {
        // The text goes to both the centred tip and the elapsed-time label.
        progressTip.setVisibility(View.VISIBLE);
        progressTip.setText(text);
        timeText.setText(text);
    }

    /**
     * 设置分享菜单是否可见
     */
    private void setSharesVisible(boolean show) {
        // Any change to the share menu stops the small-window return timer.
        sharesLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        cancelControlsHideTimer();
    }

    /**
     * 展示下架的界面
     */
    private void showTakeOff() {
        // The take-off page shows a message with only the play-next button.
        screenLocked = false;
        lockIcon.setVisibility(View.GONE);
        praiseIcon.setVisibility(View.GONE);

        retryBtn.setVisibility(View.GONE);
        endCompleteLayout.setVisibility(View.GONE);
        endTip.setVisibility(View.VISIBLE);
        playNextBtn.setVisibility(View.VISIBLE);
        endTip.setText("很抱歉的通知您，该视频已下架。");
    }

    /**
     * Skips only the praise icon for search items; every other view is made visible.
     */
    private void showIfAllowed(View view) {
        if (view == praiseIcon && currentBean != null && currentBean.isSearch) {
            return;
        }

        view.setVisibility(View.VISIBLE);
    }

    /**
     * 定时隐藏控制栏
     */
    private void startControlsHideTimer() {
        // startWithCount(250, 25) passes 25 as the count the callback compares with
        // getTickCount(). Each tick stops the timer when the player has left the small window, is
        // casting or is not playing, and the tick-count check still runs in that same tick.
        if (controlsHideTimer == null) {
            controlsHideTimer = new CountDownTimer2(new CountDownTimer2.TimerCallback() {
                @Override
                public void onTick(CountDownTimer2 timer) {  // 隐藏底部主要菜单
                    if (mode != MODE_SMALL_WINDOW || casting || playState != STATE_PLAYING) {
                        timer.stop();
                    }

                    // After 25 ticks in the small window it returns to fullscreen through
                    // exitSmallWindowIfShown().
                    if (timer.getTickCount() >= 25) {
                        timer.stop();
                        exitSmallWindowIfShown();
                    }
                }
            });
        }
        // A running timer is not restarted, so repeated calls do not extend the delay.
        if (!controlsHideTimer.isRunning()) {
            controlsHideTimer.startWithCount(250, 25);
        }
    }

    /**
     * 取消隐藏控制栏的计时器
     */
    private void cancelControlsHideTimer() {
        if (controlsHideTimer != null && controlsHideTimer.isRunning()) {
            controlsHideTimer.stop();
        }
    }

    /**
     * Returns to fullscreen only from the small window; in MODE_ANIMATING, toggleSmallWindow would
     * return anyway.
     */
    private void exitSmallWindowIfShown() {
        if (mode == MODE_SMALL_WINDOW) {
            toggleSmallWindow();
        }
    }

    /**
     * 全屏时切换到小窗
     */
    private void enterSmallWindowIfFullscreen() {
        if (mode == MODE_FULLSCREEN) {
            toggleSmallWindow();
        }
    }

    /**
     * 切换小窗口
     */
    private void toggleSmallWindow() {
        // Switches between fullscreen and the small window. Nothing happens during an animation,
        // without a player, or without the player's video view.
        if (mode == MODE_ANIMATING) {
            return;
        }

        if (player == null) {
            return;
        }

        if (player.getVideoView() == null) {
            return;
        }

        // Offsets are measured lazily, on the first toggle.
        if (offsetX == 0) {
            computeLayoutOffsets();
        }

        // A layout taller than wide means rotation has not finished, so the toggle measures again
        // and retries every 300 ms. Traced from 0, the retries raise retryCount to 1 through 6;
        // the call after the sixth sees 6 > 5 and finishes the activity, about 1.8 s after the
        // first attempt.
        if (layoutHeight > layoutWidth) {
            if (retryCount > 5) {
                retryCount = 0;
                activity.finish();
                return;
            } else {
                Logger.debug(TAG, "retry_count:" + retryCount);
                backPlayBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount++;
                        computeLayoutOffsets();
                        toggleSmallWindow();
                    }
                }, 300);
                return;
            }
        } else {
            retryCount = 0;
        }

        // Without animation support, or below API 11 where ValueAnimator does not exist, the
        // layout jumps straight to percentage 0 or 1 and the mode is set at once.
        if (!player.isAnimationSupported() || Build.VERSION.SDK_INT < 11) {
            if (mode == MODE_SMALL_WINDOW) {
                setControlsVisible(false);
                applyScaleProgress(0);
                mode = MODE_FULLSCREEN;
                // A countdown in progress (neither 10 nor 0) moves to the label for the new mode.
                if (adCountDown != 10 && adCountDown != 0) {
                    smallAdCountDown.setVisibility(View.GONE);
                    fullAdCountDown.setVisibility(View.VISIBLE);
                }
            } else {
                if (adCountDown != 10 && adCountDown != 0) {
                    smallAdCountDown.setVisibility(View.VISIBLE);
                    fullAdCountDown.setVisibility(View.GONE);
                }

                setControlsVisible(true);
                applyScaleProgress(1);
                mode = MODE_SMALL_WINDOW;
                startControlsHideTimer();
            }
        } else {
            // With animation the value runs from 100 to 1 or from 1 to 100, and animateScale
            // divides it by 100, so the layout goes from 1.0 to 0.01 or from 0.01 to 1.0.
            if (mode == MODE_SMALL_WINDOW) {
                setControlsVisible(false);
                animateScale(100, 1, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mode = MODE_FULLSCREEN;
                        if (adCountDown != 10 && adCountDown != 0) {
                            smallAdCountDown.setVisibility(View.GONE);
                            fullAdCountDown.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // In audio mode the shrink takes 1 ms, so the switch is effectively instant.
                int duration = 400;
                if (backPlayBtn.isSelected()) {
                    duration = 1;
                }
                animateScale(1, 100, duration, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setControlsVisible(true);
                        mode = MODE_SMALL_WINDOW;
                        // In audio mode the return timer is stopped rather than started, and the
                        // countdown label is not swapped.
                        if (isControlsShowing()) {
                            cancelControlsHideTimer();
                            return;
                        }
                        startControlsHideTimer();
                        if (adCountDown != 10 && adCountDown != 0) {
                            smallAdCountDown.setVisibility(View.VISIBLE);
                            fullAdCountDown.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Set after start, so further toggles are blocked until the end listener writes the
            // final mode.
            mode = MODE_ANIMATING;
        }
    }

    /**
     * 广告时暂停视频播放
     */
    private boolean pauseForAd() {
        // Returns true when isAdVisible reports an ad, calling resume() on a playing host first.
        // The state callback calls it on every BUFFERING or PLAYING report and ignores the result.
        if (isAdVisible()) {
            if (playerCallback != null && playerCallback.isPlaying()) {
                playerCallback.resume();
            }

            return true;
        }

        return false;
    }

    /**
     * Creates the adapter only once, filled from PlaylistManager's playlist. On every call it
     * marks the current index and scrolls to it.
     */
    private void refreshPlaylistUi() {
        if (currentBean == null) {
            return;
        }

        titleText.setText(currentBean.mName);
        if (playlistView.getAdapter() == null) {
            playlistAdapter = new VideoPlaylistAdapter();
            playlistView.setAdapter(playlistAdapter);
            CurPlaylist playlist = PlaylistManager.getInstance().getPlaylist();
            playlistAdapter.setData(playlist);
        }
        playlistAdapter.setSelectedPosition(playlistView, PlaylistManager.getInstance().getCurIndex());
        playlistView.setSelection(PlaylistManager.getInstance().getCurIndex());
    }

    /**
     * The download entry is built from the item's parent fields (mPid, mPPid, mPname, mPImgUrl)
     * and queued together with the item; the button is then disabled.
     */
    private void addToDownload(CommonBean bean) {
        CommonBean downloadBean = new CommonBean();
        downloadBean.mRid = bean.mPid;
        downloadBean.mPid = bean.mPPid;
        downloadBean.mName = bean.mPname;
        downloadBean.mImgUrl = bean.mPImgUrl;
        DownloadManager2.getInstance().downloadTask(downloadBean, bean);
        downloadBtn.setText("已添加");
        downloadBtn.setEnabled(false);
        CustomToast.showToast("已添加下载任务");
    }

    /**
     * Updates the notification, passing false.
     */
    private void resetPlayerUi() {
        NotificationUtils.getInstance().updateNotification(false);
    }

    /**
     * Measures the placeholder view and sets controlLayout's margins so that it is centred at the
     * screen's aspect ratio. For example, a 1200x600 area on a 1920x1080 screen gives scale
     * min(0.625, 0.556) = 0.556, marginX (1200 - 1067) / 2 = 66 and marginY 0, if the margins
     * start at 0.
     */
    private void computeLayoutOffsets() {
        View controlLayout = rootView.findViewById(R.id.layout_for_cal_size);
        int[] location = new int[2];
        controlLayout.getLocationOnScreen(location);
        layoutWidth = controlLayout.getWidth();
        layoutHeight = controlLayout.getHeight();
        // Returns before any offset is written while the area is taller than wide;
        // toggleSmallWindow reads the stored width and height to decide whether to retry.
        if (layoutHeight > layoutWidth) {
            return;
        }

        int heightPx = DeviceInfo.HEIGHT;
        int widthPx = DeviceInfo.WIDTH;

        scale = Math.min(layoutWidth * 1.0 / heightPx, layoutHeight * 1.0 / widthPx);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.controlLayout.getLayoutParams();
        int defaultMarginY = lp.topMargin;
        int defaultMarginX = lp.leftMargin;
        // Any notch is counted as a fixed 10 dp added to the horizontal margin.
        if (notchHeight > 0) {
            notchHeight = (int) DensityUtils2.dpToPx(10);
        }
        int marginX = (int) (((lp.leftMargin + lp.rightMargin + layoutWidth) - heightPx * scale) / 2.0) + notchHeight;
        int marginY = (int) (((lp.topMargin + lp.bottomMargin + layoutHeight) - widthPx * scale) / 2.0);
        lp.setMargins(marginX, marginY, marginX, marginY);

        this.controlLayout.setLayoutParams(lp);
        // Each offset is the placeholder's screen position plus the change in margin, so the video
        // lands over controlLayout's new bounds.
        offsetX = location[0] + (marginX - defaultMarginX);
        offsetY = location[1] + (marginY - defaultMarginY);
        offsetWidth = heightPx - (layoutWidth - (marginX - defaultMarginX) * 2) - offsetX;
        offsetBottom = marginY;

        horizontalPadding = (DeviceInfo.WIDTH - widthPx) / 2;

    }

    /**
     * Interpolates the margins of the video view and the info layout between fullscreen (0) and
     * small window (1). The original margins scale from a factor of 1 down to scale: with an
     * original top of 20 px, scale 0.5 and percentage 0.5, topSpan is 20 * (0.25 + 0.5) = 15.
     */
    private void applyScaleProgress(double percentage) {
        if (player == null) {
            return;
        }

        View videoView = player.getVideoView();
        if (videoView == null) {
            return;
        }

        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        double topSpan = player.getOriTopMargin() * (percentage * scale + (1 - percentage));
        double leftSpan = player.getOriLeftMargin() * ((1 - percentage) + scale * percentage);
        int controlWidth = controlLayout.getWidth();
        // Once controlLayout has been measured, the right offset is recomputed from its width
        // against the screen dimension picked by the landscape flag from setLoading.
        if (controlWidth != 0) {
            if (!landscape) {
                offsetWidth = DeviceInfo.HEIGHT - (controlWidth + offsetX);
            } else {
                offsetWidth = DeviceInfo.WIDTH - (controlWidth + offsetX);
            }

        }

        // 7 dp is added to the right margin of both the video view and the info layout.
        int right = (int) (offsetWidth * percentage + leftSpan) + (int) DensityUtils2.dpToPx(7);
        int top = (int) (offsetY * percentage + topSpan);
        int bottom = (int) (offsetBottom * percentage + topSpan);
        videoLayoutParams.setMargins((int) (offsetX * percentage + leftSpan), top, right, bottom);
        videoView.setLayoutParams(videoLayoutParams);

        // The info layout gets only the offsets and none of the original margins; at 0 its margins
        // are all 0 except the 7 dp on the right.
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        right = (int) (offsetWidth * percentage) + (int) DensityUtils2.dpToPx(7);
        bottom = offsetBottom + (int) DensityUtils2.dpToPx(4);
        infoLayoutParams.setMargins((int) (offsetX * percentage), (int) (offsetY * percentage), right, (int) (bottom * percentage));
        infoLayout.setLayoutParams(infoLayoutParams);
    }

    /**
     * Animates an integer from from to to and passes each value v to applyScaleProgress as v /
     * max(from, to). The listener passed in sets the final mode.
     */
    private void animateScale(int from, int to, int duration, AnimatorListenerAdapter listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        final int maxValue = Math.max(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                applyScaleProgress(value * 1.0 / maxValue);
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    /**
     * 隐藏进度提示
     */
    private void hideProgressTip() {
        progressTip.setVisibility(View.GONE);
    }

    public void share(SHARE_MEDIA media) {
        ShareHelper.getInstance().shareVideoWithMedia(activity, currentBean, media);
    }

    /**
     * Reports loadingBar's primary progress, which setLoadingAnimating moves between 10 and 90.
     */
    @Override
    public int getBufferProgress() {
        return loadingBar.getProgress();
    }

    /**
     * The value is also stored, so getDuration skips its lazy fetch.
     */
    @Override
    public void setDuration(int duration) {
        durationText.setText(DurationFormatter.formatClock(duration));
        this.duration = duration;
    }

    /**
     * Maps player states onto setPlayState. PREPAREING refreshes the item first; its loading page
     * is skipped while casting, and also in audio mode while the video controller is still
     * playing.
     */
    @Override
    public void onPlayStateChanged(PlayState state) {
        Logger.debug(TAG, "state = " + state.name());
        switch (state) {
            case PREPAREING:
                refreshCurrentBean();
                if (!isAdShowing() && (!PlayerManager.getVideoController().isSendPlayLog() || !PlayerManager.getVideoController().isPlaying())) {
                    setPlayState(STATE_PREPARING);
                }

                break;
            case PREPARED:
                prepared = true;
                break;
            case BUFFERING:
            case PLAYING:
                // BUFFERING changes the state only when it is already playing or buffering, so a
                // buffering report during preparation keeps the loading page up.
                if (state == PlayState.BUFFERING) {
                    if (playState == STATE_PLAYING || playState == STATE_BUFFERING) {
                        setPlayState(STATE_BUFFERING);
                    }
                } else {
                    setPlayState(STATE_PLAYING);
                }
                if (state == PlayState.PLAYING) {
                    NotificationUtils.getInstance().setNotOngoingUpdate();
                }
                // Called on each play or buffering report; its return value is ignored.
                pauseForAd();
                if (isControlsShowing()) {
                    voiceWave.start();
                }

                seekPending = false;
                playPauseBtn.setStatusImage("mv_pause_v2", activity);
                break;
            case PAUSED:
            case STOPPED:
                // The play icon is set here only while casting.
                if (isAdShowing()) {
                    playPauseBtn.setStatusImage("mv_play_v2", activity);
                }
                if (isControlsShowing()) {
                    voiceWave.stop();
                }
                break;
            case COMPLETED:
                // Completion, error with a network, and take-off all set the log state and reset
                // the saved position to 0, so the item starts from the beginning next time. While
                // casting, the local end pages are not shown.
                PlayVideoLog.getInstance().setPlayState(2);
                if (currentBean != null) {
                    PlayRecordUtils.savePlayPosition(currentBean, 0);
                }
                if (!isAdShowing()) {
                    setPlayState(STATE_COMPLETED);
                }
                break;
            // Without a network, the saved position and the log state are kept, so a lost
            // connection is not recorded as a failed play.
            case ERROR:
                // 网络可用时才记录为播放失败
                if (NetworkUtils.isNetworkAvailable()) {
                    PlayVideoLog.getInstance().setPlayState(0);
                    if (currentBean != null) {
                        PlayRecordUtils.savePlayPosition(currentBean, 0);
                    }
                }
                if (!isAdShowing()) {
                    setPlayState(STATE_ERROR);
                }
                break;
            case VIDEO_TAKE_OFF:
                PlayVideoLog.getInstance().setPlayState(0);
                if (currentBean != null) {
                    PlayRecordUtils.savePlayPosition(currentBean, 0);
                }
                if (!isAdShowing()) {
                    setPlayState(STATE_TAKE_OFF);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the position in milliseconds. During any seek it only restarts stall timing.
     * Otherwise it refreshes the UI and the saved position once the value has moved more than 900
     * ms from the last report, and it detects stalls by comparing with the previous tick.
     */
    @Override
    public void onPlayPositionUpdate(int curTime) {
        Logger.debug("curTime--", curTime + "");
        if (seekPending || seekingBar || userSeeking) {
            if (playState == STATE_BUFFERING) {
                loadStartTime = System.currentTimeMillis();
            }
        } else {
            // With a last report of 4000, a tick at 5000 is reported but one at 4500 is not.
            // Because lastReportTime starts at -1, the first report needs a position of at least
            // 900 ms.
            if (Math.abs(curTime - lastReportTime) > 900) {
                lastReportTime = curTime;
                seekTo(curTime, false);
                PlayVideoLog.getInstance().setEndPlayTime(curTime);
                if (currentBean != null) {
                    PlayRecordUtils.savePlayPosition(currentBean, curTime);
                }
            }

            int secondaryProgress = getSecondaryProgress();
            int progress = getBufferProgress();
            // While loadingBar's primary progress is below its secondary progress, the tick is
            // recorded and stall detection is skipped.
            if (progress < secondaryProgress) {
                lastPosition = curTime;
                return;
            } else if (lastPosition != curTime) {
                // Clearing a stall takes two moving ticks: the first only sets playState back to
                // STATE_PLAYING, and the next adds the stall time to PlayVideoLog and hides the
                // tip. playState is written directly here, so setPlayState's panels are not
                // touched.
                if (playState == STATE_BUFFERING) {
                    playState = STATE_PLAYING;
                } else {
                    if (loadStartTime != -1) {
                        Logger.debug("loadingTime", "loadingTime----" + (System.currentTimeMillis() - loadStartTime));
                        PlayVideoLog.getInstance().addBufferingTime(System.currentTimeMillis() - loadStartTime);
                        loadStartTime = -1L;
                    }
                    setBufferingVisible(false);
                }
            } else {
                // A repeated position starts a stall only when the tip is hidden and the item is
                // not in DownloadManager2. loadStartTime keeps an earlier start if one is pending.
                if (bufferingTip.getVisibility() == View.GONE && !DownloadManager2.getInstance().contains(currentBean)) {
                    setBufferingVisible(true);
                    playState = STATE_BUFFERING;
                    if (loadStartTime == -1) {
                        loadStartTime = System.currentTimeMillis();
                    }
                }
            }

            lastPosition = curTime;
        }
    }

    /**
     * Clears the flag set by a seek, so ticks update the bar again.
     */
    @Override
    public void onSeekEnd() {
        seekPending = false;
    }

    @Override
    public VideoCacheCallback getVideoPlayer() {
        return player;
    }

    @Override
    public View getPlugin() {
        return rootView;
    }

    @Override
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(String text) {
        titleText.setText(text);
    }

    /**
     * Releases videoAdView and clears adShowing; it loads nothing.
     */
    @Override
    public void showAd() {
        if (videoAdView != null) {
            videoAdView.release();
            adShowing = false;
        }
    }

    /**
     * Returns the casting flag, which is true from setAdVisible until setFullScreen. The routing
     * in getDuration, getCurrentPosition and seekTo depends on it.
     */
    @Override
    public boolean isAdShowing() {
        return casting;
    }

    /**
     * Sets up the download button for the current item. It is hidden when there is no item or no
     * mDUrl; otherwise it is shown as added and disabled when DownloadManager2.isDownloadable
     * reports the rid, and enabled when it does not.
     */
    @Override
    public void hideControls() {
        if (currentBean == null) {
            downloadBtn.setVisibility(View.GONE);
            return;
        }
        if (!StringUtils.isEmpty(currentBean.mDUrl)) {
            downloadBtn.setVisibility(View.VISIBLE);
            if (DownloadManager2.getInstance().isDownloadable(currentBean.mRid)) {
                downloadBtn.setText("已添加");
                downloadBtn.setEnabled(false);
            } else {
                downloadBtn.setText("下载");
                downloadBtn.setEnabled(true);
            }
        } else {
            downloadBtn.setVisibility(View.GONE);
        }
    }

    /**
     * True in audio mode, which the back-play button marks through its selected state.
     */
    @Override
    public boolean isControlsShowing() {
        return backPlayBtn == null ? false : backPlayBtn.isSelected();
    }

    /**
     * Simulates a tap on the back-play button, which switches to audio mode or, if the button is
     * already selected, back to video.
     */
    @Override
    public void showControls() {
        if (backPlayBtn != null) {
            backPlayBtn.performClick();
        }
    }

    /**
     * In fullscreen audio mode, 50 ms after the player arrives, the controls are shown and the
     * layout moves to the small window; the delay is posted through backPlayBtn.
     */
    @Override
    public void setVideoPlayerHost(VideoCacheCallback player) {
        this.player = player;

        if (mode == MODE_FULLSCREEN && PlayerManager.getVideoController().isSendPlayLog()) {
            playPauseBtn.setStatusImage("mv_pause_v2", activity);
            backPlayBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setControlsVisible(true);
                    enterSmallWindowIfFullscreen();
                }
            }, 50);
        }
    }

    /**
     * A percent from 0 to 100 becomes per-mille secondary progress; 37 gives 370.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        progressBar.setSecondaryProgress(percent * 10);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // While casting, the button disconnects the cast. During local playback it goes
            // through the host's resume(), then starts or stops the wave to match isPlaying().
            case R.id.btn_play_pause:
                if (isAdShowing()) {
                    castController.disconnect();
                    resetPlayerUi();
                    return;
                } else {
                    if (playerCallback != null) {
                        playerCallback.resume();
                        if (playerCallback.isPlaying()) {
                            voiceWave.start();
                        } else {
                            voiceWave.stop();
                        }
                    }
                }
                break;
            case R.id.btn_back:
                if (playerCallback != null) {
                    playerCallback.pause();
                }
                break;
            // There is no break here: the take-off button logs its event and then runs the same
            // next-item steps. pauseAd saves the position and the video controller is stopped
            // before the host moves on.
            case R.id.btn_play_next:
                AnalyticsManager.Ins_Analytics.sendEvent("event_take_off_video_click");
            case R.id.btn_next:
                if (playerCallback != null) {
                    pauseAd();
                    PlayerManager.getVideoController().stop();
                    playerCallback.next();
                }
                break;
            // In audio mode a second tap returns to video through backVideoBtn. Otherwise it
            // enters audio mode, hides the video surface and sets isSendPlayLog.
            case R.id.iv_back_play:
                if (backPlayBtn.isSelected()) {
                    backVideoBtn.performClick();
                    return;
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_click_back_play_event");
                cancelControlsHideTimer();
                backPlayBtn.setSelected(true);
                switchToAudioMode();
                PlayerManager.getVideoController().setSendPlayLog(true);
                if (player != null) {
                    player.setVideoVisible(false);
                }
                if (PlayerManager.getVideoController().isPlaying()) {
                    voiceWave.start();
                }
                break;

            case R.id.tv_back_video:
                showVideoMode();
                PlayerManager.getVideoController().setSendPlayLog(false);
                if (player != null) {
                    player.setVideoVisible(true);
                }

                voiceWave.stop();
                AnalyticsManager.Ins_Analytics.sendEvent("back_watch_video_event");
                break;
            case R.id.tv_dingshi:
                timerPopup.showAtOffset(activity.getWindow().getDecorView(), 53, 0, 0);
                AnalyticsManager.Ins_Analytics.sendEvent("audio_click_dingshi");
                break;
            // A playing host gets resume(), and resumeAfterShare is set so that closing the menu
            // can reverse it; casting skips both steps.
            case R.id.share_tv:
                if (playerCallback != null && playerCallback.isPlaying() && !isAdShowing()) {
                    resumeAfterShare = true;
                    playerCallback.resume();
                }
                setSharesVisible(true);
                break;
            // Tapping the menu background closes it. It calls resume() again only if the opening
            // tap did so and the host is not playing.
            case R.id.layout_shares:
                if (playerCallback != null && !playerCallback.isPlaying() && resumeAfterShare && !isAdShowing()) {
                    playerCallback.resume();
                }
                resumeAfterShare = false;
                setSharesVisible(false);
                break;
            case R.id.btn_share_qq:
            case R.id.btn_end_share_qq: {
                SHARE_MEDIA media = SHARE_MEDIA.QQ;
                share(media);
                // The end-page ids differ from the menu ids, so playEnd is true for end-page
                // buttons.
                AnalyticsManager.Ins_Analytics.sendEvent("event_share", getShareEventName(media, view.getId() != R.id.btn_share_qq));
                break;
            }
            case R.id.btn_share_wx:
            case R.id.btn_end_share_wx: {
                SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
                share(media);
                AnalyticsManager.Ins_Analytics.sendEvent("event_share", getShareEventName(media, view.getId() != R.id.btn_share_wx));
                break;
            }
            case R.id.btn_share_circle:
            case R.id.btn_end_share_circle: {
                SHARE_MEDIA media = SHARE_MEDIA.WEIXIN_CIRCLE;
                share(media);
                AnalyticsManager.Ins_Analytics.sendEvent("event_share", getShareEventName(media, view.getId() != R.id.btn_share_circle));
                break;
            }
            // Taps on the video area are ignored during a horizontal seek, while casting and in
            // audio mode. With the screen locked in fullscreen they only toggle the lock icon and
            // rearm its 3 s hide; otherwise they toggle the small window.
            case R.id.layout_endpage:
            case R.id.main_layout:
                if (horizontalSeek || casting) {
                    return;
                }
                if (backPlayBtn.isSelected()) {
                    return;
                }
                if (isScreenLocked() && isFullscreenMode()) {
                    lockIcon.setVisibility(lockIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    handler.removeMessages(MSG_HIDE_LOCK_ICON);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_LOCK_ICON, 3000);
                } else {
                    toggleSmallWindow();
                }
                break;

            // Casting is refused in audio mode.
            case R.id.cast_screen_tv:
                if (isControlsShowing()) {
                    CustomToast.showLongToast("您正在听戏模式中，投屏功能不可用");
                    return;
                }
                AnalyticsManager.Ins_Analytics.sendEvent("tv_dlna", "click_cast_screen");
                startCastScreen();
                break;
            // Retry and replay report and reset PlayVideoLog before replaying, so the new attempt
            // starts a fresh log.
            case R.id.btn_retryplay:
            case R.id.btn_end_replay:
                if (player != null) {
                    PlayVideoLog.getInstance().report();
                    PlayVideoLog.getInstance().reset();
                    player.replay();
                }
                break;
            case R.id.tv_download:
                if (currentBean != null) {
                    addToDownload(currentBean);
                }
                break;
            // While an ad is visible the tap only toggles the small window, and logged-out users
            // are sent to login.
            case R.id.praise_iv:
                if (isAdVisible()) {
                    toggleSmallWindow();
                    return;
                }
                if (!UserManager.getInstance().isLoggedIn()) {
                    PhoneLoginUtils.getInstance().login(10004);
                    return;
                }
                // The icon flips only when collectVideo reports a change.
                boolean wasSelected = PraiseController.hasPraised(2, currentRid);
                boolean modified = PraiseController.collectVideo(currentRid, -1, ResType.Video);
                if (modified) {
                    praiseIcon.setSelected(!wasSelected);
                }
                break;
            // Uses the same ad check as praise, then toggles the lock.
            case R.id.video_lock_op:
                if (isAdVisible()) {
                    toggleSmallWindow();
                    return;
                }
                toggleScreenLock();
                break;
            default:
                return;
        }
    }

    /**
     * Stops the timers and animations, releases the ad, cast and DLNA resources, and clears
     * handler messages, so no delayed callback touches the views afterwards. voiceWave becomes
     * null, so the controller must not be used after this call.
     */
    @Override
    public void onDestroy() {
        cancelControlsHideTimer();
        hideLoadingAnim();
        if (bannerAdView != null) {
            bannerAdView.hideBanner();
        }

        if (castController != null) {
            castController.destroy();
            castController = null;
        }

        DLNAManager.getInstance().release();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (playNextTimer != null) {
            playNextTimer.stop();
            playNextTimer = null;
        }

        if (voiceWave != null) {
            voiceWave.stop();
            voiceWave = null;
        }
    }

    /**
     * Handles gestures on the main layout. DOWN saves the start point and position; MOVE picks
     * seeking or volume for the gesture and applies it; UP commits the seek and hides the volume
     * panel. Returns true only for an active move and for the end of a volume gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isSlide = false;

        float moveY = 0f;
        float moveX = 0f;
        float x = event.getX();
        float y = event.getY();
        int currentVolume = 0;// 当前音量进度

        if (v.getId() == R.id.main_layout) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    userSeeking = true;
                    /**缓存起始值**/
                    touchStartX = x;
                    touchStartY = y;
                    horizontalSeek = false;
                    verticalVolume = false;
                    // 获取当前播放进度
                    progressAtTouch = getCurrentPosition();

                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = x - touchStartX;
                    float absoluteMoveX = Math.abs(moveX);
                    moveY = -(y - touchStartY);
                    float absoluteMoveY = Math.abs(moveY);

                    // Commits to seeking when the screen is unlocked, the state is playing or
                    // buffering, and the move is over 80 px horizontally but under 80 px
                    // vertically.
                    if (!horizontalSeek && !isScreenLocked()) {
                        // 正常播放或缓冲状态下可以滑动
                        if (playState == STATE_PLAYING || playState == STATE_BUFFERING) {
                            if (absoluteMoveX > SWIPE_THRESHOLD_PX && absoluteMoveY < SWIPE_THRESHOLD_PX) {
                                horizontalSeek = true;
                                cancelControlsHideTimer();
                            }
                        }
                    }

                    /**滑动超过阈值进行进度调节**/
                    if (!verticalVolume && horizontalSeek && (playState == STATE_PLAYING || playState == STATE_BUFFERING)) {
                        // 总时长
                        long duration = getDuration();
                        // The target is the position at touch plus the swipe's share of
                        // DeviceInfo.HEIGHT times the step. With a 600000 ms duration the step is
                        // 150000 ms, so a 540 px swipe against 1920 moves 150000 * 540 / 1920 =
                        // 42187 ms ahead. The target is then clamped to 0..duration and only
                        // previewed until ACTION_UP.
                        long seekDuration = computeSeekStep(duration);
                        int realWidth = DeviceInfo.HEIGHT;
                        if (realWidth > 0) {
                            seekTarget = (int) (progressAtTouch + (moveX * seekDuration) / realWidth);
                        }

                        if (seekTarget > duration) {
                            seekTarget = duration;
                        }
                        if (seekTarget < 0) {
                            seekTarget = 0;
                        }

                        showSeekPreview(DurationFormatter.formatClock((int) seekTarget));
                        seekTo(seekTarget, false);
                        return true;
                    }

                    if (!verticalVolume && !isScreenLocked()) {
                        if (playState == STATE_PLAYING || playState == STATE_BUFFERING) {
                            if (absoluteMoveY > SWIPE_THRESHOLD_PX && absoluteMoveX < SWIPE_THRESHOLD_PX) {
                                verticalVolume = true;
                                cancelControlsHideTimer();
                            }
                        }
                    }

                    Logger.debug("onTouch", "MoveY===" + moveY);
                    if (!horizontalSeek && verticalVolume && (playState == STATE_PLAYING || playState == STATE_BUFFERING)) {
                        int realWidth = DeviceInfo.WIDTH;
                        if (realWidth > 0) {
                            // The bar moves by the vertical distance since the last move event,
                            // because touchStartY is reset each time; upward is positive because
                            // moveY flips the screen's y axis. For example, bar 504 with a 30 px
                            // upward move gives 534, about 49% on a 1080 bar.
                            currentVolume = (int) (volumeBar.getProgress() + moveY);
                        }
                        Logger.debug("onTouch", "CurrentVolume===" + currentVolume);
                        volumeLayout.setVisibility(View.VISIBLE);
                        setVolumeLevel(currentVolume);
                        touchStartY = y;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    hideProgressTip();
                    // The seek reaches the player only here, and only if the state is still
                    // playing or buffering.
                    if (horizontalSeek && (playState == STATE_PLAYING || playState == STATE_BUFFERING)) {
                        seekTo(seekTarget, true);
                    }

                    userSeeking = false;

                    if (verticalVolume && (playState == STATE_PLAYING || playState == STATE_BUFFERING)) {
                        isSlide = true;
                        volumeLayout.setVisibility(View.GONE);
                        AnalyticsManager.Ins_Analytics.sendEvent("change_volume");
                    }
                    break;
            }
        }

        return isSlide;
    }

    /**
     * Starts casting: sets the casting flag, inflates the cast controller on first use, starts the
     * cast from startTime and notifies the player. The visible flag is passed to startCast
     * unchanged.
     */
    @Override
    public void setAdVisible(boolean visible, int startTime) {
        casting = true;
        if (castController == null) {
            View controllerView = castControllerStub.inflate();
            castController = new CastScreenController(activity, this, controllerView);
        }

        castController.startCast(visible, startTime, AdUnitName.LONG_VIDEO_START_AD);
        if (player != null) {
            player.onCastStart();
        }
        cancelControlsHideTimer();
    }

    /**
     * A null callback keeps the one stored earlier. With show false, the stored callback is called
     * at once, but only while casting. With show true, the ad view is released and loaded again,
     * with the title hidden in fullscreen and shown in the small window.
     */
    @Override
    public void loadAd(boolean show, Callback<Object> callback, AdUnitName adUnitName) {
        if (callback != null) {
            adCallback = callback;
        }

        if (!show) {
            if (isAdShowing()) {
                if (adCallback != null) {
                    adCallback.onCallback(null, null);
                }
            }
        } else {
            showAd();
            if (isFullscreenMode()) {
                videoAdView.hideTitle();
            } else if (isSmallWindowMode()) {
                videoAdView.showTitle();
            }
            loadVideoAd(adUnitName);
        }
    }

    /**
     * Records the orientation that applyScaleProgress uses and sets a provisional scale from the
     * screen size minus 194 dp and 88 dp. At density 3 on a 1080x1920 screen that is min(498/1080,
     * 1656/1920) = 0.461; computeLayoutOffsets later replaces it.
     */
    @Override
    public void setLoading(boolean landscape) {
        this.landscape = landscape;

        int widthPx = DeviceInfo.WIDTH;
        int heightPx = DeviceInfo.HEIGHT;
        int availableWidth = (int) (widthPx - DensityUtils2.dpToPx(194));
        int availableHeight = (int) (heightPx - DensityUtils2.dpToPx(88));
        scale = Math.min(availableWidth * 1.0 / widthPx, availableHeight * 1.0 / heightPx);
    }

    /**
     * Saves the current position to PlayVideoLog and to the play record when a player exists; item
     * switches call it first so the old position is kept.
     */
    @Override
    public void pauseAd() {
        if (player != null) {
            int currentPosition = getCurrentPosition();
            PlayVideoLog.getInstance().setEndPlayTime(currentPosition);
            if (currentBean != null) {
                PlayRecordUtils.savePlayPosition(currentBean, currentPosition);
            }
        }
    }

    /**
     * Pauses the banner and the video ad.
     */
    @Override
    public void resumeAd() {
        if (bannerAdView != null) {
            bannerAdView.pauseAds();
        }
        if (videoAdView != null) {
            videoAdView.pauseAd();
        }
    }

    /**
     * Reapplies the final small-window or fullscreen layout. It does nothing before the offsets
     * are measured or while an animation runs.
     */
    public void refreshVideoLayout() {
        if (offsetX == 0) {
            return;
        }
        if (mode == MODE_FULLSCREEN) {
            applyScaleProgress(0);
        } else if (mode == MODE_SMALL_WINDOW) {
            applyScaleProgress(1);
        }
    }

    /**
     * Sets the play/pause icon from the player's state: play when playing and pause when not, the
     * reverse of hideAdControls.
     */
    @Override
    public void hideAd() {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            playPauseBtn.setStatusImage("mv_play_v2", activity);
        } else {
            playPauseBtn.setStatusImage("mv_pause_v2", activity);
        }


    }

    /**
     * Restores the playing UI: it takes the icon and state from the player, closes the share menu,
     * starts or resumes the banner and resumes the video ad.
     */
    @Override
    public void hideAdControls() {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            playPauseBtn.setStatusImage("mv_pause_v2", activity);
            setPlayState(STATE_PLAYING);
        } else {
            playPauseBtn.setStatusImage("mv_play_v2", activity);
        }

        if (sharesLayout.getVisibility() == View.VISIBLE) {
            sharesLayout.setVisibility(View.GONE);
        }

        resumeAfterShare = false;

        // In audio mode a hidden banner is started afresh; otherwise the banner resumes only when
        // not casting.
        if (bannerAdView != null && bannerAdView.getVisibility() == View.GONE && isControlsShowing()) {
            bannerAdView.startBanner(activity);
        } else if (bannerAdView != null && !isAdShowing()) {
            bannerAdView.resumeAds();
        }

        if (videoAdView != null) {
            videoAdView.resumeAd();
        }
    }

    /**
     * DLNAManager calls this when a device is picked. The local player is stopped unless casting
     * has already begun. The position passed on still comes from that player, because setAdVisible
     * sets casting only after its arguments are evaluated.
     */
    @Override
    public void onDeviceChanged(com.melnodex.oldboy.device.dlna.DeviceInfo info) {
        if (playerCallback != null && playerCallback.hasNext()) {
            if (isSmallWindowMode()) {
                lockIcon.setVisibility(View.GONE);
                praiseIcon.setVisibility(View.GONE);
            } else {
                enterSmallWindowIfFullscreen();
            }

            if (!isAdShowing() && player != null) {
                player.stop();
            }
            setAdVisible(false, getCurrentPosition());
        } else {
            CustomToast.showToastRes(R.string.this_video_not_support_cast_screen);
        }
    }

    /**
     * Ends casting and returns to the local player. With sync, the host seeks to the video
     * controller's current index.
     */
    @Override
    public void setFullScreen(boolean sync) {
        casting = false;

        if (player != null) {
            player.onCastStop();
        }

        if (castController != null) {
            castController.detach();
        }

        DLNAManager.getInstance().reset();

        if (playerCallback != null && sync) {
            playerCallback.seekToPosition(PlayerManager.getVideoController().getCurIndex());
        }
    }

    /**
     * An ad counts as visible when the ad view is shown, when the countdown flag is set, or when
     * the ad view reports one.
     */
    @Override
    public boolean isAdVisible() {
        return videoAdView.getVisibility() == View.VISIBLE || adShowing || videoAdView.isAdShowing();
    }

    /**
     * An empty list is ignored. New items are appended to the adapter and passed to the video
     * controller only when that controller already has a playlist; load-more follows the list's
     * HasMore.
     */
    @Override
    public void setPlaylist(CommonBeanList commonBeans) {
        if (CollectionUtils.isEmpty(commonBeans)) {
            return;
        }
        if (playlistAdapter == null) {
            playlistAdapter = new VideoPlaylistAdapter();
            playlistView.setAdapter(playlistAdapter);
        }

        if (PlayerManager.getVideoController().getPlaylist() != null) {
            PlayerManager.getVideoController().setPlayList(commonBeans);
            playlistAdapter.addAll(commonBeans);
            playlistView.setHasMore(commonBeans.HasMore());
            playlistAdapter.setSelectedPosition(playlistView, PlaylistManager.getInstance().getCurIndex());
        }
    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void onDismissed() {

    }
}
