/*
 * Wraps the Youku cloud SDK player in an Android layout that serves the app's IVideoPlayer
 * interface, so a host activity's PlayerController can drive playback and show its state.
 * bindActivity must run first: it registers this view with the activity, gets the SDK player from
 * PlayerUiUtile, hands it the app's layout and drawable ids, and attaches the listener. The
 * anonymous PlayerListener turns SDK callbacks into PlayState changes, title, duration, position,
 * buffering and error calls on the controller. Most public methods forward to the SDK player and
 * do nothing, or return a default, when it is null, which holds before binding, when the SDK gives
 * none, and after destroyPlayer. Timeouts are counted per current download item, and a timeout
 * shows an error only when it is the first one counted for that item.
 */
package com.melnodex.opera.thirdparty.youku;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.data.PlayerType;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.media.player.PlayerManager;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.opera.service.stat.StatisticsReporter;
import com.melnodex.opera.ui.widget.video.VideoPlayListener;
import com.melnodex.opera.ui.widget.video.PlayerController;
import com.melnodex.opera.ui.widget.video.IVideoPlayer;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuRelativeLayout;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.cloud.utils.PlayerUiUtile;

import java.util.List;

/**
 * The layout itself is the video view, and the SDK is initialised with this view in bindActivity.
 */
public class DuoYoukuPlayer extends YoukuRelativeLayout implements IVideoPlayer {
	/**
	 * Log tag used by onError.
	 */
	private static final String TAG = "DuoYoukuPlayer";

	private Activity activity;
	/**
	 * Null until bindActivity finds a player, and null again after destroyPlayer; every forwarding
	 * method tests it first.
	 */
	private IYoukuPlayer youkuPlayer;
	/**
	 * Set once by registerPlayer in bindActivity; all listener callbacks except onAdCountUpdate
	 * dereference it directly.
	 */
	private PlayerController controller;
	private VideoPlayListener host;

	/**
	 * Last URL given to playYoukuVideo or playLocalVideo, used only to report a failure in
	 * onError; playPrivateVideo and playLocalVideoWithOptions leave it unchanged, and the empty
	 * default skips the report.
	 */
	private String videoUrl = "";
	/**
	 * Id of the download item whose timeouts are being counted; 0 until the first counted timeout.
	 */
	protected long lastVideoId = 0;
	/**
	 * Timeouts counted for lastVideoId, read by onTimeout right after updateVideoState raises it.
	 */
	protected int retryCount = 0;
	
	public DuoYoukuPlayer(Context context) {
		super(context);
	}

	public DuoYoukuPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DuoYoukuPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The activity must implement VideoPlayListener, or the cast throws ClassCastException. The controller
	 * is obtained before the listener is attached, because the callbacks use it without a null
	 * check.
	 */
	public void bindActivity(Activity activity) {
		this.activity = activity;
		host = (VideoPlayListener) activity;
		controller = host.registerPlayer(this, PlayerType.Youku);// 绑定到外壳Activity及外壳控制器
		// When the SDK returns null here, the setup below is skipped and the player stays unusable
		// until bound again.
		youkuPlayer = PlayerUiUtile.getInstance().getYoukuPlayer();// 绑定到播放器
		if (youkuPlayer != null) {
			youkuPlayer.setResId(createResId());
			youkuPlayer.init(this);
			youkuPlayer.attachActivity(activity);
			// HD2 is also what getCurrentVideoDefinition reports while no player exists, so the
			// two defaults agree.
			youkuPlayer.setPreferVideoDefinition(VideoDefinition.VIDEO_HD2);
		}
		attachPlayerListener();
	}

	public void changeSurfaceSize(int width, int height) {
		if (youkuPlayer != null) {
			youkuPlayer.changeSurfaceViewSize(width, height);
		}
	}

	public void fitVideoSize() {
		if (youkuPlayer != null) {
			youkuPlayer.adaptVideoSize();
		}
	}

