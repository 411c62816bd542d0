package com.melnodex.oldboy.test;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.advert.InsertAdScheduler;
import com.melnodex.oldboy.ad.view.BannerAdViewV2;
import com.melnodex.oldboy.ad.view.VideoAdView;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.device.dlna.DLNAManager;
import com.melnodex.oldboy.device.dlna.DlnaDevice;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.ListRefreshEvent;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.adapter.VideoPlaylistAdapter;
import com.melnodex.oldboy.ui.controller.CastScreenController;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.utils.netspeed.NetSpeedHelper;
import com.melnodex.oldboy.utils.netspeed.NetSpeedTimer;
import com.melnodex.oldboy.video.PlayRecordUtils;
import com.melnodex.oldboy.video.player.VideoCacheCallback;
import com.melnodex.oldboy.video.player.VideoHost;
import com.melnodex.oldboy.video.player.VideoPlayerView;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.utils.ViewHolder;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.melnodex.common.util.Callback;
import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.LoopTimer;
import com.melnodex.common.util.StringUtils;

/**
 * Serves as the player's view callback target and as the click and touch listener for its own
 * views, and receives the device the user picks in the DLNA dialog.
 */
public class MvPluginController implements VideoPlayerView, View.OnClickListener, View.OnTouchListener, DLNAManager.OnDeviceSelectedListener {
   private static final String LOG_TAG = "DuoMvPluginTest";
   /**
    * Stage codes kept in playState; setPlayStage turns each code into the visibility of the
    * loading view, the end page and the buffering tip.
    */
   private static final int STATE_IDLE = 0;
   private static final int STATE_LOADING = 1;
   private static final int STATE_PLAYING = 2;
   private static final int STATE_ERROR = 4;
   private static final int STATE_COMPLETED = 5;
   private static final int STATE_BUFFERING = 6;
   private static final int STATE_OTHER = 7;
   /**
    * Display modes: 0 is full screen, 1 is the small window with controls shown, 2 marks a resize
    * animation in progress, during which toggleFullScreen does nothing.
    */
   private static final int MODE_FULLSCREEN = 0;
   private static final int MODE_SMALL_WINDOW = 1;
   private static final int MODE_ANIMATING = 2;
   /**
    * Horizontal drag distance in pixels a finger must travel before a touch becomes a seek
    * gesture.
    */
   private static final int SWIPE_THRESHOLD_PX = 80;
   /**
    * What value countdownHandler's switch handles for the ad countdown; it differs from
    * NetSpeedTimer.MSG_NET_SPEED, because both are case labels of the same switch.
    */
   private static final int MSG_AD_COUNT_DOWN = 1001;
   /**
    * Videos this long or longer (9,600,000 ms is 160 minutes) get the fixed 2,400,000 ms swipe
    * seek range in calcSeekStep.
    */
   private static final long LONG_DURATION_MS = 9600000L;
   private RelativeLayout pluginView;
   private RelativeLayout mainLayout;
   private PullAndLoadListView playlistView;
   private VideoPlaylistAdapter playlistAdapter;
   /**
    * Holds the last stage passed to setPlayStage; onPlayPositionUpdate also flips it straight
    * between STATE_PLAYING and STATE_BUFFERING without calling setPlayStage.
    */
   private int playState;
   private View loadingLayout;
   private View endPageLayout;
   private View sharesLayout;
   private View endPageLayoutRef;
   private TextView bufferingTips;
   private ImageView lockButton;
   /**
    * While true, onClick ignores every view except the lock button, and a touch move never starts
    * a seek.
    */
   private boolean locked;
   private TextView titleText;
   private DuoImageView playPauseButton;
   private SeekBar progressSeekBar;
   private SeekBar loadingSeekBar;
   private TextView durationText;
   private TextView timeText;
   private TextView loadingTitle;
   private Button retryButton;
   private View endCompleteLayout;
   private RelativeLayout titleLayout;
   private RelativeLayout controlLayout;
   private RelativeLayout mvInfoLayout;
   private TextView downloadText;
   /**
    * One of the MODE_ values; it holds MODE_ANIMATING from the start of an animated resize until
    * that animation's end listener sets the final mode.
    */
   private int displayMode;
   private VideoHost playerControl;
   private Activity activity;
   /**
    * Duration in ms, filled lazily by getDuration; onPreparing and the PREPARED state reset it to
    * 0 so that the next call reads it again.
    */
   private int cachedDuration;
   /**
    * Set from the result of a seek-bar seek. It is cleared by onSeekEnd, by the PLAYING stage or
    * by a playing or buffering state update, and while it is set, position updates do not move the
    * progress bar.
    */
   private boolean seekPending;
   private int currentRid;
   private boolean prepared;
   /**
    * Wall-clock ms at which a stall began, or -1 when no stall is being timed.
    */
   private long loadingStartTime;
   /**
    * Position of the last update that reached the progress UI; starting at -1 makes the first real
    * position pass the 900 ms gap test.
    */
   private int lastReportTime;
   /**
    * Position from the previous update; an equal new value is read as a stall.
    */
   private int lastPlayPosition;
   private TextView netSpeedText;
   private TextView cachePercentText;
   private TextView playPercentText;
   /**
    * Set by startAdCountDown and cleared by showAd; while set, isAdVisible reports an ad.
    */
   private boolean adCountdownActive;
   /**
    * Seconds left on the ad countdown; it starts at 3 and goes back to 3 when a countdown ends.
    */
   private int countdown;
   private TextView smallAdCountDown;
   private TextView fullAdCountDown;
   private VideoAdView videoAdView;
   private BannerAdViewV2 bannerAdView;
   private TextView endTip;
   private TextView endTipNext;
   /**
    * True from ACTION_DOWN to ACTION_UP on the main layout; meanwhile position updates do not
    * overwrite the bar the finger is moving.
    */
   private boolean userTouching;
   /**
    * Becomes true once a drag passes SWIPE_THRESHOLD_PX and is reset only by the next ACTION_DOWN,
    * so the click that follows a swipe is ignored by onClick.
    */
   private boolean gestureSeeking;
   /**
    * X coordinate of the finger at ACTION_DOWN, the origin of the swipe distance.
    */
   private float touchDownX;
   /**
    * Play position in ms captured at ACTION_DOWN, to which the swipe offset is added.
    */
   private long touchStartTime;
   /**
    * Seek target in ms, computed on each move and sent to the player on release.
    */
   private long seekTargetTime;
   /**
    * Seek range of one full-width swipe, cached by calcSeekStep; 0 means it must be computed
    * again.
    */
   private long seekStep;
   /**
    * Seconds shown before the next item plays automatically after an error.
    */
   private int nextCountdown;
   private LoopTimer nextCountdownTimer;
   /**
    * True when opening the share panel paused playback, so closing the panel resumes it.
    */
   private boolean shareReturned;
   /**
    * The geometry fields up to layoutRatio are filled by computeLayoutSize; a layoutLeft of 0 is
    * read as not yet measured.
    */
   private int videoOffsetX;
   private int layoutLeft;
   private int layoutRightOffset;
   private int layoutTop;
   private int layoutBottomOffset;
   /**
    * Scale of the small-window area against the landscape screen, kept at 1.0 until it is
    * measured.
    */
   private double layoutRatio;
   /**
    * The next three fields drive a loading bar that moves back and forth, stepped by
    * progressHandler.
    */
   private boolean progressReversing;
   private int progressValue;
   private Handler progressHandler;
   private LoopTimer autoHideTimer;
   /**
    * Attached by setVideoPlayerHost and null until then, which is why the methods that use it
    * check for null.
    */
   private VideoCacheCallback videoPlayer;
   private ValueAnimator loadingAnimator;
   private TextView progressDialogText;
   private NetSpeedTimer netSpeedTimer;
   private ViewStub castScreenStub;
   private TextView castScreenTv;
   private CastScreenController castScreenController;
   /**
    * True from setAdVisible until setFullScreen; while true, isAdShowing returns true and
    * progress, seek and duration come from castScreenController.
    */
   private boolean castMode;
   /**
    * Time in ms shown while the user drags the seek bar.
    */
   private int seekProgressMs;
   private CommonBean currentBean;
   /**
    * True between onStartTrackingTouch and onStopTrackingTouch; while true, position updates leave
    * the bar alone.
    */
   private boolean seekTracking;
   private SeekBar.OnSeekBarChangeListener seekBarListener;
   /**
    * Static, so all instances share it, and loadShareTexts appends to it each time initViews runs.
    */
   private static List<String> shareTexts = new ArrayList<>();
   private Handler countdownHandler;
   /**
    * Keeps the last non-null callback passed to loadAd, so a later call with a null callback still
    * reaches it.
    */
   private Callback<Object> adCallback;

