/*
 * Shows a small floating player for one live room on top of the current screen. show or playVideo
 * sets the options and calls requestRoomList, whose cached or remote reply goes to handleRoomList.
 * handleRoomList picks the first room with real == 1, requires Wi-Fi, inflates the stub on first
 * use, fills in the room details and places the window. It then posts the room ids to the play-URL
 * endpoint, and handleStreamInfo decrypts the reply and starts either on-demand playback with a
 * seek or a live stream. A countdown ticking once a second mutes the players while another
 * activity is in front and releases everything when it reaches zero. Clicks either close the
 * window or open the full room.
 */
package com.melnodex.oldboy.live.manager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.LivebcUrlInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.NativeDES;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import org.json.JSONObject;

public class LivebcFloatControl
    implements View.OnClickListener, ITXVodPlayListener {

  /**
   * handleStreamInfo starts either this player or vodPlayer for each reply; release, pause and
   * resume act on whichever of the two is non-null.
   */
  private TXLivePlayer livePlayer;

  private TXVodPlayer vodPlayer;
  private TXLivePlayConfig playConfig;
  /**
   * Inflated once by initViews; handleRoomList returns at once if this is null, and list replies
   * that are empty or fail hide it.
   */
  private ViewStub viewStub;

  private View rootView;
  private ImageView coverImage;
  private ImageView authorAvatar;
  private TXCloudVideoView playerView;
  private TextView authorName, roomNameText, hotCountText;
  private View closeButton;
  private RoomInfo roomInfo;
  private View floatLayout;

  /**
   * Target position stored by startVodPlay and applied in onPlayEvent when the on-demand player
   * reports its event.
   */
  private int seekPosition = 0;
  private Context context;
  /**
   * Stops overlapping list requests: set just before the request is sent and cleared when
   * handleRoomList processes a reply.
   */
  private boolean requested;

  /**
   * alignLeft picks the bottom corner for the small layout. soundEnabled decides whether each
   * player is muted when it starts.
   */
  private boolean alignLeft, soundEnabled;

  private KwTimer countdownTimer;
  /**
   * Runs on each timer tick. It counts countdownSeconds down, and at zero or below it stops the
   * timer, sends an analytics event and calls release. On every tick, whenever the current
   * activity is not MainActivity, both players are muted.
   */
  private KwTimer.TickListener countdownCallback =
      new KwTimer.TickListener() {
        @Override
        public void onTick() {
          countdownSeconds--;
          if (countdownSeconds <= 0) {
            if (countdownTimer != null) {
              countdownTimer.stop();
            }
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LIVEBC_FLOAT",
                                                     "自动关闭");
            release();
          }

          if (!(App.getApp().getCurrentActivity() instanceof MainActivity)) {
            if (livePlayer != null) {
              livePlayer.setMute(true);
            }
            if (vodPlayer != null) {
              vodPlayer.setMute(true);
            }
          }
        }
      };
  /**
   * Seconds left before the window closes by itself. handleRoomList also reads it to choose the
   * layout: above 15 the window starts large in the centre and shrinks; otherwise it appears small
   * in a bottom corner.
   */
  private int countdownSeconds = 30;

  public LivebcFloatControl(Context context, ViewStub stub) {
    this.context = context;
    viewStub = stub;
  }

  /**
   * Must run before anything touches these view fields; handleRoomList calls it on first display.
   * Cover, player view and close button all send their clicks to onClick.
   */
  private void initViews() {
    rootView = viewStub.inflate();
    floatLayout = rootView.findViewById(R.id.fb_float);
    coverImage = rootView.findViewById(R.id.iv_cover);
    coverImage.setOnClickListener(this);
    authorAvatar = rootView.findViewById(R.id.iv_author);
    closeButton = rootView.findViewById(R.id.iv_close);
    authorName = rootView.findViewById(R.id.tv_author_name);
    roomNameText = rootView.findViewById(R.id.tv_livebc_name);
    hotCountText = rootView.findViewById(R.id.tv_live_hot);
    playerView = rootView.findViewById(R.id.float_live_play);
    ImageView livingImage = rootView.findViewById(R.id.iv_living);
    ImageLoader2.loadResource(context, R.drawable.living, livingImage);
    closeButton.setOnClickListener(this);
    playerView.setOnClickListener(this);
  }

  /**
   * Every list reply, cached or remote, ends up here. An empty list hides the stub. The first
   * entry with real == 1 becomes roomInfo, and the loop stops there.
   */
  private void handleRoomList(JSONObject resultJson) {
    if (viewStub == null) return;
    requested = false;
    List<RoomInfo> list = JsonUtils2.parseList(JsonUtils.getString(resultJson, "data", ""), RoomInfo.class);
    if (CollectionUtils.isEmpty(list)) {
      viewStub.setVisibility(View.GONE);
      return;
    }
    for (int i = 0; i < list.size(); i++) {
      RoomInfo info = list.get(i);
      if (info.real == 1) {
        roomInfo = info;
        break;
      }
    }
    if (roomInfo == null) {
      AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LIVEBC_FLOAT",
                                               "没有真人直播");
      return;
    }
    // The Wi-Fi check comes after the room is chosen, so roomInfo is already set even when nothing
    // is shown.
    if (!NetworkUtils.isWifi(context)) {
      AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LIVEBC_FLOAT",
                                               "非wifi情况");
      return;
    }
    if (rootView == null) initViews();
    ImageLoader2.loadImage(context, roomInfo.room_pic, coverImage,
                                 R.drawable.default_dance_cover);
    ImageLoader2.loadAvatar(context, roomInfo.streamer.upic, authorAvatar,
                                 R.drawable.default_dance_cover);
    authorName.setText(roomInfo.streamer.name);
    roomNameText.setText(roomInfo.room_name);
    hotCountText.setText(CountFormatter.formatCount(roomInfo.member_cnt));
    rootView.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();
    // Large start: a 240x360 dp box centred through its margins. For example, with WIDTH 1080 and
    // dp2px(240) giving 720, leftMargin = 540 - 360 = 180. One second later animateToCorner
    // shrinks it from those same margins.
    if (countdownSeconds > 15) {
      final int leftMargin = (int) ((DeviceInfo.WIDTH / 2) - (DensityUtils2.dp2px(240) / 2f));
      final int topMargin = (int) ((DeviceInfo.HEIGHT / 2) - (DensityUtils2.dp2px(360) / 2f));
      layoutParams.leftMargin = leftMargin;
      layoutParams.topMargin = topMargin;
      floatLayout.setLayoutParams(layoutParams);
      floatLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
          animateToCorner(leftMargin, topMargin);
        }
      }, 1000);
    } else {
      // Small start: a 120x180 dp box pinned to the bottom, 80 dp up, at the start or end edge
      // chosen by alignLeft.
      layoutParams.width = (int) DensityUtils2.dp2px(120);
      layoutParams.height = (int) DensityUtils2.dp2px(180);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      if (alignLeft) {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
      } else {
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
      }
      layoutParams.bottomMargin = (int) DensityUtils2.dp2px(80);
      floatLayout.setLayoutParams(layoutParams);
    }
    // The stream address is requested only after the views are filled in and shown, so
    // handleStreamInfo finds playerView and coverImage in place.
    postStreamInfo(roomInfo.streamer.suid, roomInfo.livebc_id);
    playerView.setLogMargin(10, 10, 45, 55);
    // A new timer is made each time a room is shown. Any earlier timer is stopped first.
    if (countdownTimer != null) {
      countdownTimer.stop();
    }
    countdownTimer = new KwTimer(countdownCallback);
    countdownTimer.start(1000, 1000);
    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LIVEBC_FLOAT", "成功展示");
  }

  /**
   * The data field holds encrypted JSON, which NativeDES decrypts before it is parsed into
   * LivebcUrlInfo. video_play == 1 selects on-demand playback of video_resource.url from
   * video_progress; any other value plays play_url live. A null reply, empty data, a failed parse
   * or a missing video_resource ends without playing anything.
   */
  private void handleStreamInfo(JSONObject resultJson) {
    if (resultJson == null) return;
    String json = JsonUtils.getString(resultJson, "data", "");
    if (StringUtils.isEmpty(json)) return;
    NativeDES des = new NativeDES();
    json = des.Decrypt(json);
    LivebcUrlInfo info =
        JsonUtils2.parseObject(json, LivebcUrlInfo.class);
    if (info == null) return;
    if (info.video_play == 1) {
      if (info.video_resource == null) return;
      startVodPlay(info.video_resource.url, info.video_progress);
    } else {
      startLivePlay(info.play_url);
    }
  }

  private void requestRoomList() {
    // Returns while an earlier request is still unanswered. Both the cached and the remote reply
    // are passed to handleRoomList, so the view can be filled twice; an error hides the stub.
    if (requested) return;
    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LIVEBC_FLOAT", "调用展示");
    requested = true;
    RequestUrl request = NetworkApi.getLivebcList(-1, 0, 1);
    DuoHttpRequestFactory.newJsonRequest().asyncGet(request,
                                                          new NetworkListeners.CacheListener<JSONObject>() {
                                                            @Override
                                                            public void onCacheResult(JSONObject val) {
                                                              handleRoomList(val);
                                                            }
                                                          }, true,
                                                          new NetworkListeners.RemoteListener<JSONObject>() {
                                                            @Override
                                                            public void onRemoteStart() {
                                                            }

                                                            @Override
                                                            public void onRemoteResult(JSONObject o) {
                                                              handleRoomList(o);
                                                            }
                                                          },
                                                          new NetworkListeners.ErrorListener() {
                                                            @Override
                                                            public void onError(HttpError error) {
                                                              viewStub.setVisibility(View.GONE);
                                                            }
                                                          },
                                                          false);
  }

  /**
   * Sends the streamer id and room id as an encrypted JSON POST; the reply goes to
   * handleStreamInfo and errors are ignored. If building the JSON throws, it is printed and the
   * request is still sent.
   */
  private void postStreamInfo(int streamerSuid, int livebcId) {
    RequestUrl request = NetworkApi.getLivebcPlayUrl();
    JSONObject json = new JSONObject();
    try {
      json.put("streamer_suid", streamerSuid);
      json.put("livebc_id", livebcId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(request, json,
                                                                      new NetworkListeners.RemoteListener<JSONObject>() {
                                                                        @Override
                                                                        public void onRemoteStart() {

                                                                        }

                                                                        @Override
                                                                        public void onRemoteResult(JSONObject o) {
                                                                          handleStreamInfo(o);
                                                                        }
                                                                      },
                                                                      new NetworkListeners.ErrorListener() {
                                                                        @Override
                                                                        public void onError(HttpError error) {

                                                                        }
                                                                      });
  }

  /**
   * 缩小浮窗的动画效果
   *
   * @param fromX x起始位置
   * @param fromY y起始位置
   */
  private void animateToCorner(final int fromX, final int fromY) {
    if (this.floatLayout == null) return;
    // The targets put the box in the bottom-right corner. 130 dp from the right edge leaves a 10
    // dp gap beside the final 120 dp width. HEIGHT minus 260 dp plus the 180 dp final height
    // leaves 80 dp, plus the navigation and status bar heights, below it.
    int toX = (int) (DeviceInfo.WIDTH - DensityUtils2.dp2px(130));
    int toY = (int) (DeviceInfo.HEIGHT - DensityUtils2.dp2px(260)) - ScreenUtils.getNavigationBarHeight(context) - ScreenUtils.getStatusBarHeight();
    ValueAnimator translationXAnimator = ValueAnimator.ofInt(fromX, toX);
    translationXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();
        layoutParams.leftMargin = value;
        floatLayout.setLayoutParams(layoutParams);
      }
    });

    ValueAnimator translationYAnimator = ValueAnimator.ofInt(fromY, toY);
    translationYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();
        layoutParams.topMargin = value;
        floatLayout.setLayoutParams(layoutParams);
      }
    });

    // Width runs from 240 to 120 and is turned into a ratio of 240 that scales both sides of the
    // 240x360 dp box; at 180 the ratio is 0.75, giving 180x270 dp.
    ValueAnimator scaleAnimatior = ValueAnimator.ofInt(240, 120);
    final int maxWidth = Math.max(240, 120);
    scaleAnimatior.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int scaleWidth = (int) valueAnimator.getAnimatedValue();
        double scale = scaleWidth * 1.0 / maxWidth;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();
        layoutParams.width = (int) (DensityUtils2.dp2px(240) * scale);
        layoutParams.height = (int) (DensityUtils2.dp2px(360) * scale);
        floatLayout.setLayoutParams(layoutParams);
      }
    });

    AnimatorSet set = new AnimatorSet();
    // All three animators share this one-second duration and start together, so position and size
    // change in step.
    set.setDuration(1000);
    set.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // At the end, the centre rule is dropped and end and bottom alignment rules are added with
        // an 80 dp bottom margin, matching the bottom gap the animation aimed for.
        if (floatLayout == null) return;
        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = (int) DensityUtils2.dp2px(80);
        floatLayout.setLayoutParams(layoutParams);
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    set.playTogether(translationXAnimator, translationYAnimator, scaleAnimatior);
    set.start();
  }

  /**
   * Stops and drops both players and hides the view. It does not stop the countdown timer; the
   * tick stops the timer itself before calling this.
   */
  public void release() {
    if (livePlayer != null) {
      livePlayer.stopPlay(true);
      livePlayer.setPlayerView(null);
      livePlayer = null;
    }
    if (vodPlayer != null) {
      vodPlayer.stopPlay(true);
      vodPlayer = null;
    }
    if (rootView != null) {
      rootView.setVisibility(View.GONE);
    }
  }

  /**
   * Returns 1 for an http or https address containing .flv and 0 for anything else, including rtmp
   * addresses. Example: an https address ending in live.flv gives 1.
   */
  protected int getPlayType(String url) {
    int type;
    if (url.startsWith("rtmp://")) {
      type = 0;
    } else if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains(".flv")) {
      type = 1;
    } else {
      type = 0;
    }
    return type;
  }

  /**
   * Default entry: a 30-second countdown, so the large centred start with animation is used. Sound
   * follows the setting AdManager reports.
   */
  public void show() {
    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_FLOAT_LBC_FROM", "main");
    alignLeft = false;
    countdownSeconds = 30;
    soundEnabled = AdManager.getInstance().isSoundEnabled();
    requestRoomList();
  }

  /**
   * Callers choose the corner and the countdown; a countdown of 15 or less skips the shrinking
   * animation. soundEnabled is false here, so players started on this path begin muted.
   */
  public void playVideo(boolean alignLeft, int countdown) {
    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_FLOAT_LBC_FROM",
                                             "play_video_" + alignLeft);
    this.alignLeft = alignLeft;
    this.countdownSeconds = countdown;
    requestRoomList();
    soundEnabled = false;
  }

  @Override
  public void onClick(View view) {
    // Closing keeps the live player reference, which release would null, but drops the on-demand
    // player. Cover and player clicks open the full room with the current roomInfo.
    switch (view.getId()) {
      case R.id.iv_close:
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LIVEBC_FLOAT", "关闭直播");
        // Closing hides the view, stops both players and stops the countdown timer.
        rootView.setVisibility(View.GONE);
        if (livePlayer != null) {
          livePlayer.stopPlay(false);
          livePlayer.setPlayerView(null);
        }
        if (vodPlayer != null) {
          vodPlayer.stopPlay(true);
          vodPlayer = null;
        }
        if (countdownTimer != null) {
          countdownTimer.stop();
        }
        break;
      case R.id.float_live_play:
      case R.id.iv_cover:
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LIVEBC_FLOAT", "点击直播");
        AudienceActivity.startSingleRoom(context, roomInfo);
        break;
    }
  }

  @Override
  public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
    // 开始出画面后跳到指定进度并隐藏封面
    if (event == 2003) {
      // The null check covers events that arrive after release or a close has dropped the player.
      if (vodPlayer != null) {
        vodPlayer.seek(seekPosition);
        coverImage.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

  }

  /**
   * Pauses whichever players exist and leaves the countdown timer running; resume undoes this the
   * same way.
   */
  public void pause() {
    if (livePlayer != null) {
      livePlayer.pause();
    }
    if (vodPlayer != null) {
      vodPlayer.pause();
    }
  }

  public void startLivePlay(String playUrl) {
    // An empty URL starts nothing. Setting the minimum and the maximum to the same value fixes the
    // auto-adjusted cache time at 2 seconds.
    if (StringUtils.isEmpty(playUrl)) return;
    playConfig = new TXLivePlayConfig();
    playConfig.setAutoAdjustCacheTime(true);
    playConfig.setMaxAutoAdjustCacheTime(2.0f);
    playConfig.setMinAutoAdjustCacheTime(2.0f);
    // Any previous live player is stopped and detached from the view before the new one takes it.
    if (livePlayer != null) {
      livePlayer.stopPlay(true);
      livePlayer.setPlayerView(null);
    }
    livePlayer = new TXLivePlayer(context);
    livePlayer.setConfig(playConfig);
    livePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
    livePlayer.setPlayerView(playerView);
    int type = getPlayType(playUrl);
    livePlayer.startPlay(playUrl, type);
    livePlayer.setMute(!soundEnabled);
    // The cover is hidden as soon as live playback starts, while on-demand playback waits for
    // onPlayEvent.
    coverImage.setVisibility(View.GONE);
  }

  /**
   * 视频点播
   */
  public void startVodPlay(String playUrl, int seek) {
    // A previous on-demand player is stopped before the new one replaces it. This class is the new
    // player's listener, so onPlayEvent applies seekPosition and hides the cover.
    if (vodPlayer != null) {
      vodPlayer.stopPlay(true);
    }
    vodPlayer = new TXVodPlayer(context);
    vodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
    vodPlayer.setPlayerView(playerView);
    vodPlayer.setAutoPlay(true);
    vodPlayer.startPlay(playUrl);
    vodPlayer.setVodListener(this);
    vodPlayer.setMute(!soundEnabled);
    seekPosition = seek;
  }

  public void resume() {
    if (livePlayer != null) {
      livePlayer.resume();
    }
    if (vodPlayer != null) {
      vodPlayer.resume();
    }
  }
}