	public void setUIListener(YoukuUIListener listener) {
		if (youkuPlayer != null) {
			youkuPlayer.setUIListener(listener);
		}
	}

	/**
	 * Called after bindActivity and after each play call, so a listener cleared by stopPlayback is
	 * restored when the next video starts.
	 */
	private void attachPlayerListener() {
		if (youkuPlayer != null) {
			youkuPlayer.setPlayerListener(playerListener);
		}
	}

	/**
	 * Created with the instance, so the same listener object is registered every time
	 * attachPlayerListener runs.
	 */
	private PlayerListener playerListener = new PlayerListener() {

		/**
		 * 视频需要密码
		 * 
		 * @param errorCode
		 *            错误码
		 */
		@Override
		public void onVideoNeedPassword(int errorCode) {
			super.onVideoNeedPassword(errorCode);
		}

		/**
		 * 视频清晰度发生变化
		 */
		@Override
		public void onVideoDefinitionChanged() {
			super.onVideoDefinitionChanged();
		}

		/**
		 * 视频分辨率发生变化
		 * 
		 * @param width
		 *            宽度
		 * @param height
		 *            高度
		 */
		@Override
		public void onVideoSizeChanged(int width, int height) {
			super.onVideoSizeChanged(width, height);

		}

		/**
		 * 获取视频信息完成
		 * 
		 * @param videoInfo
		 *            视频信息对象
		 */
		@Override
		public void onVideoInfoGetted(boolean isLocalPlay, VideoInfo videoInfo) {
			// The duration is narrowed to int by the cast before it reaches the controller.
			controller.setTitle(videoInfo.title);
			controller.setDuration((int) videoInfo.duration);
		}

		/**
		 * 自定义数据
		 * 
		 * @param customInfo
		 */
		@Override
		public void onCustomInfoGetted(CustomInfo customInfo) {
			super.onCustomInfoGetted(customInfo);
		}

		/**
		 * 视频缓存完成，播放器可以开始播放
		 */
		@Override
		public void onPrepared() {
			// PREPARED means buffered and ready; onRealVideoStart later moves the state to
			// PLAYING.
			controller.setPlayState(PlayState.PREPARED);
		}

		/**
		 * 开始buffering
		 */
		@Override
		public void onLoading() {
			// BUFFERING holds until onLoaded picks PLAYING or PREPARED from isPlaying.
			controller.setPlayState(PlayState.BUFFERING);
		}

		/**
		 * buffering结束
		 */
		@Override
		public void onLoaded() {
			// The end of buffering goes back to PLAYING when the player is playing, otherwise
			// to PREPARED.
			controller.setPlayState(DuoYoukuPlayer.this.isPlaying() ? PlayState.PLAYING : PlayState.PREPARED);
		}

		/**
		 * 播放进度(前后拖动进度)
		 * 
		 * @param currentPosition
		 *            当前位置
		 */
		@Override
		public void OnCurrentPositionChanged(int currentPosition) {
			// Position goes straight to the controller, in whatever unit the SDK reports.
			controller.updatePosition(currentPosition);
		}

		/**
		 * 广告倒计时更新
		 * 
		 * @param remainTime
		 *            剩余时间
		 */
		@Override
		public void onAdCountUpdate(int remainTime) {
			super.onAdCountUpdate(remainTime);
			// The only callback here that checks controller for null before using it.
			if (controller != null) {
				controller.updateAdCount(remainTime);
			}
		}

		/**
		 * 完全播完一个视频完成
		 */
		@Override
		public void onComplete() {
			// State is set to COMPLETED before handleCompletion runs, so the controller sees the
			// final state while handling completion.
			controller.setPlayState(PlayState.COMPLETED);
			controller.handleCompletion(true);
		}

		/**
		 * 网络超时
		 */
		@Override
		public void onTimeout() {
			// The count must be updated before the test below, since the branch depends on the
			// value it leaves.
			updateVideoState();
			// With retryCount at 1 the error is shown; at any other count the progress display is
			// reset to 0/0. For example, the first timeout on a new video resets the count to 0 and
			// then raises it to 1, which takes the error branch. A second and third timeout on the
			// same video give 2 and 3, which take the reset branch.
			if (retryCount == 1) {
				controller.showError();
			} else {
				controller.updateProgress(0, 0);
			}
		}

		/**
		 * SeekTo完成
		 */
		@Override
		public void onSeekComplete() {
			controller.onSeekComplete();
		}

		/**
		 * 广告播放
		 * 
		 * @param type
		 *            广告类型
		 */
		@Override
		public void onAdBegin(int type) {
			super.onAdBegin(type);
			// ADSHOW stays until another callback sets a new state, such as PLAYING from
			// onRealVideoStart; onAdEnd changes nothing.
			controller.setPlayState(PlayState.ADSHOW);
		}

		/**
		 * 广告播放完毕
		 * 
		 * @param type
		 *            广告类型
		 */
		@Override
		public void onAdEnd(int type) {
		}

		/**
		 * 视频正片真正开始播放,视频缓存完成,并且广告显示完毕
		 */
		@Override
		public void onRealVideoStart() {
			controller.setPlayState(PlayState.PLAYING);
		}

		@Override
		public void onStartRenderVideo() {
			super.onStartRenderVideo();
		}

		/**
		 * 缓存进度
		 * 
		 * @param currentProgress
		 *            当前进度
		 */
		@Override
		public void onBufferingUpdate(int currentProgress) {
			controller.updateBuffering(currentProgress);
		}

		/**
		 * 播放异常
		 * 
		 * @param playerError
		 *            错误码
		 * @param playerErrorInfo
		 *            信息
		 */
		@Override
		public void onError(int playerError, PlayerErrorInfo playerErrorInfo) {
			// Only the numeric code is logged; the PlayerErrorInfo detail is not read.
			com.melnodex.base.log.AppLog.error(TAG, "onError::" + playerError);
			// A failure report needs a URL, so errors during private or option-based local
			// playback, or before any play call, are reported only if an earlier call left one.
			if (!StringUtil.isEmpty(videoUrl)) {
				StatisticsReporter.reportPlayFailure(videoUrl);
			}
			controller.showError();
		}

	};

