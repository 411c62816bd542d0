/*
 * Hosts video playback from one shared SystemVideoPlayerSingleton inside a FrameLayout, drawing
 * frames on a TextureView that is rebuilt for each new URI. loadMvUrl resets per-video state,
 * starts the progress timer and registers with VideoCacheManager for the bean's URL. The
 * MvCacheListener callbacks, attached through MessageManager, store the chosen URI and rebuild the
 * TextureView. When its surface appears, realPlayVideo hands the URI, surface and saved position
 * to the player. Player events come back through PlayerEventListener to drive the controller
 * view's state, retry after errors and add up watch time. release and stop tear down the timer,
 * observers and surface, and the destroyed flag turns late callbacks into no-ops.
 */
package com.melnodex.oldboy.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.danikula.videocache.CacheListener;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.advert.InsertAdScheduler;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.PlayingPausedEvent;
import com.melnodex.oldboy.event.model.PlayingStartedEvent;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.callback.MvCacheListener;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.media.BaseVideoPlayer;
import com.melnodex.oldboy.media.SystemVideoPlayerSingleton;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.media.player.VideoPlayerImpl;
import com.melnodex.oldboy.lifecycle.NetworkPolicy;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.video.player.PlayerEventListener;
import com.melnodex.oldboy.video.player.VideoCacheCallback;
import com.melnodex.oldboy.video.player.VideoHost;
import com.melnodex.oldboy.video.player.VideoPlayerView;
import com.melnodex.oldboy.video.mgr.VideoCacheManager;
import com.melnodex.common.util.StringUtils;

import java.io.File;

public class DuoMvPlayer extends FrameLayout implements KwTimer.TickListener, VideoCacheCallback, CacheListener {
	private static final String TAG = DuoMvPlayer.class.getSimpleName();
	/**
	 * updateErrorCount resets the count to 0 on the first error of a new rid, so the fourth error
	 * in a row on the same video is the one that reaches this limit.
	 */
	private static final int MAX_RETRY = 3;// 最大尝试次数

	/**
	 * Filled lazily by getPlayer. loadMvUrl sets it back to null so that the next getPlayer call
	 * fetches the singleton again and re-attaches playerListener.
	 */
	private SystemVideoPlayerSingleton player;
	private Context context = null;
	/**
	 * Set by the cache callbacks and cleared by stop. realPlayVideo does nothing while it is null.
	 */
	private Uri mvUri = null;
	private String playFormat = null;
	/**
	 * playFormat is set to this value in the constructor. isMp4Format compares against it to
	 * decide how onUriChecked restores the position.
	 */
	private static final String MP4_FORMAT = "MP4";

	/**
	 * Calls onTimer every timerInterval milliseconds while started; loadMvUrl, onFragmentResume
	 * and the audio path start it.
	 */
	private KwTimer timer = new KwTimer(this);

	private MvTextureView textureView = null;
	private VideoPlayerView playerView = null;

	private Surface surface = null;

	private int oriTopMargin = 0;
	private int oriLeftMargin = 0;

	/**
	 * Written by startPlayer and onPlayerSizeChanged and read by MvTextureView.onMeasure. A zero
	 * in either one means the default measurement is used.
	 */
	private int videoWidth;
	private int videoHeight;

	/**
	 * Position in ms that realPlayVideo seeks to before starting. onFragmentPause and the error
	 * recovery path fill it.
	 */
	int position = 0;
	int duration = 0;
	/**
	 * Last polled playback position in ms, taken from updateProgress or from an out-of-buffer
	 * seekTo. A value above 0 means playback has advanced, so errors show BUFFERING instead of
	 * PREPAREING.
	 */
	int bufferPosition = 0;
	int startState = -1;// 0: started, -2: playing
	int timerInterval = 300;

	private boolean fromCache = false;

	public DuoMvPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		destroyed = false;
		playFormat = MP4_FORMAT;

		// The context is cast to VideoHost, so this view can only be inflated inside a host that
		// implements it.
		playerView = ((VideoHost)context).createController(this, SourceType.Melnodex);