   /**
    * Sets the defaults and builds the handlers and the seek bar listener. Views are inflated only
    * when both the activity and the host are non-null; otherwise every view field stays null.
    */
   public MvPluginController(Activity hostActivity, VideoHost videoHost) {
      this.pluginView = null;
      this.playState = STATE_IDLE;
      this.loadingLayout = null;
      this.endPageLayout = null;
      this.sharesLayout = null;
      this.endPageLayoutRef = null;
      this.bufferingTips = null;
      this.titleText = null;
      this.playPauseButton = null;
      this.progressSeekBar = null;
      this.loadingSeekBar = null;
      this.durationText = null;
      this.timeText = null;
      this.loadingTitle = null;
      this.retryButton = null;
      this.endCompleteLayout = null;
      this.downloadText = null;
      this.controlLayout = null;
      this.displayMode = MODE_FULLSCREEN;
      this.cachedDuration = 0;
      this.seekPending = false;
      this.currentRid = 0;
      this.prepared = false;
      this.loadingStartTime = -1L;
      this.lastReportTime = -1;
      this.lastPlayPosition = -1;
      this.adCountdownActive = false;
      // Serves two message kinds: net speed text posted by NetSpeedTimer under MSG_NET_SPEED, and
      // the once-per-second ad countdown.
      this.countdownHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
            switch(msg.what) {
            case NetSpeedTimer.MSG_NET_SPEED:
               String curSpeed = (String)msg.obj;
               netSpeedText.setText("当前网速：" + curSpeed);
               Logger.info("DuoMvPluginTest", "current net speed  = " + curSpeed);
               break;
            case MSG_AD_COUNT_DOWN:
               // Each message decrements first, so after startAdCountDown shows 3 the text reads
               // 2, 1 and 0 one second apart; at 0 the countdown is hidden and reset.
               MvPluginController.this.countdown--;
               Spanned countdownText = Html.fromHtml(activity.getResources().getString(R.string.ad_count_down, "" + MvPluginController.this.countdown));
               fullAdCountDown.setText(countdownText);
               smallAdCountDown.setText(countdownText);
               if (MvPluginController.this.countdown > 0) {
                  MvPluginController.this.countdownHandler.sendEmptyMessageDelayed(MvPluginController.MSG_AD_COUNT_DOWN, 1000L);
               } else {
                  // Resets to 3 so that the next startAdCountDown begins from the same value.
                  MvPluginController.this.countdown = 3;
                  fullAdCountDown.setVisibility(View.GONE);
                  smallAdCountDown.setVisibility(View.GONE);
                  // togglePlayPause would resume a paused video, so it is called only while the
                  // video is playing.
                  if (MvPluginController.this.playerControl != null && MvPluginController.this.playerControl.isPlaying()) {
                     MvPluginController.this.playerControl.togglePlayPause();
                  }

                  InsertAdScheduler.getInstance().onVideoPlayed(MvPluginController.this);
               }
            }

         }
      };
      this.countdown = 3;
      // Starts false; onPlayPositionUpdate ignores progress only while a finger is on the main
      // layout.
      this.userTouching = false;
      this.gestureSeeking = false;
      this.nextCountdown = 0;
      this.nextCountdownTimer = null;
      this.videoOffsetX = 0;
      this.layoutLeft = 0;
      this.layoutRightOffset = 0;
      this.layoutTop = 0;
      this.layoutBottomOffset = 0;
      this.layoutRatio = 1.0D;
      this.progressReversing = false;
      this.progressValue = 0;
      // Moves progressValue one step per message, 70 ms apart, between 0 and 90, shows it on
      // loadingSeekBar, and sends itself the next message each time.
      this.progressHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
            if (MvPluginController.this.progressValue == 0) {
               MvPluginController.this.progressReversing = false;
            }

            // Reversing is checked before the step: at 90 the next value is 89, and at 0 the next
            // value is 1.
            if (MvPluginController.this.progressValue == 90) {
               MvPluginController.this.progressReversing = true;
            }

            if (!MvPluginController.this.progressReversing) {
               MvPluginController.this.progressValue++;
            } else {
               MvPluginController.this.progressValue--;
            }

            if (loadingSeekBar != null) {
               loadingSeekBar.setProgress(progressValue);
            }

            if (progressHandler != null) {
               progressHandler.sendEmptyMessageDelayed(0, 70L);
            }

         }
      };
      this.autoHideTimer = null;
      this.seekProgressMs = 0;
      this.seekTracking = false;
      // Shows the drag time on the time text and sends the seek when the finger lifts, to the cast
      // controller in cast mode and to the local player otherwise.
      this.seekBarListener = new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Any progress change hides the buffering tip, including the programmatic ones from
            // seekToPosition.
            if (bufferingTips.getVisibility() == View.VISIBLE) {
               bufferingTips.setVisibility(View.GONE);
            }

            float duration = MvPluginController.this.getDuration();
            // Only user drags update the time. While tracking, progress is scaled to ms: with a
            // max of 1000 and a duration of 200,000 ms, progress 250 gives 50,000 ms.
            if (duration > 0.0F && fromUser) {
               if (MvPluginController.this.seekTracking) {
                  MvPluginController.this.seekProgressMs = (int)((float)progress * duration / (float)seekBar.getMax());
               } else if (MvPluginController.this.seekProgressMs > 0) {
                  MvPluginController.this.seekProgressMs = progress;
               }

               timeText.setText(DurationFormatter.format(seekProgressMs));
            }

         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            MvPluginController.this.seekTracking = true;
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            // Accepts at most one release per 500 ms under this key; a throttled release sends no
            // seek but still ends tracking below.
            if (ClickThrottle.isClickAllowed("MainPlayUIController-onStopTrackingTouch", 500L)) {
               float duration = MvPluginController.this.getDuration();
               int position = (int)((float)seekBar.getProgress() * duration / (float)seekBar.getMax());
               if (castMode) {
                  seekPending = castScreenController.seek(position);
               } else if (videoPlayer != null) {
                  seekPending = videoPlayer.seekTo(position);
               }
            }

            // Cleared on every release, whether or not a seek was sent, so position updates can
            // move the bar again.
            MvPluginController.this.seekTracking = false;
         }
      };
      this.activity = hostActivity;
      this.playerControl = videoHost;
      if (this.activity != null && videoHost != null) {
         this.initViews();
      }

   }

   private void toggleLock() {
      // XOR with true flips the flag.
      this.locked ^= true;
      if (this.locked) {
         this.lockButton.setImageResource(R.drawable.video_lock);
         // Locking leaves the small window for full screen if it is showing.
         this.exitSmallWindowIfShown();
         CustomToast.show("屏幕已锁定");
      } else {
         this.lockButton.setImageResource(R.drawable.video_unlock);
         // Unlocking also hides the lock button; setControlsVisible shows it again with the
         // controls.
         this.hideView(this.lockButton);
         CustomToast.show("屏幕已解锁");
      }

   }

   /**
    * In cast mode the position comes from the cast controller, otherwise from the local player; it
    * is 0 when the source is missing.
    */
   private int getPlayProgress() {
      if (isAdShowing()) {
         return castScreenController != null ? castScreenController.getProgress() : 0;
      } else {
         return videoPlayer != null ? videoPlayer.getPlayProgress() : 0;
      }
   }

   /**
    * Gives the analytics event name for a share; an end-page button adds the _END suffix, and any
    * other media gives an empty string.
    */
   private String getShareEventName(SHARE_MEDIA media, boolean fromEndPage) {
      String eventName;
      switch(media) {
      case WEIXIN:
         eventName = fromEndPage ? "WX_END" : "WX";
         break;
      case WEIXIN_CIRCLE:
         eventName = fromEndPage ? "CIRCLE_END" : "CIRCLE";
         break;
      case QQ:
         eventName = fromEndPage ? "QQ_END" : "QQ";
         break;
      default:
         eventName = "";
      }

      return eventName;
   }

   /**
    * Picks a random share text, seeded with the current time; nextInt needs count above 0, so
    * loadShareTexts must have filled the list first, which initViews does.
    */
   private String pickShareText() {
      int count = shareTexts.size();
      Random random = new Random(System.currentTimeMillis());
      // nextInt returns a value in [0, count), so the index is in range for the list.
      int index = random.nextInt(count);
      return index >= 0 && index < count ? shareTexts.get(index) : shareTexts.get(0);
   }

   // Seek range covered by a swipe across the full screen width, derived from the video duration.
   private long calcSeekStep(long duration) {
      // Once computed, the range is reused for the whole item. Examples: a 600,000 ms video gives
      // 150,000 ms per full swipe, 200,000 gives 200,000, and 60,000 gives 180,000; a duration of
      // 0 gives 0, which is computed again on the next call.
      if (seekStep > 0L) {
         return seekStep;
      } else {
         // Ranges: at least 160 minutes gives a fixed 40 minutes; from 4 minutes up to that gives
         // a quarter of the duration; from 3 to 4 minutes gives the whole duration; anything
         // shorter gives three times the duration.
         if (duration >= LONG_DURATION_MS) {
            seekStep = 2400000L;
         } else if (duration >= 240000L && duration < LONG_DURATION_MS) {
            seekStep = duration / 4L;
         } else if (duration >= 180000L && duration < 240000L) {
            seekStep = duration;
         } else {
            seekStep = duration * 3L;
         }

         return seekStep;
      }
   }

   private void hideView(View view) {
      view.setVisibility(View.GONE);
   }

   /**
    * Layouts without the given id are skipped.
    */
   private void bindClickById(ViewHolder holder, int viewId) {
      View view = holder.findView(viewId);
      if (view != null) {
         view.setOnClickListener(this);
      }

   }

   /**
    * Sets up the playlist beside the video: pull-to-refresh is off, and load-more is enabled only
    * when AppState.isVideoPlayLoad is set.
    */
   private void initPlaylist(ViewHolder holder) {
      playlistView = (PullAndLoadListView)holder.findView(R.id.mv_playlist);
      playlistView.setRefreshable(false);
      // setPlaylist later turns load-more on or off from list.HasMore().
      if (AppState.isVideoPlayLoad) {
         playlistView.setLoadMoreEnabled(true);
      }

      playlistView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
         @Override
         public void onLoadMore() {
            // Load-more stays off until setPlaylist gets the next page; the event carries the
            // current item's list code, so currentBean must be set by then.
            MvPluginController.this.playlistView.setLoadMoreEnabled(false);
            EventBus.post(new ListRefreshEvent(MvPluginController.this.currentBean.mListUniqueCode));
         }
      });
      playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click on the item already selected does nothing. Any other item first saves the
            // current position through pauseAd, then has the host play that index and stops the
            // auto-next countdown.
            if (!MvPluginController.this.playlistAdapter.isPositionSelected(position)) {
               view.setSelected(true);
               if (MvPluginController.this.playerControl != null) {
                  MvPluginController.this.pauseAd();
                  MvPluginController.this.playerControl.playAt(position);
               }

               if (nextCountdownTimer != null && nextCountdownTimer.isRunning()) {
                  nextCountdownTimer.stop();
               }
            }

         }
      });
      playlistView.setOnExtScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A scroll in any non-idle state stops the auto-hide timer, so the small window stays
            // open while the list scrolls.
            if (scrollState != 0) {
               MvPluginController.this.stopAutoHideTimer();
            }

         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         }
      });
   }

   /**
    * Inflates the plugin layout with no parent, so the host attaches getPlugin() itself, then
    * looks up the views and binds their listeners.
    */
   private void initViews() {
      pluginView = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
      pluginView.setOnClickListener(this);
      final ViewHolder holder = new ViewHolder(this.pluginView);
      mainLayout = (RelativeLayout)holder.findView(R.id.main_layout);
      controlLayout = (RelativeLayout)holder.findView(R.id.mv_control_layout);
      mvInfoLayout = (RelativeLayout)holder.findView(R.id.mv_info_layout);
      bufferingTips = (TextView)holder.findView(R.id.tv_bufferring_tips);
      progressDialogText = (TextView)holder.findView(R.id.tv_progress_dialog);
      // onTouch returns false, so touches on the main layout are still processed after the swipe
      // handling.
      mainLayout.setOnTouchListener(this);
      loadingTitle = (TextView)holder.findView(R.id.tv_loading_title);
      loadingLayout = holder.findView(R.id.layout_loading);
      loadingSeekBar = (SeekBar)holder.findView(R.id.loading_info_seekbar);
      endPageLayout = holder.findView(R.id.layout_endpage);
      endCompleteLayout = holder.findView(R.id.layout_end_complete);
      retryButton = (Button)holder.findView(R.id.btn_retryplay);
      endTip = (TextView)holder.findView(R.id.end_tip);
      endTipNext = (TextView)holder.findView(R.id.play_next_tip);
      retryButton.setOnClickListener(this);
      holder.findView(R.id.btn_end_replay).setOnClickListener(this);
      titleText = (TextView)holder.findView(R.id.tv_title);
      playPauseButton = (DuoImageView)holder.findView(R.id.btn_play_pause);
      playPauseButton.setOnClickListener(this);
      progressSeekBar = (SeekBar)holder.findView(R.id.mv_progress);
      progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
      timeText = (TextView)holder.findView(R.id.tv_time);
      durationText = (TextView)holder.findView(R.id.tv_duration);
      holder.findView(R.id.btn_next).setOnClickListener(this);
      lockButton = (ImageView)holder.findView(R.id.video_lock_op);
      lockButton.setOnClickListener(this);
      titleLayout = (RelativeLayout)holder.findView(R.id.mv_title_layout);
      holder.findView(R.id.btn_back).setOnClickListener(this);
      sharesLayout = holder.findView(R.id.layout_shares);
      sharesLayout.setOnClickListener(this);
      endPageLayoutRef = holder.findView(R.id.layout_endpage);
      // Hides the share entry when sharing is disabled; its click listener is bound either way.
      if (!AccountManager.isShareEnabled()) {
         holder.findView(R.id.share_tv).setVisibility(View.GONE);
      }

      holder.findView(R.id.share_tv).setOnClickListener(this);
      // Fills the static pool that pickShareText draws from for the end page.
      loadShareTexts();
      bindShareButtons(holder);
      downloadText = (TextView)holder.findView(R.id.tv_download);
      downloadText.setOnClickListener(this);
      // The labels set on tv_download and cast_screen_tv go with the markSafe requests that
      // onClick sends for them, with flags 0 and 1.
      downloadText.setText("安全");
      videoAdView = (VideoAdView)holder.findView(R.id.video_ad_view);
      bannerAdView = (BannerAdViewV2)holder.findView(R.id.video_banner_ad_view);
      netSpeedText = (TextView)holder.findView(R.id.tv_net_speed);
      cachePercentText = (TextView)holder.findView(R.id.tv_cache_pecent);
      playPercentText = (TextView)holder.findView(R.id.tv_play_pecent);
      netSpeedText.setVisibility(View.VISIBLE);
      cachePercentText.setVisibility(View.VISIBLE);
      playPercentText.setVisibility(View.VISIBLE);
      // Samples network speed after 1 s and then every 2 s, delivering each result to
      // countdownHandler.
      netSpeedTimer = new NetSpeedTimer(activity, new NetSpeedHelper(), this.countdownHandler).setDelayTime(1000L).setPeriodTime(2000L);
      netSpeedTimer.start();
      castScreenTv = (TextView)holder.findView(R.id.cast_screen_tv);
      castScreenTv.setText("不安全");
      // The cast-screen label is shown and clickable on API 15 and up, and hidden below that.
      if (Build.VERSION.SDK_INT >= 15) {
         castScreenTv = (TextView)holder.findView(R.id.cast_screen_tv);
         castScreenTv.setVisibility(View.VISIBLE);
         castScreenTv.setOnClickListener(this);
      } else {
         castScreenTv.setVisibility(View.GONE);
      }

      castScreenStub = (ViewStub)holder.findView(R.id.view_cast_screen_controller);
      smallAdCountDown = (TextView)holder.findView(R.id.tv_small_ad_count_down);
      fullAdCountDown = (TextView)holder.findView(R.id.tv_full_ad_count_down);
      initPlaylist(holder);
      // Starts in the loading stage, so the loading bar animates until the player reports
      // playback.
      this.setPlayStage(STATE_LOADING);
   }

   private void bindShareButtons(ViewHolder holder) {
      bindClickById(holder, R.id.btn_share_wx);
      bindClickById(holder, R.id.btn_share_circle);
      bindClickById(holder, R.id.btn_share_qq);
      bindClickById(holder, R.id.btn_end_share_wx);
      bindClickById(holder, R.id.btn_end_share_circle);
      bindClickById(holder, R.id.btn_end_share_qq);
   }

   /**
    * Appends two fixed texts, then the pieces of a pipe-separated string. The pipe is escaped
    * because split takes a regex, where a bare | means alternation; empty pieces are skipped.
    */
   private void loadShareTexts() {
      shareTexts.add("这视频太牛了，赶快发给我的朋友们");
      shareTexts.add("分享给我的朋友们");
      String joinedTexts = "为什么我忍不住想分享|分享是一种神奇的东西，它使快乐增大，它使悲伤减小|快乐与人分享就是两份快乐，痛苦与人分享则是半个痛苦|如果快乐不能与人分享，这不算是真正的快乐了|快分享给伙伴们，把健康快乐带给他们|独乐乐不如众乐乐，好东西要分享|分享给伙伴，传播正能量|分享真善美，为共建和谐社会尽一份力";
      // Fixed literal, so the split result is never empty here; the null and length check only
      // guards the loop.
      String[] texts = joinedTexts.split("\\|");
      if (texts != null && texts.length != 0) {
         int count = texts.length;

         for(int i = 0; i < count; ++i) {
            String text = texts[i];
            if (!StringUtils.isEmpty(text)) {
               shareTexts.add(text);
            }
         }

      }
   }

   private boolean isFullscreenMode() {
      return this.displayMode == MODE_FULLSCREEN;
   }

   private boolean isLocked() {
      return this.locked;
   }

   private boolean isSmallWindowMode() {
      return this.displayMode == MODE_SMALL_WINDOW;
   }

   /**
    * Sends an async GET and shows the server's msg field as a toast; a network error shows a
    * generic toast, and a JSON read failure only prints the stack trace.
    */
   private void sendRequest(RequestUrl url) {
      DuoHttpRequestFactory.getInstance().asyncGet(url, new RemoteListener<JSONObject>() {
         @Override
         public void onRemoteStart() {
         }

         @Override
         public void onRemoteResult(JSONObject data) {
            try {
               // Toast text comes straight from the response's msg key.
               CustomToast.show(JsonUtils.getString(data, "msg"));
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }
      }, new ErrorListener() {
         @Override
         public void onError(HttpError error) {
            CustomToast.show("请求出错");
         }
      });
   }

   /**
    * Runs on PREPAREING for each new item: it takes the current bean from PlayerManager, refreshes
    * the title and playlist selection, and clears the per-item caches so that getDuration and
    * calcSeekStep compute them again.
    */
   private void onPreparing() {
      this.currentBean = PlayerManager.getInstance().getCurrentBean();
      if (this.currentBean != null) {
         this.currentRid = this.currentBean.mRid;
      } else {
         this.currentRid = 0;
      }

      this.updateInfo();
      this.prepared = false;
      this.cachedDuration = 0;
      // Seek bar, secondary bar, time and duration go back to zero for the new item.
      this.seekStep = 0L;
      this.progressSeekBar.setProgress(0);
      this.progressSeekBar.setSecondaryProgress(0);
      this.timeText.setText(DurationFormatter.format(0L));
      durationText.setText(DurationFormatter.format(0L));
   }

   /**
    * Seeks to the position saved for the current item and moves the bar on the 0–1000 scale; for
    * example, 30,000 ms of 120,000 ms sets progress 250.
    */
   private void restoreSavedProgress() {
      if (this.currentBean != null) {
         int position = PlayRecordUtils.getPlayPosition(this.currentBean);
         if (position > 0) {
            if (this.videoPlayer != null) {
               this.videoPlayer.seekTo(position);
            }

            int duration = this.getDuration();
            if (duration > 0) {
               // Progress is set only when a duration is known, to avoid dividing by 0.
               this.progressSeekBar.setProgress((int)((float)position * 1000.0F / (float)duration));
            }
         }
      }

   }

   /**
    * Switches the overlay to a stage. The loading view, end page and buffering tip are set first,
    * then stage-specific work runs; playState is assigned last, so the methods called here still
    * see the previous stage.
    */
   private void setPlayStage(int stage) {
      this.setLoadingVisible(stage == STATE_LOADING);
      // End page is visible only for COMPLETED and ERROR.
      this.endPageLayout.setVisibility(stage != STATE_COMPLETED && stage != STATE_ERROR ? View.GONE : View.VISIBLE);
      this.bufferingTips.setVisibility(stage == STATE_BUFFERING ? View.VISIBLE : View.GONE);
      switch(stage) {
      case STATE_IDLE:
         this.hideLoading();
         break;
      case STATE_PLAYING:
         // Reaching PLAYING ends any pending seek, so position updates move the bar again.
         this.seekPending = false;
         break;
      case STATE_LOADING:
      default:
         break;
      // On completion the host advances to the next item when one is attached; without a host, the
      // end page is shown instead.
      case STATE_COMPLETED:
         if (this.playerControl != null) {
            this.playerControl.next();
         } else {
            this.showEndPage();
         }
         break;
      // On error the failure view is shown and the 10 s automatic-next countdown starts.
      case STATE_ERROR:
         this.showPlayError();
         this.startNextCountdown();
      }

      // Assigned after the switch, so showEndPage and the other calls above run under the old
      // playState.
      this.playState = stage;
   }

   /**
    * Moves the bar and time text to a position; with sendSeek false only the UI changes. On the
    * 0–1000 scale, 45,000 ms of 180,000 ms gives 250.
    */
   private void seekToPosition(long positionMs, boolean sendSeek) {
      int duration = this.getDuration();
      if (duration > 0) {
         // The bar moves only when a duration is known.
         this.progressSeekBar.setProgress((int)((float)positionMs * 1000.0F / (float)duration));
         this.timeText.setText(DurationFormatter.format((int)positionMs));
      }

      // In cast mode the seek goes to the cast controller, otherwise to the local player.
      if (sendSeek) {
         if (isAdShowing()) {
            if (castScreenController != null) {
               castScreenController.seek((int)positionMs);
            }
         } else if (this.videoPlayer != null) {
            this.videoPlayer.seekTo((int)positionMs);
         }
      }

   }

   private void hideLoading() {
      this.animateLoading(false);
   }

   /**
    * Shows the large countdown in full screen and the small one otherwise, starting at 3;
    * countdownHandler counts it down.
    */
   private void startAdCountDown() {
      this.adCountdownActive = true;
      if (isFullscreenMode()) {
         this.smallAdCountDown.setVisibility(View.GONE);
         this.fullAdCountDown.setVisibility(View.VISIBLE);
         videoAdView.showTitle();
      } else {
         this.smallAdCountDown.setVisibility(View.VISIBLE);
         this.fullAdCountDown.setVisibility(View.GONE);
         videoAdView.hideTitle();
      }

      // The first value, 3, is shown at once; the first handler message arrives 1 s later and
      // shows 2.
      Spanned countdownText = Html.fromHtml(activity.getResources().getString(R.string.ad_count_down, "3"));
      this.fullAdCountDown.setText(countdownText);
      this.smallAdCountDown.setText(countdownText);
      this.countdownHandler.sendEmptyMessageDelayed(MSG_AD_COUNT_DOWN, 1000L);
   }

   /**
    * Opens the DLNA device dialog and registers this class to receive onDeviceSelected; for a
    * video without casting support, a toast is shown instead.
    */
   private void startCastScreen() {
      if (playerControl != null && playerControl.supportsCastScreen()) {
         DLNAManager.getInstance().showDeviceDialog(this.activity);
         DLNAManager.getInstance().setOnDeviceSelectedListener(this);
         this.stopAutoHideTimer();
      } else {
         CustomToast.showRes(R.string.this_video_not_support_cast_screen);
      }
   }

   /**
    * Shows the completion view and clears the lock, so the end-page buttons are not blocked by
    * onClick's lock check.
    */
   private void showEndPage() {
      this.locked = false;
      lockButton.setVisibility(View.GONE);
      retryButton.setVisibility(View.GONE);
      endCompleteLayout.setVisibility(View.VISIBLE);
      endTipNext.setVisibility(View.GONE);
      endTip.setVisibility(View.GONE);
      progressDialogText.setVisibility(View.GONE);
      // The random share text goes into endTip, which this method has just hidden.
      endTip.setText(pickShareText());
      // endPageLayoutRef is looked up by the same id as endPageLayout, and it is hidden when no
      // item is current.
      endPageLayoutRef.setVisibility(this.currentBean == null ? View.GONE : View.VISIBLE);
   }

   /**
    * Clears the lock and shows the retry button with the failure text in endTip.
    */
   private void showPlayError() {
      this.locked = false;
      lockButton.setVisibility(View.GONE);
      retryButton.setVisibility(View.VISIBLE);
      endCompleteLayout.setVisibility(View.GONE);
      endTip.setVisibility(View.VISIBLE);
      endTip.setText("视频播放失败");
   }

   /**
    * Showing the loading view resets progressValue and starts the animator; hiding it cancels the
    * animator.
    */
   private void setLoadingVisible(boolean visible) {
      loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      if (visible) {
         loadingTitle.setText("正在努力加载");
         // Restarts the progressHandler sweep from 0.
         progressValue = 0;
         animateLoading(true);
      } else {
         animateLoading(false);
      }

   }

   @SuppressLint({"NewApi"})
   private void animateLoading(boolean start) {
      if (start) {
         if (this.loadingAnimator == null) {
            // setTarget only records the view; the visible motion comes from the update listener
            // below.
            this.loadingAnimator = ValueAnimator.ofInt(10, 90);
            loadingAnimator.setTarget(loadingSeekBar);
            loadingAnimator.setDuration(3000L);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.REVERSE);
            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  int value = (Integer)animation.getAnimatedValue();
                  loadingSeekBar.setProgress(value);
               }
            });
         }

         // A running animator is not started again, so repeated show calls do not jump the bar
         // back to 10.
         if (!this.loadingAnimator.isRunning()) {
            this.loadingAnimator.start();
         }
      } else if (this.loadingAnimator != null) {
         this.loadingAnimator.cancel();
      }

   }

   /**
    * Fades in or hides the title bar, control bar and playlist together, sets the lock button, and
    * shows the ad title only while the controls are hidden.
    */
   private void setControlsVisible(boolean visible) {
      View[] views = new View[]{this.titleLayout, this.controlLayout, this.playlistView};
      int count = views.length;

      for(int i = 0; i < count; ++i) {
         View view = views[i];
         if (visible) {
            this.fadeInView(view);
         } else {
            this.hideView(view);
         }
      }

      // Unlocked, the lock button goes with the controls, except on the completed and error
      // stages; locked, it always stays visible so the user can unlock.
      if (!this.locked) {
         if (visible) {
            if (this.playState != STATE_COMPLETED && this.playState != STATE_ERROR) {
               lockButton.setVisibility(View.VISIBLE);
            } else {
               lockButton.setVisibility(View.GONE);
            }
         } else {
            lockButton.setVisibility(View.GONE);
         }
      } else {
         lockButton.setVisibility(View.VISIBLE);
      }

      // The ad title is hidden while the controls cover the video.
      if (visible) {
         videoAdView.hideTitle();
      } else {
         videoAdView.showTitle();
      }

   }

   private void showProgressText(String text) {
      progressDialogText.setVisibility(View.VISIBLE);
      progressDialogText.setText(text);
      timeText.setText(text);
   }

   /**
    * Either way the auto-hide timer stops, so the small window does not close under the share
    * panel.
    */
   private void setSharesVisible(boolean visible) {
      sharesLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      stopAutoHideTimer();
   }

   /**
    * The view becomes visible at once; on API 11 and up its alpha also animates from 0 to 1 over
    * 500 ms.
    */
   private void fadeInView(View view) {
      view.setVisibility(View.VISIBLE);
      if (Build.VERSION.SDK_INT >= 11) {
         ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
         fadeIn.setDuration(500L);
         fadeIn.start();
      }

   }

   /**
    * Ticks every 250 ms, 25 times. Any tick outside mode 1 while not casting and playing stops it;
    * after 25 ticks, about 6 s, it leaves the small window.
    */
   private void startAutoHideTimer() {
      if (this.autoHideTimer == null) {
         this.autoHideTimer = new LoopTimer(new LoopTimer.Callback() {
            @Override
            public void onTick(LoopTimer timer) {
               // Stopping here does not skip the tick-count check below in the same tick.
               if (MvPluginController.this.displayMode != MvPluginController.MODE_SMALL_WINDOW || MvPluginController.this.castMode || MvPluginController.this.playState != MvPluginController.STATE_PLAYING) {
                  timer.stop();
               }

               // The 25th tick, about 6 s after start, closes the small window through
               // toggleFullScreen.
               if (timer.getTickCount() >= 25) {
                  timer.stop();
                  MvPluginController.this.exitSmallWindowIfShown();
               }

            }
         });
      }

      // A running timer is left as it is rather than started again.
      if (!this.autoHideTimer.isRunning()) {
         this.autoHideTimer.start(250, 25);
      }

   }

   private void stopAutoHideTimer() {
      if (this.autoHideTimer != null && this.autoHideTimer.isRunning()) {
         this.autoHideTimer.stop();
      }

   }

   private void exitSmallWindowIfShown() {
      if (this.displayMode == MODE_SMALL_WINDOW) {
         this.toggleFullScreen();
      }

   }

   private void enterSmallWindowIfFullscreen() {
      if (this.displayMode == MODE_FULLSCREEN) {
         this.toggleFullScreen();
      }

   }

   /**
    * Switches between full screen (ratio 0) and the small window (ratio 1). It does nothing during
    * an animation or before the player has a video view, and it measures the layout on first use.
    */
   private void toggleFullScreen() {
      if (this.displayMode != MODE_ANIMATING) {
         if (this.videoPlayer != null && this.videoPlayer.getVideoView() != null) {
            // layoutLeft still 0 means computeLayoutSize has not yet given a usable origin.
            if (this.layoutLeft == 0) {
               this.computeLayoutSize();
            }

            // Animated path, used when the player allows it and on API 11 and up; otherwise the
            // layout jumps straight to its end state.
            if (this.videoPlayer.isAnimationSupported() && Build.VERSION.SDK_INT >= 11) {
               if (this.displayMode == MODE_SMALL_WINDOW) {
                  this.setControlsVisible(false);
                  // Going to full screen runs 100 down to 1, so the ratio ends at 1/100 = 0.01
                  // rather than 0; the controls are hidden before the video grows.
                  this.animateLayoutRatio(100, 1, 400, new AnimatorListenerAdapter() {
                     @Override
                     public void onAnimationEnd(Animator animation) {
                        displayMode = MODE_FULLSCREEN;
                     }
                  });
               } else {
                  this.animateLayoutRatio(1, 100, 400, new AnimatorListenerAdapter() {
                     @Override
                     public void onAnimationEnd(Animator animation) {
                        MvPluginController.this.setControlsVisible(true);
                        MvPluginController.this.displayMode = MODE_SMALL_WINDOW;
                        MvPluginController.this.startAutoHideTimer();
                     }
                  });
               }

               // Set right after the animation starts, so toggles during the 400 ms are ignored
               // until an end listener sets the final mode.
               this.displayMode = MODE_ANIMATING;
            } else if (this.displayMode == MODE_SMALL_WINDOW) {
               this.setControlsVisible(false);
               this.applyLayoutRatio(0.0D);
               this.displayMode = MODE_FULLSCREEN;
            } else {
               this.setControlsVisible(true);
               this.applyLayoutRatio(1.0D);
               this.displayMode = MODE_SMALL_WINDOW;
               this.startAutoHideTimer();
            }

         }
      }
   }

   /**
    * Does nothing without a current bean; otherwise it sets the title, builds the playlist adapter
    * once from the current playlist, then highlights and scrolls to the current index.
    */
   private void updateInfo() {
      if (this.currentBean != null) {
         titleText.setText(currentBean.mName);
         // Runs only when the list has no adapter, so the data is loaded on the first call.
         if (playlistView.getAdapter() == null) {
            playlistAdapter = new VideoPlaylistAdapter();
            playlistView.setAdapter(playlistAdapter);
            CurPlaylist playlist = PlaylistManager.getInstance().getCurPlaylist();
            playlistAdapter.setData(playlist);
         }

         playlistAdapter.setSelectedPosition(playlistView, PlaylistManager.getInstance().getCurrentIndex());
         playlistView.setSelection(PlaylistManager.getInstance().getCurrentIndex());
      }
   }

   /**
    * Passes false to the notification's play-state update on every call.
    */
   private void refreshPlayIcon() {
      NotificationUtils.getInstance().updatePlayState(false);
   }

   /**
    * Pauses content while any ad is visible, and returns whether one is.
    */
   private boolean pauseIfAdShowing() {
      if (this.isAdVisible()) {
         if (this.playerControl != null && this.playerControl.isPlaying()) {
            this.playerControl.togglePlayPause();
         }

         return true;
      } else {
         return false;
      }
   }

   // Fits the control layout into the reference area and stores the margins used to scale the video.
   private void computeLayoutSize() {
      View sizeView = this.pluginView.findViewById(R.id.layout_for_cal_size);
      int[] location = new int[2];
      sizeView.getLocationInWindow(location);
      int areaWidth = sizeView.getWidth();
      int areaHeight = sizeView.getHeight();
      int screenHeight = DeviceInfo.HEIGHT;
      int screenWidth = DeviceInfo.WIDTH;
      // Compares the area with the landscape screen, where DeviceInfo.HEIGHT is the width. For a
      // 960×540 area on a 1920×1080 screen, min(960/1920, 540/1080) gives 0.5.
      this.layoutRatio = Math.min((double)areaWidth * 1.0D / (double)screenHeight, (double)areaHeight * 1.0D / (double)screenWidth);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.controlLayout.getLayoutParams();
      int topMargin = params.topMargin;
      int leftMargin = params.leftMargin;
      int rightMargin = params.rightMargin;
      int bottomMargin = params.bottomMargin;
      // Centres the scaled screen in the area plus the original margins; in the example above,
      // with zero margins, (960 − 1920×0.5)/2 is 0.
      int horizontalMargin = (int)(((double)(rightMargin + leftMargin + areaWidth) - (double)screenHeight * this.layoutRatio) / 2.0D);
      int verticalMargin = (int)(((double)(bottomMargin + topMargin + areaHeight) - this.layoutRatio * (double)screenWidth) / 2.0D);
      params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
      this.controlLayout.setLayoutParams(params);
      // Window x of the area, shifted by the change in left margin. Because 0 means unmeasured, an
      // area at x 0 with an unchanged margin is measured again on each toggle.
      this.layoutLeft = location[0] + (horizontalMargin - leftMargin);
      this.layoutTop = location[1] + verticalMargin - topMargin;
      // screenWidth is DeviceInfo.WIDTH, so this correction and videoOffsetX are always 0.
      this.layoutTop -= (DeviceInfo.WIDTH - screenWidth) / 2;
      // Space left to the right and below the scaled video, given the full-size screen.
      this.layoutRightOffset = (int)((double)screenHeight * (1.0D - this.layoutRatio)) - this.layoutLeft;
      this.layoutBottomOffset = (int)((double)screenWidth * (1.0D - this.layoutRatio)) - this.layoutTop;
      this.videoOffsetX = (DeviceInfo.WIDTH - screenWidth) / 2;
   }

   /**
    * Places the video view and info layout for a ratio from 0 (full screen) to 1 (small window),
    * mixing the player's original margins with the measured offsets; it does nothing without a
    * player or video view.
    */
   private void applyLayoutRatio(double ratio) {
      if (this.videoPlayer == null) {
         return;
      }

      View videoView = this.videoPlayer.getVideoView();
      if (videoView == null) {
         return;
      }
      RelativeLayout.LayoutParams videoParams = 
              new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      int oriTopMargin = this.videoPlayer.getOriTopMargin();
      int oriLeftMargin = this.videoPlayer.getOriLeftMargin();
      // The original margins scale from 1 at ratio 0 down to layoutRatio at ratio 1: with oriTop
      // 40, layoutRatio 0.5 and ratio 0.5, the result is 40 × (0.25 + 0.5) = 30.
      double scaledTopMargin = (double)oriTopMargin * (ratio * this.layoutRatio + (1.0D - ratio));
      double scaledLeftMargin = (double)oriLeftMargin * ((1.0D - ratio) + this.layoutRatio * ratio);
      int controlWidth = controlLayout.getWidth();
      // Once the control layout has been measured, the right offset is taken from its real width
      // instead of the value from computeLayoutSize.
      if (controlWidth != 0) {
         this.layoutRightOffset = DeviceInfo.HEIGHT - (controlWidth + this.layoutLeft);
      }

      int rightMargin = (int)((double)this.layoutRightOffset * ratio + scaledLeftMargin);
      // Both the video and the info layout get an extra 7 dp on the right.
      int extraRightPx = (int)DensityUtils2.dpToPx(7.0F);
      int videoRightMargin = rightMargin + extraRightPx;
      int videoBottomMargin = (int)((double)this.layoutBottomOffset * ratio + scaledTopMargin);
      videoParams.setMargins((int)((double)this.layoutLeft * ratio + scaledLeftMargin), (int)((double)this.layoutTop * ratio + scaledTopMargin), videoRightMargin, videoBottomMargin);
      videoView.setLayoutParams(videoParams);
      RelativeLayout.LayoutParams infoParams = 
              new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      int infoExtraRightPx = (int)DensityUtils2.dpToPx(7.0F);
      // The info layout uses only the scaled offsets, without the player's original margins.
      infoParams.setMargins((int)((double)this.layoutLeft * ratio), (int)((double)this.layoutTop * ratio), (int)((double)this.layoutRightOffset * ratio) + infoExtraRightPx, 
              (int)((double)this.layoutBottomOffset * ratio));
      mvInfoLayout.setLayoutParams(infoParams);
   }

   /**
    * Animates the ratio by dividing each integer value by the larger endpoint, so 1..100 becomes
    * 0.01..1.0 over durationMs.
    */
   private void animateLayoutRatio(int from, int to, int durationMs, AnimatorListenerAdapter listener) {
      ValueAnimator animator = ValueAnimator.ofInt(from, to);
      animator.setDuration(durationMs);
      // Final so that the update listener can read it.
      final int maxValue = Math.max(from, to);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator animation) {
            int value = (Integer)animation.getAnimatedValue();
            MvPluginController.this.applyLayoutRatio((double)value * 1.0D / (double)maxValue);
         }
      });
      animator.addListener(listener);
      animator.start();
   }

   private void hideProgressText() {
      this.progressDialogText.setVisibility(View.GONE);
   }

   /**
    * Shows 10 s and ticks once per second; each tick decrements and updates the text, and the tick
    * that finds 0 asks the host for the next item and stops, eleven ticks in all. The timer is
    * built once and started again on later errors.
    */
   private void startNextCountdown() {
      this.nextCountdown = 10;
      this.endTipNext.setVisibility(View.VISIBLE);
      this.endTipNext.setText(this.nextCountdown + "秒后自动播放下一首");
      if (this.nextCountdownTimer == null) {
         this.nextCountdownTimer = new LoopTimer(new LoopTimer.Callback() {
            @Override
            public void onTick(LoopTimer timer) {
               // The tick at 0 plays the next item; it runs through the host, so nothing plays
               // when there is no host.
               if (nextCountdown <= 0) {
                  if (playerControl != null) {
                     playerControl.playNextAuto();
                  }

                  timer.stop();
               } else {
                  nextCountdown--;
                  endTipNext.setText(nextCountdown + "秒后自动播放下一首");
               }

            }
         });
      }

      // Starts the reused timer with a 1000 ms interval.
      this.nextCountdownTimer.start(1000);
   }

   /**
    * Returns the cached duration, reading it again while it is 0 or less: from the bean's
    * mDuration in cast mode, otherwise from the local player. It stays 0 when neither is
    * available.
    */
   private int getDuration() {
      if (this.cachedDuration <= 0) {
         if (this.isAdShowing()) {
            // In cast mode the local player is paused, so the bean's stored duration is used.
            if (this.currentBean != null) {
               this.cachedDuration = this.currentBean.mDuration;
            }
         } else if (this.videoPlayer != null) {
            this.cachedDuration = this.videoPlayer.getDuration();
         }

         // The duration text is refreshed on every call that had to read the value.
         this.durationText.setText(DurationFormatter.format(this.cachedDuration));
      }

      return this.cachedDuration;
   }

   public void shareTo(SHARE_MEDIA media) {
      ShareHelper.getInstance().shareVideoWithMedia(this.activity, this.currentBean, media);
   }

   /**
    * Returns the value of the loading animation shown on loadingSeekBar.
    */
   @Override
   public int getBufferProgress() {
      return this.loadingSeekBar.getProgress();
   }

   @Override
   public void setProgress(int progress) {
   }

   @Override
   public void setDuration(int duration) {
      this.durationText.setText(DurationFormatter.format(duration));
   }

   /**
    * Maps player states to the overlay. In cast mode PREPAREING, COMPLETED and ERROR leave the
    * stage alone, and PREPARED returns before refreshPlayIcon.
    */
   @Override
   public void onPlayStateChanged(PlayState state) {
      switch(state) {
      case PREPAREING:
         this.onPreparing();
         // In cast mode the loading view stays hidden.
         if (!this.isAdShowing()) {
            this.setPlayStage(STATE_LOADING);
         }
         break;
      case PREPARED:
      case BUFFERING:
      case PLAYING:
         // PREPARED logs the load, clears the duration and seek-range caches, and keeps the
         // loading stage until PLAYING arrives.
         if (state == PlayState.PREPARED) {
            this.prepared = true;
            PlayVideoLog.getInstance().setPlayState(1);
            PlayVideoLog.getInstance().markLoadTime();
            this.cachedDuration = 0;
            this.seekStep = 0L;
            return;
         } else {
            if (state == PlayState.BUFFERING) {
               // BUFFERING shows the tip only once playback has started, so buffering before the
               // first frame keeps the loading view.
               if (this.playState == STATE_PLAYING || this.playState == STATE_BUFFERING) {
                  this.setPlayStage(STATE_BUFFERING);
               }
            } else {
               this.setPlayStage(STATE_PLAYING);
            }

            // A visible ad pauses the content that just started.
            this.pauseIfAdShowing();
            this.seekPending = false;
            this.playPauseButton.setStatusImage("mv_pause_v2", this.activity);
         }
         break;
      case PAUSED:
      case STOPPED:
         this.playPauseButton.setStatusImage("mv_play_v2", this.activity);
         break;
      case COMPLETED:
         PlayVideoLog.getInstance().setPlayState(2);
         // Completion and error reset the saved position to 0, so the item starts from the
         // beginning next time.
         if (this.currentBean != null) {
            PlayRecordUtils.savePlayPosition(this.currentBean, 0);
         }

         if (!this.isAdShowing()) {
            this.setPlayStage(STATE_COMPLETED);
         }
         break;
      case ERROR:
         PlayVideoLog.getInstance().setPlayState(0);
         if (this.currentBean != null) {
            PlayRecordUtils.savePlayPosition(this.currentBean, 0);
         }

         if (!this.isAdShowing()) {
            this.setPlayStage(STATE_ERROR);
         }
         break;
      default:
         break;
      }

      this.refreshPlayIcon();
   }

   @Override
   public void onPlayPositionUpdate(int position) {
      // Updates are ignored while a seek is pending, the seek bar is dragged or a finger is on the
      // video.
      if (!this.seekPending && !this.seekTracking && !this.userTouching) {
         // UI and play record update only when the position moves more than 900 ms from the last
         // update: from 10,000, an update at 10,900 is skipped and one at 11,000 is applied.
         if (Math.abs(position - this.lastReportTime) > 900) {
            this.lastReportTime = position;
            this.seekToPosition(position, false);
            PlayVideoLog.getInstance().setEndPlayTime(position);
            if (this.currentBean != null) {
               PlayRecordUtils.savePlayPosition(this.currentBean, position);
            }

            // Percent played from the cached duration; for example, 30,000 of 120,000 ms shows
            // 25%.
            playPercentText.setText("已经播放了：" + (int)((float)position / (float)this.cachedDuration * 100.0F) + "%");
         }

         // An unchanged position means playback is stalled, so the buffering tip is shown.
         if (this.lastPlayPosition != position) {
            // The first moving update after a stall only marks the state as playing; the next one
            // records the stall time and hides the tip.
            if (this.playState == STATE_BUFFERING) {
               this.playState = STATE_PLAYING;
            } else {
               // Stall time runs from the first unchanged update to the movement that follows and
               // is added to the play log.
               if (this.loadingStartTime != -1L) {
                  Logger.debug("loadingTime", "loadingTime----" + (System.currentTimeMillis() - this.loadingStartTime));
                  PlayVideoLog.getInstance().addBufferingTime(System.currentTimeMillis() - this.loadingStartTime);
                  this.loadingStartTime = -1L;
               }

               this.bufferingTips.setVisibility(View.GONE);
            }
         } else if (this.bufferingTips.getVisibility() == View.GONE) {
            this.bufferingTips.setVisibility(View.VISIBLE);
            this.playState = STATE_BUFFERING;
            if (this.loadingStartTime == -1L) {
               this.loadingStartTime = System.currentTimeMillis();
            }
         }

         this.lastPlayPosition = position;
      } else {
         // When an update is ignored while buffering, the stall timer restarts from now, so
         // dragging time is not counted as a stall.
         if (this.playState == STATE_BUFFERING) {
            this.loadingStartTime = System.currentTimeMillis();
         }

      }
   }

   @Override
   public void onSeekEnd() {
      this.seekPending = false;
   }

   @Override
   public VideoCacheCallback getVideoPlayer() {
      return this.videoPlayer;
   }

   @Override
   public View getPlugin() {
      return this.pluginView;
   }

   @Override
   public void setTitle(String title) {
      titleText.setText(title);
   }

   /**
    * Hides and releases the ad view and clears the countdown flag; loadAd calls it before loading
    * a new ad.
    */
   @Override
   public void showAd() {
      if (this.videoAdView != null) {
         videoAdView.setVisibility(View.GONE);
         videoAdView.release();
         this.adCountdownActive = false;
      }

   }

   /**
    * Returns castMode; the callers use it to send progress, seek and duration to the cast
    * controller.
    */
   @Override
   public boolean isAdShowing() {
      return this.castMode;
   }

   /**
    * Reapplies the margins for the current mode once the layout has been measured; it does nothing
    * while animating.
    */
   public void applyCurrentLayoutRatio() {
      if (this.layoutLeft != 0) {
         if (this.displayMode == MODE_FULLSCREEN) {
            this.applyLayoutRatio(0.0D);
         } else if (this.displayMode == MODE_SMALL_WINDOW) {
            this.applyLayoutRatio(1.0D);
         }

      }
   }

   /**
    * Hides only the download label, and only when no item is current.
    */
   @Override
   public void hideControls() {
      if (this.currentBean == null) {
         downloadText.setVisibility(View.GONE);
      }

   }

   @Override
   public boolean isControlsShowing() {
      return false;
   }

   @Override
   public void showControls() {
   }

   public void onStop() {
   }

   @Override
   public void setVideoPlayerHost(VideoCacheCallback player) {
      this.videoPlayer = player;
      // A player attached in the small window gets the small-window layout immediately.
      if (this.displayMode == MODE_SMALL_WINDOW) {
         this.applyLayoutRatio(1.0D);
      }
   }

   /**
    * Shows the cached percent and mirrors it on the secondary bar.
    */
   @Override
   public void onBufferingUpdate(int percent) {
      if (this.cachePercentText != null) {
         cachePercentText.setText("缓存进度：" + percent + "%");
      }

      if (this.progressSeekBar != null) {
         // Multiplied by 10 to match the 0–1000 scale that seekToPosition uses for progress, so
         // 45% becomes 450.
         this.progressSeekBar.setSecondaryProgress(percent * 10);
      }

   }

   @Override
   public void onClick(View view) {
      // While locked, every click except the lock button falls into this empty branch and changes
      // nothing.
      if (this.locked && view.getId() != R.id.video_lock_op) {
      }
      else {
         switch(view.getId()) {
         case R.id.btn_back:
            if (this.playerControl != null) {
               this.playerControl.goBack();
            }
            break;
         case R.id.btn_end_replay:
            if (this.videoPlayer != null) {
               // The play log is reported and reset before the replay, so the new run starts a
               // fresh record.
               PlayVideoLog.getInstance().report();
               PlayVideoLog.getInstance().reset();
               this.videoPlayer.replay();
            }
            break;
         case R.id.btn_end_share_circle:
         case R.id.btn_share_circle:
            SHARE_MEDIA media = SHARE_MEDIA.WEIXIN_CIRCLE;
            this.shareTo(media);
            // End-page and in-player share buttons share a case; the id check picks the suffix, so
            // btn_end_share_circle logs CIRCLE_END.
            AnalyticsManager.Ins_Analytics.sendEvent("event_share", this.getShareEventName(media, view.getId() != R.id.btn_share_circle));
            break;
         case R.id.btn_end_share_qq:
         case R.id.btn_share_qq:
            media = SHARE_MEDIA.QQ;
            this.shareTo(media);
            AnalyticsManager.Ins_Analytics.sendEvent("event_share", this.getShareEventName(media, view.getId() != R.id.btn_share_qq));
            break;
         case R.id.btn_end_share_wx:
         case R.id.btn_share_wx:
            media = SHARE_MEDIA.WEIXIN;
            this.shareTo(media);
            AnalyticsManager.Ins_Analytics.sendEvent("event_share", this.getShareEventName(media, view.getId() != R.id.btn_share_wx));
            break;
         case R.id.btn_next:
            if (this.playerControl != null) {
               this.pauseAd();
               this.playerControl.next();
            }
            break;
         case R.id.btn_play_pause:
            // In cast mode play/pause disconnects casting and returns before refreshPlayIcon.
            if (this.isAdShowing()) {
               this.castScreenController.disconnect();
               return;
            } else if (this.playerControl != null) {
               this.playerControl.togglePlayPause();
            }
            break;
         case R.id.btn_retryplay:
            if (nextCountdownTimer != null && nextCountdownTimer.isRunning()) {
               nextCountdownTimer.stop();
            }

            if (this.videoPlayer != null) {
               PlayVideoLog.getInstance().report();
               PlayVideoLog.getInstance().reset();
               this.videoPlayer.replay();
            }
            break;
         case R.id.cast_screen_tv:
            // This label and tv_download send markSafe for the current rid with flags 1 and 0;
            // sendRequest shows the reply as a toast.
            if (this.currentBean != null) {
               this.sendRequest(NetworkApi.markSafe(this.currentBean.mRid, 1));
            }
            break;
         case R.id.layout_shares:
            // Closing the panel resumes playback only when opening it paused playback, and never
            // in cast mode.
            if (this.playerControl != null && !this.playerControl.isPlaying() && this.shareReturned && !this.isAdShowing()) {
               this.playerControl.togglePlayPause();
            }

            this.shareReturned = false;
            this.setSharesVisible(false);
            break;
         case R.id.main_layout:
            // The click that ends a swipe seek is ignored, because gestureSeeking stays set until
            // the next ACTION_DOWN; in cast mode every tap is ignored.
            if (this.gestureSeeking || this.castMode) {
               return;
            }
            // In full screen while locked, a tap just shows or hides the lock button.
            if (this.isLocked() && this.isFullscreenMode()) {
               lockButton.setVisibility(this.lockButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
               this.toggleFullScreen();
            }
            break;
         case R.id.share_tv:
            // Opening the panel pauses playing content and records that, so closing the panel can
            // resume it.
            if (this.playerControl != null && this.playerControl.isPlaying() && !this.isAdShowing()) {
               this.shareReturned = true;
               this.playerControl.togglePlayPause();
            }

            this.setSharesVisible(true);
            break;
         case R.id.tv_download:
            if (this.currentBean != null) {
               this.sendRequest(NetworkApi.markSafe(this.currentBean.mRid, 0));
            }
            break;
         case R.id.video_lock_op:
            this.toggleLock();
         }

         // Runs after each handled click except the early returns above.
         this.refreshPlayIcon();
         
      }
   }

   /**
    * Stops the auto-hide timer, banner, cast controller, DLNA, pending handler messages, net speed
    * sampling and loading animation.
    */
   @Override
   public void onDestroy() {
      this.stopAutoHideTimer();
      if (bannerAdView != null) {
         bannerAdView.hideBanner();
      }

      if (castScreenController != null) {
         castScreenController.destroy();
         castScreenController = null;
      }

      // Released on every destroy, whether or not casting was used.
      DLNAManager.getInstance().release();
      if (this.countdownHandler != null) {
         this.countdownHandler.removeCallbacksAndMessages(null);
      }

      if (this.netSpeedTimer != null) {
         this.netSpeedTimer.stop();
      }

      if (this.loadingAnimator != null) {
         this.loadingAnimator.cancel();
      }

   }

   /**
    * Turns horizontal drags on the main layout into a seek preview that is sent on release; it
    * returns false, so the touch is not consumed.
    */
   @Override
   public boolean onTouch(View view, MotionEvent event) {
      float x = event.getX();
      if (view.getId() == R.id.main_layout) {
         switch(event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            this.userTouching = true;
            this.touchDownX = x;
            this.gestureSeeking = false;
            // The start position comes from getPlayProgress, so in cast mode it is the cast
            // controller's position.
            this.touchStartTime = this.getPlayProgress();
            break;
         case MotionEvent.ACTION_MOVE:
            float deltaX = x - this.touchDownX;
            float distance = Math.abs(deltaX);
            if (!this.gestureSeeking && !this.isLocked()) {
               // A drag becomes a seek only while unlocked, while playing or buffering, and after
               // more than 80 px horizontally.
               if ((this.playState == STATE_PLAYING || this.playState == STATE_BUFFERING) && distance > SWIPE_THRESHOLD_PX) {
                  this.gestureSeeking = true;
                  this.stopAutoHideTimer();
               }
            }

            if (this.gestureSeeking && (this.playState == STATE_PLAYING || this.playState == STATE_BUFFERING)) {
               long duration = this.getDuration();
               long seekRange = this.calcSeekStep(duration);
               if (DeviceInfo.HEIGHT > 0) {
                  // A full landscape width (DeviceInfo.HEIGHT) maps to the whole seek range: on a
                  // 1920 px width with a 150,000 ms range, starting at 60,000 ms, a 480 px drag
                  // right targets 97,500 ms.
                  this.seekTargetTime = (int)(this.touchStartTime + deltaX * seekRange / DeviceInfo.HEIGHT);
               }

               // Clamped to the range from 0 to the duration.
               if (this.seekTargetTime > duration) {
                  this.seekTargetTime = duration;
               }

               if (this.seekTargetTime < 0L) {
                  this.seekTargetTime = 0L;
               }

               this.showProgressText(DurationFormatter.format((int)this.seekTargetTime));
               // Moves the bar only; the seek itself is sent on ACTION_UP.
               this.seekToPosition(this.seekTargetTime, false);
            }
            break;
         case MotionEvent.ACTION_UP:
            this.hideProgressText();
            if (this.gestureSeeking && (this.playState == STATE_PLAYING || this.playState == STATE_BUFFERING)) {
               // A seek is sent only when the stage is still playing or buffering on release.
               this.seekToPosition(this.seekTargetTime, true);
            }

            this.userTouching = false;
         }
      }

      return false;
   }

   /**
    * Enters cast mode, sets up the cast controller, starts casting from startPosition, pauses the
    * local player and stops the auto-hide timer.
    */
   @Override
   public void setAdVisible(boolean openAd, int startPosition) {
      this.castMode = true;
      // A ViewStub can be inflated only once, so the controller is built on first use and kept
      // until onDestroy.
      if (this.castScreenController == null) {
         View castView = this.castScreenStub.inflate();
         this.castScreenController = new CastScreenController(this.activity, this, castView);
      }

      // The cast controller receives the open-ad flag, the start position and the start ad unit.
      this.castScreenController.startCast(openAd, startPosition, AdUnitName.LONG_VIDEO_START_AD);
      if (this.videoPlayer != null) {
         this.videoPlayer.pauseForCast();
      }

      this.stopAutoHideTimer();
   }

   /**
    * Remembers the callback, then either signals at once that there is no ad, or resets and loads
    * the ad view.
    */
   @Override
   public void loadAd(boolean hasAd, Callback<Object> callback, AdUnitName adUnitName) {
      if (callback != null) {
         this.adCallback = callback;
      }

      // With no ad, the callback fires only in cast mode.
      if (!hasAd) {
         if (this.isAdShowing() && this.adCallback != null) {
            this.adCallback.onCallback(null, null);
         }

      } else {
         this.showAd();
         // When the ad starts, cast mode gets the callback; otherwise paused content is resumed.
         this.videoAdView.loadAndShow(this.activity, this.currentBean, adUnitName, new VideoAdView.PlaybackListener() {
            @Override
            public void onStart() {
               // In cast mode the stored callback is told that the ad started.
               if (MvPluginController.this.isAdShowing()) {
                  if (MvPluginController.this.adCallback != null) {
                     MvPluginController.this.adCallback.onCallback(null, null);
                  }
               } else if (MvPluginController.this.playerControl != null && !MvPluginController.this.playerControl.isPlaying()) {
                  MvPluginController.this.playerControl.togglePlayPause();
               }

            }

            @Override
            public void onPlaybackChanged(boolean start) {
               // Ad playback start begins the banner outside cast mode; playback stop hides the
               // banner panel.
               if (start) {
                  if (!MvPluginController.this.isAdShowing()) {
                     MvPluginController.this.bannerAdView.startBanner(MvPluginController.this.activity);
                  }
               } else {
                  bannerAdView.setAdPanelVis(false);
               }

            }
         });
      }
   }

   /**
    * Ignores the flag and measures the layout geometry again.
    */
   @Override
   public void setLoading(boolean show) {
      this.computeLayoutSize();
   }

   /**
    * Saves the current position to the play log and play record; it is called before the host
    * switches items.
    */
   @Override
   public void pauseAd() {
      if (this.videoPlayer != null) {
         int position = this.getPlayProgress();
         PlayVideoLog.getInstance().setEndPlayTime(position);
         if (this.currentBean != null) {
            PlayRecordUtils.savePlayPosition(this.currentBean, position);
         }

      }
   }

   @Override
   public void setVisible(boolean visible) {
      this.pluginView.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * Refreshes the play icon and pauses the banner ads.
    */
   @Override
   public void resumeAd() {
      this.refreshPlayIcon();
      if (this.bannerAdView != null) {
         this.bannerAdView.pauseAds();
      }

   }

   @Override
   public void hideAd() {
      if (this.videoPlayer != null) {
         if (this.videoPlayer.isPlaying()) {
            this.playPauseButton.setStatusImage("mv_play_v2", this.activity);
         } else {
            this.playPauseButton.setStatusImage("mv_pause_v2", this.activity);
         }

         this.refreshPlayIcon();
      }

   }

   /**
    * With a player attached, restores the playing stage if the player is playing, closes the share
    * panel, sets the icon from the player state and resumes the banner outside cast mode.
    */
   @Override
   public void hideAdControls() {
      if (this.videoPlayer != null) {
         // Entering PLAYING here also clears seekPending.
         if (this.videoPlayer != null && this.videoPlayer.isPlaying()) {
            this.setPlayStage(STATE_PLAYING);
         }

         if (this.sharesLayout.getVisibility() == View.VISIBLE) {
            this.sharesLayout.setVisibility(View.GONE);
         }

         if (this.videoPlayer.isPlaying()) {
            this.playPauseButton.setStatusImage("mv_pause_v2", this.activity);
         } else {
            this.playPauseButton.setStatusImage("mv_play_v2", this.activity);
         }

         // Cleared so that a later panel close does not resume playback.
         this.shareReturned = false;
         this.refreshPlayIcon();
         if (this.bannerAdView != null) {
            if (!this.isAdShowing()) {
               this.bannerAdView.resumeAds();
            }

         }
      }
   }

   @Override
   public void onDeviceSelected(DlnaDevice device) {
      if (this.playerControl != null && this.playerControl.supportsCastScreen()) {
         // In the small window only the lock button is hidden; otherwise the small window opens first.
         // Local playback stops before casting starts from the current position.
         if (this.isSmallWindowMode()) {
            this.lockButton.setVisibility(View.GONE);
         } else {
            this.enterSmallWindowIfFullscreen();
         }

         if (!this.isAdShowing()) {
            if (this.videoPlayer != null) {
               this.videoPlayer.stop();
            }
         }

         // The argument is read before setAdVisible sets castMode, so casting starts from the
         // position read through getPlayProgress under the current mode.
         this.setAdVisible(false, this.getPlayProgress());
      } else {
         CustomToast.showRes(R.string.this_video_not_support_cast_screen);
      }

   }

   /**
    * Leaves cast mode: resumes the local player, detaches the cast controller, stops DLNA playback
    * and, when playLocally is set, has the host play the current index again.
    */
   @Override
   public void setFullScreen(boolean playLocally) {
      this.castMode = false;
      if (this.videoPlayer != null) {
         this.videoPlayer.resumeFromCast();
      }

      if (this.castScreenController != null) {
         // Detached rather than destroyed, so a later setAdVisible reuses the inflated view.
         this.castScreenController.detach();
      }

      DLNAManager.getInstance().stopPlay();
      // playLocally makes the host restart the current index; otherwise the local player only
      // resumes from cast.
      if (this.playerControl != null && playLocally) {
         this.playerControl.playAt(PlayerManager.getInstance().getCurrentIndex());
      }

   }

   /**
    * An ad counts as visible if its view is shown, the countdown is active or the ad view reports
    * one playing.
    */
   @Override
   public boolean isAdVisible() {
      return this.videoAdView.getVisibility() == View.VISIBLE || this.adCountdownActive || this.videoAdView.isAdShowing();
   }

   /**
    * Appends a new page to PlayerManager and the adapter; null or empty lists are ignored.
    */
   @Override
   public void setPlaylist(CommonBeanList list) {
      if (list != null && list.size() > 0) {
         if (this.playlistAdapter == null) {
            this.playlistAdapter = new VideoPlaylistAdapter();
            this.playlistView.setAdapter(this.playlistAdapter);
         }

         // Pages are appended only when PlayerManager already has a playlist; the adapter is
         // created either way.
         if (PlayerManager.getInstance().getPlaylist() != null) {
            PlayerManager.getInstance().appendList(list);
            this.playlistAdapter.addAll(list);
            // Load-more is turned back on only when the page reports more items.
            this.playlistView.setLoadMoreEnabled(list.HasMore());
            this.playlistAdapter.setSelectedPosition(this.playlistView, PlaylistManager.getInstance().getCurrentIndex());
         }
      }

   }
}