	// 统计当前视频连续超时的次数，切换视频后重新计数
	protected void updateVideoState() {
		// With no current item the count is left as it was, so onTimeout then tests the previous
		// value.
		DownloadTask item = PlayerManager.getInstance().getCurrentItem();
		if (item == null)
			return;
		// For example, with lastVideoId 3 and retryCount 2, a timeout on item 7 sets lastVideoId
		// to 7 and retryCount to 0, and the increment below leaves it at 1.
		if (lastVideoId != item.id) {
			lastVideoId = item.id;
			retryCount = 0;
		}
		retryCount++;
	}

	public void pausePlayback() {
		if (youkuPlayer != null) {
			youkuPlayer.onPause();
		}
	}

	public void resumePlayback() {
		if (youkuPlayer != null) {
			youkuPlayer.onResume();
		}
	}

	/**
	 * After this, every forwarding method is a no-op and isReleased returns true; a new
	 * bindActivity is needed to play again.
	 */
	public void destroyPlayer() {
		if (youkuPlayer != null) {
			youkuPlayer.onDestroy();
			youkuPlayer = null;
		}
	}

	public void onAttach() {
	}

	@Override
	public View getVideoView() {
		// The layout is its own video view, since the SDK was initialised with it.
		return this;
	}

	@Override
	public boolean isFullScreenEnabled() {
		// This wrapper reports full screen as allowed, small window as not allowed, and both
		// original margins as 0.
		return true;
	}

	@Override
	public boolean isSmallWindowEnabled() {
		return false;
	}

	@Override
	public int getOriTopMargin() {
		return 0;
	}

	@Override
	public int getOriLeftMargin() {
		return 0;
	}