		// Registers for cache answers at construction; release detaches the same listener.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, cacheListener);

		updateBeanInfo(PlaylistManager.getInstance().getCurBean2());
	}

	/**
	 * Set only by release. Every callback that checks it returns early, so events that arrive
	 * after teardown change nothing.
	 */
	private boolean destroyed = false;
	private boolean completed = false;

	private long lastRid = 0;
	private int errorCount = 0;

	/**
	 * Cached share of the video, 0 to 100, taken from onCacheAvailable or forced to 100 when the
	 * whole file is local. seekTo compares the target percentage against it.
	 */
	private int bufferPercent = 0;

	/**
	 * When true, onPlayerStart seeks to the position saved for the current bean.
	 */
	private boolean resumeSeek = true;

	// 累计观看时长统计
	private long splashStartTime = 0;
	/**
	 * Sum in ms of the watch intervals since the last loadMvUrl, passed to
	 * DataManager.recordWatchOneVideo. A splashStartTime of 0 means no interval is open.
	 */
	private long totalPlayTime = 0;

	private boolean seekPending = false;

	private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		// Returning true lets the TextureView release the SurfaceTexture itself.
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			AppLog.d(TAG, "onSurfaceTextureAvailable");
			// prepareView creates a fresh TextureView for every URI, so this runs again and
			// replaces the stored Surface each time.
			DuoMvPlayer.this.surface = new Surface(surface);
			Logger.debug(TAG, "playvideo");
			realPlayVideo();
		}
	};

	/**
	 * True when the URI points at a partially cached file that is still downloading.
	 */
	boolean needDownload = false;
	boolean cacheFinished = false;
	String pendingUrl = "";
	private int cachedPosition = 0;
	private int streamPosition = 0;

	/**
	 * The three URI callbacks differ only in fromCache and in how buffering is shown. Each stores
	 * the URI and calls prepareView, which leads to realPlayVideo once the new surface exists.
	 */
	private MvCacheListener cacheListener = new MvCacheListener() {

		@Override
		public void onUriReady(Uri mvUrl) {
			if (destroyed) {
				return;
			}
			// A network URL is not marked as cached, so buffering progress has to come from
			// onCacheAvailable.
			fromCache = false;
			if (mvUrl != null) {
				Logger.debug(TAG, "onGetMVPlayerUrl mvUri = " + mvUrl.toString());
				Logger.debug(TAG, "--1--------------onGetMVPlayerUrl---seekTo-" + position);
				mvUri = mvUrl;
				needDownload = false;
				prepareView();
			} else {
				Logger.error(TAG, "get mv antistealingurl error!");
			}
		}

		@Override
		public void onUriDone(Uri cachedFileUrl) {
			if (destroyed) {
				return;
			}
			fromCache = true;
			pendingUrl = "";
			if (cachedFileUrl != null) {
				Logger.debug(TAG, "onGetMVPlayerDownedFile mvUri = " + cachedFileUrl.toString());
				mvUri = cachedFileUrl;
				needDownload = false;
				prepareView();
				Logger.debug(TAG, "play position = " + position);

				// A finished download is fully buffered, so the view and seekTo treat the whole
				// range as available.
				if (playerView != null) {
					playerView.onBufferingUpdate(100);
					bufferPercent = 100;
				}
			} else {
				Logger.error(TAG, "get download mv antistealingurl error!");
			}
		}

		@Override
		public void onUriChecked(Uri antiStealingUrl, boolean isFinish) {
			if (destroyed) {
				return;
			}
			fromCache = true;
			pendingUrl = "";
			if (antiStealingUrl != null) {
				Logger.debug(TAG, "onGetMVPlayerCacheFile mvUri = " + antiStealingUrl.toString() + " isFinished = " + isFinish);
				mvUri = antiStealingUrl;
				// For a partial file, MP4 keeps the current position and notes it in
				// cachedPosition (position 30000 gives cachedPosition 30000). Other formats take
				// streamPosition as the position instead.
				needDownload = !isFinish;
				prepareView();
				if (needDownload) {
					if (isMp4Format()) {
						cachedPosition = position;
					} else {
						position = streamPosition;
					}
				} else if (playerView != null) {
					playerView.onBufferingUpdate(100);
					bufferPercent = 100;
				}
				Logger.debug(TAG, "play position = " + position);
			} else {
				Logger.error(TAG, "get cache mv antistealingurl error!");
			}
		}

		@Override
		public void onCodeResult(int errorCode) {
			Logger.debug(TAG, "onGetMVPlayerUrlFailed error = " + errorCode);
			pendingUrl = "";
			needDownload = false;
			// Marks the failure as error kind 4 with the code, then shows ERROR. The URL is left
			// unchanged, so nothing retries here.
			PlayVideoLog.getInstance().setDdError(4, errorCode + "");
			if (playerView != null) {
				playerView.onPlayStateChanged(PlayState.ERROR);
			}
		}

	};

	private boolean firstResume = true;
	/**
	 * Attached to VideoPlayerImpl in getPlayer and receives the events of the shared player.
	 */
	private PlayerEventListener playerListener = new PlayerEventListener() {
		@Override
		public void onPlayerTimeUpdate(long duration, long position) {

		}

		@Override
		public void onPlayerPrepared(BaseVideoPlayer player) {
			if (playerView != null)
				playerView.showVideo();
			NotificationUtils.getInstance().setShowing(false);
		}

		@Override
		public void onPlayerStart(BaseVideoPlayer player) {
			Logger.debug(TAG, "onPrepared");
			playerView.onPlayStateChanged(PlayState.PREPARED);
			SystemVideoPlayerSingleton player_preare = getPlayer();
			// A target state of 4, which isPlaying also treats as playing, means playback was
			// requested before preparation finished, so it starts now.
			if (player_preare.getTargetState() == 4) {
				startPlayer(player_preare);
			}
			duration = player_preare.getDuration();

			if (!resumeSeek)
				return;

			// 恢复播放
			CommonBean bean = PlaylistManager.getInstance().getCurBean2();
			int resume_time = PlayRecordUtils.getPlayPosition(bean);
			// A saved position of 0 means there is no record. With mDuration 200000, a record of
			// 197000 fails 197000 < 195000 and is ignored, while 60000 is sought.
			if (resume_time != 0) {
				// 接近结尾（最后5秒）时不恢复进度
				if (resume_time < bean.mDuration - 5000) {
					seekTo(resume_time);
				}
			}
		}

		@Override
		public void onPlayerSizeChanged(BaseVideoPlayer player, int w, int h) {
			videoWidth = w;
			videoHeight = h;
			if (textureView != null) {
				textureView.requestLayout();
			}
		}

		@Override
		public void onFullScreenChanged(boolean success) {
		}

		@Override
		public void onPlayerRelease(BaseVideoPlayer player) {
			// Reports COMPLETED. If the video came from cache and the cache policy no longer
			// allows it for this bean and format, an analytics event and error kind 3 are logged.
			if (playerView != null)
				playerView.onPlayStateChanged(PlayState.COMPLETED);
			completed = false;

			// 播放完成
			if (fromCache && !NetworkPolicy.getMvCacheMgr().shouldUseCache(PlaylistManager.getInstance().getCurBean2(), playFormat)) {
				AnalyticsManager.Ins_Analytics.sendEvent("video_player_error", "播放器播放错误");
				PlayVideoLog.getInstance().setDdError(3, "视频没缓存完但是不继续缓存了");
			}
		}

		@Override
		public boolean onPlayerError(BaseVideoPlayer player, int what, int extra) {
			if (destroyed) {
				Logger.debug(TAG, "onError, " + what + "--->" + extra);
				Logger.debug(TAG, "onError, mvFrag 已经退出，不在处理错误");
				return false;
			}

			Logger.debug(TAG, "onError, " + what + "--->" + extra);

			// This code pair does not count toward the retry limit: the player gets start3 and the
			// URL is reloaded with force.
			if (what == 100 && extra == 0) {
				SystemVideoPlayerSingleton v_player = getPlayer();
				if (v_player != null) {
					v_player.start3();
					loadMvUrl(true);
				}
				return true;
			}

			// Once the count reaches MAX_RETRY, the error is logged as kind 1, ERROR is shown and
			// playback stops. Below that count the player is retried.
			updateErrorCount();
			if (errorCount >= MAX_RETRY) {
				if (playerView != null) {
					PlayVideoLog.getInstance().setDdError(1, what + "#" + extra);
					playerView.onPlayStateChanged(PlayState.ERROR);
					stop();
				}
				return true;
			}

			if (playerView != null) {
				if (bufferPosition > 0) {
					playerView.onPlayStateChanged(PlayState.BUFFERING);
				} else {
					playerView.onPlayStateChanged(PlayState.PREPAREING);
				}
			}

			// 1/-2147483648, 260/-1004
			if ((what == 1 || what == 260 || what == 261) && (extra == -1004 || extra == Integer.MIN_VALUE)) {
				position = bufferPosition;
				Logger.debug(TAG, "onError  position:" + position + "--->");
				final Uri uri = Uri.parse(PlayerManager.getVideoController().getCurBean2().mDUrl);
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MVCACHE, new MessageManager.Caller<MvCacheListener>() {
					@Override
					public void call() {
						ob.onUriChecked(uri, false);
					}
				});
				if (playerView != null)
					PlayVideoLog.getInstance().setDdError(2, what + "#" + extra);

				AppLog.d("MVCache", position + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######" + player.getState());
			} else {
				loadMvUrl(true);
			}
			return true;
		}

		@Override
		public void onPlayerPause(BaseVideoPlayer player) {
			if (destroyed) {
				Logger.debug(TAG, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
				return;
			}
			Logger.debug(TAG, "state:" + player.getState());
			// 使用STATE更新状态
			updateProgress();

			BaseVideoPlayer player_g = getPlayer();
			if (player_g.getState() == 4) {
				if (!(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
					splashStartTime = System.currentTimeMillis();
					Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, STATE_PLAYING：" + splashStartTime);
				} else {
					splashStartTime = 0;
				}
			} else {
				if (splashStartTime != 0 && !(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
					long curPlayTime = System.currentTimeMillis() - splashStartTime;
					// An interval shorter than 200 ms returns at once and leaves splashStartTime
					// open. The UI updates below are then skipped, and a later state change
					// measures from the same start time.
					if (curPlayTime < 200)
						return;
					else {
						totalPlayTime += curPlayTime;
						Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, OTHER_STATE：" + totalPlayTime);
						Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, curPlayTime：" + curPlayTime);
						DataManager.recordWatchOneVideo(totalPlayTime, curPlayTime);
						splashStartTime = 0;
					}
				}
			}

			// State codes map to the view as 4 to PLAYING, 1 to BUFFERING or PREPAREING, and 3 to
			// PAUSED. Any other code leaves the view unchanged.
			if (player_g.getState() == 4) {
				completed = true;
				startState = -2;
				// The retry count is cleared only if playback had actually advanced before
				// reaching the playing state.
				if (bufferPosition > 0) {
					errorCount = 0;
				}

				if (playerView != null)
					playerView.onPlayStateChanged(PlayState.PLAYING);
			} else if (player_g.getState() == 1) {
				if (playerView != null) {
					if (bufferPosition > 0) {
						playerView.onPlayStateChanged(PlayState.BUFFERING);
					} else {
						playerView.onPlayStateChanged(PlayState.PREPAREING);
					}
				}
			} else if (player_g.getState() == 3) {
				playerView.onPlayStateChanged(PlayState.PAUSED);
			}
		}
	};

	private void startPlayer(SystemVideoPlayerSingleton s_player) {
		if (null == s_player) {
			return;
		}

		s_player.start();

		// The player's video width and height are stored as the video's size, and the texture
		// view is laid out again from them.
		videoWidth = s_player.getVideoWidth();
		videoHeight = s_player.getVideoHeight();
		if (null != textureView) {
			textureView.requestLayout();
		}
	}

	/**
	 * When App reports no started activities, the URI goes straight to the player and starts
	 * without a surface. In every case a new TextureView replaces the old one, and its surface
	 * callback later runs realPlayVideo.
	 */
	private void prepareView() {
		if (!App.getApp().hasStartedActivities()) {
			SystemVideoPlayerSingleton s_player_ior = getPlayer();
			s_player_ior.setVideoUri(mvUri);
			startPlayer(s_player_ior);
		}

		removeTextureView();
		textureView = new MvTextureView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		textureView.setLayoutParams(params);
		addTextureView(textureView, params);
		textureView.setSurfaceTextureListener(surfaceListener);

	}

	private void reportStart() {
		CommonBean bean = PlayerManager.getVideoController().getPlaylist().getCurBean();
		if (null != bean)
			EventLogger.logPlay(bean.isSearch ? 0 : bean.mRid, bean.mThirdPartyId);
		AnalyticsManager.Ins_Analytics.sendEvent("video_start_play");

	}

	private void playNext(CommonBean bean) {
		if (bean == null) {
			return;
		}

		updateBeanInfo(bean);

		// Clears the positions so the next video starts at 0 and not where the previous one
		// stopped.
		position = 0;
		bufferPosition = 0;
		SystemVideoPlayerSingleton mPlayer = getPlayer();
		mPlayer.resume();
		Logger.debug(TAG, "playNext");
		loadMvUrl(true);
	}

	private void realPlayVideo() {
		// Needs both a URI from the cache callbacks and a surface from the TextureView. Whichever
		// arrives second triggers playback through prepareView's new view.
		if (mvUri != null && surface != null) {
			Logger.debug(TAG, "realPlayVideo");
			SystemVideoPlayerSingleton s_player = getPlayer();
			if (s_player != null) {
				// Sorts the source into net for http schemes, cache for paths under StoragePaths
				// directory 7, and local otherwise. A null scheme throws here and is swallowed, so
				// the labelling never blocks playback.
				try {
					if (mvUri.getScheme().startsWith("http")) {
						PlayVideoLog.getInstance().setLocalOrNet("net");
					} else {
						if (mvUri.getPath().contains(StoragePaths.getDirectory(7)))// cache
																		// folder
						{
							PlayVideoLog.getInstance().setLocalOrNet("cache");
						} else {
							PlayVideoLog.getInstance().setLocalOrNet("local");
						}
					}

				} catch (Exception e) {
				}
				s_player.setVideoUri(mvUri);
				// In audio mode no surface is attached, so only sound plays.
				if (!(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
					s_player.setSurface(surface);
				}
				if (position != 0)
					s_player.seekTo(position);

				startPlayer(s_player);
				startState = 0;
			}
		}

	}

	private void resetState() {
		position = 0;
		completed = false;
		duration = 0;
		bufferPosition = 0;
		fromCache = false;
	}

	protected void updateErrorCount() {
		// 统计同一视频的出错次数
		CommonBean bean = PlaylistManager.getInstance().getCurBean2();
		if (bean != null) {
			// A new rid restarts counting at 0, and each later error on the same rid adds one.
			// updateProgress and the playing state clear it as well.
			if (lastRid != bean.mRid) {
				lastRid = bean.mRid;
				errorCount = 0;
			} else {
				errorCount++;
			}
		}
	}

	public void addTextureView(MvTextureView view, FrameLayout.LayoutParams params) {
		setClipChildren(true);
		addView(view, params);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole container until addTextureView shows it again with a new view.
	 */
	public void removeTextureView() {
		removeAllViews();
		this.setVisibility(View.GONE);
	}

	@Override
	public int getOriLeftMargin() {
		return oriLeftMargin;
	}

	@Override
	public int getOriTopMargin() {
		return oriTopMargin;
	}

	protected boolean isMp4Format() {
		return MP4_FORMAT.equals(playFormat);
	}

	public void loadMvUrl(boolean forceLoad) {
		final CommonBean bean = PlayerManager.getVideoController().getCurBean2();

		SystemVideoPlayerSingleton s_player = getPlayer();
		// In audio mode, when the load is not forced and the player is running, the current
		// playback is kept. A paused player is stopped, the view is rebuilt and cache progress is
		// registered again without a new URL lookup.
		if ((PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO) && !forceLoad && s_player != null && !s_player.isStopped()) {
			if (s_player.isPaused()) {
				s_player.stop();
			}
			prepareView();
			timer.start(timerInterval);
			// Unregistering first keeps this view registered once, for the current URL only.
			VideoCacheManager.getInstance().unregisterListener(this);
			VideoCacheManager.getInstance().registerListener(DuoMvPlayer.this, bean.mDUrl);
			return;
		}

		Logger.info(TAG, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
		// With no bean or an empty URL, the view shows VIDEO_TAKE_OFF and nothing loads.
		if (bean == null || StringUtils.isEmpty(bean.mDUrl)) {
			if (playerView != null) {
				playerView.onPlayStateChanged(PlayState.VIDEO_TAKE_OFF);
				if (bean != null)
					AnalyticsManager.Ins_Analytics.sendEvent("event_video_no_ddurl", bean.mFrPath);
			}
			return;
		}

		reportStart();
		VideoPlayerImpl.getInstance().stop();
		AnalyticsManager.Ins_Analytics.sendEvent("event_audio_or_video", (PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO) ? "audio" : "video");

		fromCache = false;
		// Clearing the field makes the next getPlayer call fetch the player and attach
		// playerListener again.
		player = null;
		startState = 0;
		seekPending = false;
		totalPlayTime = 0;
		splashStartTime = 0;
		timer.start(timerInterval);

		Logger.debug(TAG, "Url==" + bean.mDUrl);
		Logger.debug(TAG, "Rid==" + bean.mRid);

		InsertAdScheduler.getInstance().configure(bean.mDuration);
		VideoCacheManager.getInstance().addPlayingVideo(bean, playFormat);
		VideoCacheManager.getInstance().unregisterListener(this);
		VideoCacheManager.getInstance().registerListener(DuoMvPlayer.this, bean.mDUrl);
	}

	public void release() {

		// The timer is stopped and destroyed is set before anything else, so callbacks already
		// queued return early.
		if (timer != null) {
			timer.stop();
		}
		destroyed = true;
		seekPending = false;
		totalPlayTime = 0;
		splashStartTime = 0;
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, cacheListener);

		CommonBean bean = PlayerManager.getVideoController().getCurBean2();

		VideoCacheManager.getInstance().unregisterListener(this);

		getPlayer().clearSurface();
		// In audio mode, background audio may resume and the play events are posted. In video
		// mode, caching for the URL is stopped.
		if ((PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
			EventBus.post(new PlayingPausedEvent());
			if (playerView.shouldResumeAudio() && !VideoPlayerImpl.getInstance().isPlaying()) {
				VideoPlayerImpl.getInstance().togglePlayPause();
			}

			if (getPlayer().isPreparing()) {
				EventBus.post(new PlayingStartedEvent());
			}
		} else {
			VideoCacheManager.getInstance().stopCaching(bean.mDUrl);
		}
	}

	public void onFragmentPause() {
		Logger.debug(TAG, "fragment pasue");
		if (timer != null) {
			timer.stop();
		}
		SystemVideoPlayerSingleton mediaPlayer = getPlayer();
		// State 2 is skipped, and only positive positions overwrite the saved one, so a 0 reported
		// by the player keeps the earlier value.
		if (mediaPlayer != null && mediaPlayer.getState() != 2) {
			int cur_position = mediaPlayer.getCurrentPosition();
			if (cur_position > 0) {
				position = cur_position;
			}

		}

		if (isPlaying()) {
			Logger.debug(TAG, "fragment pasue -- player pause");
			togglePlay();
		}
	}

	public void onFragmentResume() {
		Logger.debug(TAG, "fragment resume");
		// The first call after construction only clears the flag. Later calls restart the timer
		// and resume video, but not audio mode, if it is not playing.
		if (firstResume) {
			firstResume = false;
			return;
		}

		if (timer != null) {
			timer.start(timerInterval);
		}
		SystemVideoPlayerSingleton mediaPlayer = getPlayer();
		if (mediaPlayer != null && !mediaPlayer.isPlaying() && !(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
			togglePlay();
		}
	}

	@Override
	public int getDuration() {
		return getPlayer().getDuration();
	}

	@Override
	public int getPlayProgress() {
		return getPlayer().getCurrentPosition();
	}

	@Override
	public boolean canSeek() {
		return true;
	}

	@Override
	public boolean isPlaying() {
		return getPlayer().getState() == 4;
	}

	@Override
	public void onTimer() {
		updateProgress();

		// updateProgress already returns early once destroyed, so this stops the timer on the next
		// tick after release.
		if (destroyed) {
			Logger.debug(TAG, "onTimer, Frg has destroyed, return");
			timer.stop();
		}
	}

	void updateProgress() {
		if (destroyed) {
			return;
		}

		final SystemVideoPlayerSingleton player = getPlayer();
		boolean playing = player.isPlaying();

		// Does nothing while the player is not playing. A position beyond 2000 ms counts as stable
		// playback and clears the retry count.
		if (playing) {
			bufferPosition = player.getCurrentPosition();
			if (bufferPosition > 2000)
				errorCount = 0;
			if (playerView != null)
				MessageManager.getInstance().post(new MessageManager.Runner() {
					@Override
					public void call() {
						playerView.setProgress(bufferPosition);
						playerView.setDuration(player.getDuration());
					}
				});
		}

	}

	/**
	 * Synchronized so that two threads calling this together attach the listener once.
	 */
	synchronized SystemVideoPlayerSingleton getPlayer() {
		if (player == null) {
			Logger.debug(TAG, "create new media player");
			player = SystemVideoPlayerSingleton.getInstance();
			VideoPlayerImpl.getInstance().setListener(playerListener);
		}
		return player;
	}

	private class MvTextureView extends TextureView {

		public MvTextureView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MvTextureView(Context context) {
			super(context);
		}

		public MvTextureView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * Touch and trackball events return false so they reach the parent view and the
		 * controller.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onTrackballEvent(MotionEvent ev) {
			return false;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Fits the video inside the measured space. With a 400x300 video (desRatio about
			// 1.333) in 1000x600 (videoRatio about 1.667), compare is above 0, which gives
			// 800x600. A narrower space keeps the width and shrinks the height.
			if (videoWidth == 0 || videoHeight == 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			int specWidth = MeasureSpec.getSize(widthMeasureSpec);
			int specHeight = MeasureSpec.getSize(heightMeasureSpec);
			float desRatio = DuoMvPlayer.this.videoWidth * 1.0f / DuoMvPlayer.this.videoHeight;
			float videoRatio = specWidth * 1.0f / specHeight;
			int compare = Float.compare(videoRatio, desRatio);
			if (compare == 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}

			if (compare > 0) {
				setMeasuredDimension(Math.round(desRatio * specHeight), specHeight);
			} else {
				setMeasuredDimension(specWidth, Math.round(specWidth / desRatio));
			}
		}
	}

	@Override
	public void attachCacheObserver() {
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, cacheListener);
	}

	@Override
	public void detachCacheObserver() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, cacheListener);
	}

	@Override
	public boolean isThirdParty() {
		return false;
	}

	@Override
	public void onPlayNext() {
		playNext(PlaylistManager.getInstance().getCurBean2());
	}

	@Override
	public void onCacheAvailable(File file, String url, int percentsAvailable) {
		Logger.debug(TAG, "-------" + percentsAvailable);
		bufferPercent = percentsAvailable;
		if (playerView != null)
			playerView.onBufferingUpdate(percentsAvailable);
	}

	@Override
	public void switchSurface(boolean left) {
		// Attaching the surface opens a watch interval. Detaching closes it under the same 200 ms
		// rule as onPlayerPause.
		if (left && surface != null) {
			SystemVideoPlayerSingleton s_player = getPlayer();
			s_player.setSurface(surface);
			splashStartTime = System.currentTimeMillis();
		} else {
			getPlayer().clearSurface();
			if (splashStartTime != 0) {
				long curPlayTime = System.currentTimeMillis() - splashStartTime;
				if (curPlayTime < 200)
					return;
				else {
					totalPlayTime += curPlayTime;
					Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, OTHER_STATE：" + totalPlayTime);
					Logger.debug("SPLASH_AD_IS_OLD_USER", "onStateChanged, curPlayTime：" + curPlayTime);
					DataManager.recordWatchOneVideo(totalPlayTime, curPlayTime);
					splashStartTime = 0;
				}
			}
		}
	}

	@Override
	public View getVideoView() {
		return this;
	}

	@Override
	public void togglePlay() {
		VideoPlayerImpl.getInstance().togglePlayPause();
	}

	@Override
	public void pause() {
		// togglePlay flips the state, so the check stops this call from starting a paused video.
		if (isPlaying()) {
			togglePlay();
		}
	}

	/**
	 * Starts the current video again from the beginning.
	 */
	@Override
	public void replay() {
		seekTo(0);
		if (!isPlaying()) {
			togglePlay();
		}
	}

	@Override
	public void setVideoVisible(boolean visible) {
		if (textureView != null) {
			textureView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * The video is drawn on a TextureView, which can be scaled and moved like any view.
	 */
	@Override
	public boolean isAnimationSupported() {
		return textureView != null;
	}

	/**
	 * The video plays on the cast device, so local playback pauses.
	 */
	@Override
	public void onCastStart() {
		pause();
	}

	/**
	 * Local playback stays paused after casting ends; the user starts it again.
	 */
	@Override
	public void onCastStop() {
	}

	public void updateBeanInfo(CommonBean bean) {
		// Sets the title and the bean's stored duration, so the controller shows them before the
		// player knows the real duration.
		if (bean == null || playerView == null) {
			return;
		}
		playerView.setTitle(bean.mName);
		playerView.setDuration(bean.mDuration);
	}

	@Override
	public boolean seekTo(int msec) {
		SystemVideoPlayerSingleton player = getPlayer();
		if (player != null) {
			int all = player.getDuration();
			int bufPer = bufferPercent;
			// With a duration of 200000 and bufferPercent 40, a seek to 60000 (30%) jumps at once
			// and returns false. A seek to 120000 (60%) also sets bufferPosition, shows BUFFERING
			// and returns true. Any target at 100% or above is refused.
			int seekPer = (int) (msec * 1.0f / all * 100.0f);
			AppLog.d(TAG, "changeProgress, bufPercent:" + bufPer + ", playPercent:" + seekPer);
			// A duration of 0 gives a float division by zero. A non-zero target becomes infinity,
			// casts to Integer.MAX_VALUE and is refused, while a target of 0 gives NaN, which
			// casts to 0.
			if (seekPer >= 100) {
				return false;
			}
			if (seekPer <= bufPer) {
				int position_in = msec < 0 ? 0 : msec;
				AppLog.d("SeekTo", "track seeTo::" + msec);
				player.seekTo(position_in);
				player.start();
				return false;
			} else {
				if (msec > all) {
					msec = all;
				}
				bufferPosition = msec;
				player.seekTo(msec);
				player.start();
				AppLog.d("SeekTo", "at buffer outter:" + seekPer + ">" + bufPer + ",but <" + all);
				if (playerView != null)
					playerView.onPlayStateChanged(PlayState.BUFFERING);
				return true;
			}
		}
		return false;
	}

	@Override
	public void stop() {
		// Clearing the surface and URI means realPlayVideo cannot run again until a new cache
		// callback and a new TextureView arrive. resetState then clears the position counters.
		if (!(PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO)) {
			getPlayer().resume();
			Logger.debug(TAG, "Stop play mv");
		}

		seekPending = false;
		totalPlayTime = 0;
		splashStartTime = 0;
		surface = null;
		mvUri = null;
		if (timer != null) {
			timer.stop();
		}
		removeTextureView();
		resetState();
	}

}