	public boolean isFullScreen() {
		return youkuPlayer != null && youkuPlayer.isFullScreen();
	}

	public void onDetach() {
	}

	public void enterFullScreen() {
		if (youkuPlayer != null) {
			youkuPlayer.goFullScreen();
		}
	}

	public void setOrientionDisable() {
		if (youkuPlayer != null) {
			youkuPlayer.setUseOrientation(false);
		}
	}

	public void showSystemUi() {
		if (youkuPlayer != null) {
			youkuPlayer.showSystemUI();
		}
	}

	public void hideSystemUi() {
		if (youkuPlayer != null) {
			youkuPlayer.hideSystemUI();
		}
	}

	public void lockOrientation(boolean auto) {
		if (youkuPlayer != null) {
			youkuPlayer.lockOrientation(auto);
		}
	}

	public void playPrivateVideo(String ccode, String userToken) {
		if (youkuPlayer != null) {
			// The listener is reattached after the play request; videoUrl is not updated for
			// private videos.
			youkuPlayer.playYoukuPrivateVideo(ccode, userToken);
			attachPlayerListener();
		}
	}

	public void playYoukuVideo(String videoUrl) {
		if (youkuPlayer != null) {
			this.videoUrl = videoUrl;
			// An exception thrown by the SDK is printed and turned into an error display rather
			// than passed to the caller.
			try {
				youkuPlayer.playYoukuVideo(videoUrl);
				attachPlayerListener();
			} catch (Exception e) {
				e.printStackTrace();
				if(controller!=null)
					controller.showError();
			}
		}
	}

	public void playLocalVideo(String videoUrl) {
		if (youkuPlayer != null) {
			this.videoUrl = videoUrl;
			// Same handling as playYoukuVideo, but through the SDK's local-file entry point.
			try {
				youkuPlayer.playLocalVideo(videoUrl);
				attachPlayerListener();
			} catch (Exception e) {
				e.printStackTrace();
				if(controller!=null)
					controller.showError();
			}
		}
	}

	public void playLocalVideoWithOptions(String videoPath, String videoName,
			String videoThumnailUrl, int videoType,
			VideoDefinition videoDefinition, int videoPosition) {
		if (youkuPlayer != null) {
			// Unlike playLocalVideo, this path has no exception handling and does not record
			// videoUrl.
			youkuPlayer.playLocalVideo(videoPath, videoName, videoThumnailUrl,
					videoType, videoDefinition, videoPosition);
			attachPlayerListener();
		}
	}

	/**
	 * 是否使用重力感应旋转播放器
	 * 
	 * @return 表示需要重力感应旋转播放器
	 */
	public boolean getUseOrientation() {
		return youkuPlayer != null && youkuPlayer.getUseOrientation();
	}

	/**
	 * 不做处理
	 * 
	 * @param use
	 *            是否使用重力传感播放器
	 */
	public void setUseOrientation(boolean use) {
	}

	/**
	 * 是否显示返回按钮
	 * 
	 * @return 是否显示返回按钮
	 */
	public boolean isShowBackButton() {
		if (youkuPlayer == null)
			return false;

		return youkuPlayer.isShowBackBtn();
	}

	public void setShowBackBtn(boolean show) {
		if (youkuPlayer != null) {
			youkuPlayer.setShowBackBtn(show);
		}
	}

	/**
	 * Callers must handle null, which is returned while no player exists.
	 */
	public List<VideoDefinition> getSupportVideoDefinitions() {
		if (youkuPlayer == null) {
			return null;
		} else {
			return youkuPlayer.getSupportVideoDefinitions();
		}
	}

	public void changeVideoDefinition(VideoDefinition videoDefinition) {
		if (youkuPlayer != null) {
			youkuPlayer.changeVideoDefinition(videoDefinition);
		}
	}

	public void setPreferVideoDefinition(VideoDefinition videoDefinition) {
		if (youkuPlayer != null) {
			youkuPlayer.setPreferVideoDefinition(videoDefinition);
		}
	}

	public VideoDefinition getCurrentVideoDefinition() {
		if (youkuPlayer == null) {
			return VideoDefinition.VIDEO_HD2;
		} else {
			return youkuPlayer.getCurrentVideoDefinition();
		}
	}

	@Override
	public void togglePlayPause() {
		if (youkuPlayer == null) {
		} else {
			// Chooses pause or play from the SDK's current playing flag, so repeated calls
			// alternate.
			if (youkuPlayer.isPlaying()) {
				youkuPlayer.pause();
			} else {
				youkuPlayer.play();
			}
		}

	}

	@Override
	public boolean isPlaying() {
		return youkuPlayer != null && youkuPlayer.isPlaying();
	}

	@Override
	public void stopPlayback() {
		if (youkuPlayer == null) {

		} else {
			youkuPlayer.stop();
			// Clearing the listener after stop means no further callbacks reach the controller
			// until a play call reattaches it.
			youkuPlayer.setPlayerListener(null);
		}
	}

	@Override
	public void replay() {

		if (youkuPlayer != null) {
			try {
				// Exceptions from the SDK are printed and swallowed; replayVideo below does
				// exactly the same.
				youkuPlayer.replay();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void replayVideo() {
		if (youkuPlayer != null) {
			try {
				youkuPlayer.replay();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getDuration() {
		// Returns 0 without a player; otherwise the SDK duration is narrowed to int.
		return youkuPlayer == null ? 0 : (int) youkuPlayer.getDuration();
	}

	@Override
	public boolean seekTo(int millisecond) {
		// false only means there is no player; true does not mean the seek finished, which
		// onSeekComplete reports.
		if (youkuPlayer == null) {
			return false;
		} else {
			youkuPlayer.seekTo(millisecond);
			return true;
		}

	}

	@Override
	public int getPlayProgress() {
		return youkuPlayer == null ? 0 : youkuPlayer.getCurrentPosition();
	}

	/**
	 * 释放播放器资源
	 */
	public void release() {
		if (youkuPlayer != null) {
			// Unlike destroyPlayer, the reference is kept, so isReleased then asks the SDK.
			youkuPlayer.release();
		}
	}

	/**
	 * 判断播放器内部资源是否被释放，没有播放器时也返回true
	 * 
	 * @return 资源是否被释放
	 */
	public boolean isReleased() {
		return youkuPlayer == null || youkuPlayer.isReleased();
	}

	/**
	 * 获取片头位置
	 */
	public int getHeadPosition() {
		return youkuPlayer == null ? 0 : youkuPlayer.getHeadPosition();
	}

	/**
	 * 获取片尾位置
	 */
	public int getTailPosition() {
		return youkuPlayer == null ? 0 : youkuPlayer.getTailPosition();
	}

	/**
	 * 获取当前播放视频的标题
	 */
	public String getTitle() {
		// An empty string, not null, stands for no player.
		return youkuPlayer == null ? "" : youkuPlayer.getTitle();
	}

	public void setSkipHead(boolean skip) {
		if (youkuPlayer != null) {
			youkuPlayer.setSkipHead(skip);
		}
	}

	/**
	 * Builds the map from the SDK's ad, player, definition popup and drawable slots to this app's
	 * resources; a renamed or removed resource in those layouts must be changed here as well.
	 */
	private YoukuPlayerResId createResId() {
		YoukuPlayerResId resId = new YoukuPlayerResId();
		/* 广告 */
		resId.setLayout_ad(R.layout.youku_layout_ad);// 常态广告
		resId.setLayout_ad_pre(R.id.layout_ad_pre);// 常态广告
		resId.setLayout_ad_pause(R.id.layout_ad_pause);// 暂停广告
		resId.setLayout_ad_sec(R.id.layout_ad_sec);// 广告剩余时间
		resId.setLayout_ad_more(R.id.layout_ad_more);// 视频更多信息
		resId.setBtn_ad_back(R.id.btn_ad_back);// 广告页面返回键
		resId.setBtn_ad_audio_vol(R.id.btn_ad_audio_vol);// 静音键
		resId.setBtn_ad_fullscreen(R.id.btn_ad_fullscreen);// 全屏键
		resId.setImg_ad_pause(R.id.img_ad_pause);// 暂停广告图片
		resId.setTxt_ad_pause_hint(R.id.txt_ad_pause_hint);// 暂停广告点击提示
		resId.setBtn_ad_pause_close(R.id.btn_ad_pause_close);// 关闭广告
		resId.setTxt_ad_sec(R.id.txt_ad_sec);// 广告剩余秒的显示

		/* 视频播放器主界面 */
		resId.setLayout_player(R.layout.youku_layout_player);// 播放器layout
		resId.setLayout_player_head(R.id.layout_player_head);// 头动画播放layout
		resId.setLayout_loading_head(R.id.layout_loading_head);// 头缓冲layout
		resId.setLayout_player_loading(R.id.layout_player_loading);// 加载layout
		resId.setBtn_player_back2(R.id.btn_player_back2);// 返回键
		resId.setLayout_player_foot(R.id.layout_player_foot);// 尾动画layout
		resId.setBtn_player_back(R.id.btn_player_back);// 退出键
		resId.setBtn_player_play(R.id.btn_player_play);// 播放/暂停键
		resId.setBtn_player_fullscreen(R.id.btn_player_fullscreen);// 全屏键
		resId.setTxt_player_title(R.id.txt_player_title);// 视频title
		resId.setTxt_player_vq(R.id.txt_player_vq);// 视频清晰度
		resId.setBtn_player_replay(R.id.btn_player_replay);// 重播按钮
		resId.setTxt_player_ctime(R.id.txt_player_ctime);// 视频当前时间
		resId.setTxt_player_ttime(R.id.txt_player_ttime);// 视频总时间
		resId.setImg_player_headlogo(R.id.img_player_headlogo);// 片头加载logo
		resId.setSb_player_progress(R.id.sb_player_progress);// seekbar
		resId.setImg_player_watermaker(R.id.img_watermarker);// 水印图
		resId.setBar_loading_normal(R.id.bar_loading_normal);// 普通加载动画
		resId.setBar_loading_youku(R.id.bar_loading_youku);// youku加载动画

		/* 视频Pop */
		resId.setLayout_pop_vq(R.layout.vidqitem);// 清晰度选择pop
		resId.setVq0(R.id.vq0);// 低清
		resId.setVq1(R.id.vq1);// 高清
		resId.setVq2(R.id.vq2);// 超清
		/* 视频资源 */
		resId.setNonedrawable(R.drawable.nonedrawable);// 空
		resId.setAd_icon_volume_off(R.drawable.ad_icon_volume_off);// 常态广告静音图片
		resId.setAd_icon_volume(R.drawable.ad_icon_volume);// 常态广告有声音图片
		resId.setIcon_pause_noband(R.drawable.icon_pause_noband);// 广告口暂停图片
		resId.setIcon_pause(R.drawable.icon_pause);// 暂停图片
		resId.setIcon_play_noband(R.drawable.icon_play_noband);// 广告口播放图片
		resId.setIcon_play(R.drawable.icon_play);// 播放图片
		resId.setVertical_logo(R.drawable.vertical_logo);// 竖屏youkulogo
		resId.setPlayer_logo_youku(R.drawable.player_logo_youku);// 横屏youkulogo
		resId.setVertical_logo_tudou(R.drawable.vertical_logo_tudou);// 竖屏tudoulogo
		resId.setPlayer_logo_tudou(R.drawable.player_logo_tudou);// 横屏tudoulogo
		resId.setIcon_smallscreen(R.drawable.icon_smallscreen);// 进入小屏图片
		resId.setIcon_fullscreen(R.drawable.icon_fullscreen);// 进入大屏图片
		resId.setLayout_mid(R.layout.youku_layout_mid);
		return resId;
	}
}
