/*
 * Drives the home screen: it binds the search box, the upload, message and dance buttons, the
 * lottery notice banner, a floating playback panel and a delayed live-broadcast float, and routes
 * their clicks to screens, login or permission prompts. The constructor must run after the
 * activity has its layout, since initViews looks up views by id and inflates the float stub at
 * once. The activity is kept in a static field that the static exitApp also uses for its teardown.
 * Back presses pass through confirmExit, which either lets another handler consume the key or
 * shows an exit dialog whose buttons call exitApp or goToHome. Playback events from EventBus and
 * from the video player listener keep the float panel's state and loading indicator in step with
 * the player.
 */
package com.melnodex.oldboy.ui.controller;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.PlayStatsReporter;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UpdateManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.PlayingPausedEvent;
import com.melnodex.oldboy.event.model.PlayingStartedEvent;
import com.melnodex.oldboy.live.lottery.LotteryActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivityXcoin;
import com.melnodex.oldboy.live.manager.LivebcFloatControl;
import com.melnodex.oldboy.media.BaseVideoPlayer;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.player.VideoPlayerImpl;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.receiver.MediaBtnReceiver;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.service.UploadManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.DanceMusicHomeFrg;
import com.melnodex.oldboy.ui.view.search.SearchFrg;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.ui.view.user.UserMessageActivity;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.video.player.PlayerEventListener;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainController implements View.OnClickListener, TabHost.OnTabChangeListener {
	private static final String TAG = MainController.class.getSimpleName();
	/**
	 * Static so that exitApp can reach it without an instance; it holds whichever activity was
	 * passed to the last constructor call.
	 */
	private static FragmentActivity activity;
	private EditText searchInput;
	private ImageView albumButton;
	private TextView danceButton;
	private TextView lotteryNotice;
	private FloatPlayView floatPanel;
	private ViewStub liveFloatStub;
	private LivebcFloatControl liveFloatControl;
	/**
	 * Cached result of the home-screen lookup, resolved on the first goToHome call and reused
	 * afterwards.
	 */
	private ResolveInfo homeInfo;
	/**
	 * Optional hook asked first among the app-level back handlers; while it returns true,
	 * confirmExit shows no dialog.
	 */
	private ExitInterceptor exitInterceptor;

	@Override
	public void onTabChanged(String tabId) {
	}

	/**
	 * Grows the notice from 0 to 44 dp, or shrinks it from 44 to 0 when shutDown is true, over 300
	 * ms. Opening also schedules the matching close 5 s later, so one call with false both shows
	 * and hides the banner.
	 */
	public void animateLotteryNotice(boolean shutDown) {

		int transHeight = 44;
		ValueAnimator heightAnimator = ValueAnimator.ofInt(0, transHeight);
		if (shutDown) {
			heightAnimator = ValueAnimator.ofInt(transHeight, 0);
		}
		heightAnimator.setDuration(300);
		heightAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Update Height

						int value = (Integer) animation.getAnimatedValue();
						if (lotteryNotice != null) {

							// The cast requires the notice's parent to be a RelativeLayout. Each
							// frame converts the animated dp value to pixels, e.g. a value of 22
							// becomes dpToPx(22), and reapplies the params so the layout reflows.
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lotteryNotice
									.getLayoutParams();
							layoutParams.height = DensityUtils2
									.dpToPx(value);
							lotteryNotice
									.setLayoutParams(layoutParams);
						}
					}
				});
		heightAnimator.start();

		if (!shutDown) {
			lotteryNotice.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (lotteryNotice != null) {
						animateLotteryNotice(true);
					}
				}

			}, 5000);
		}
	}

	public MainController(FragmentActivity act, Bundle savedInstanceState) {
		activity = act;
		initViews();
	}

	/**
	 * 退出应用
	 */
	public static void exitApp() {
		try {
			// Foreground time is measured from the app's recorded launch time, e.g. launched at
			// 1000 ms and exiting at 61000 ms gives 60000 ms.
			long time = (System.currentTimeMillis() - App.getInstance().getLaunchTime());

			Logger.log("SPLASH_AD_IS_OLD_USER","本次在前台时间："+time);

			DataManager.saveAppForegroundTime(time);
			//上报

			PlayStatsReporter.getInstance().reportShortSession(true);

			DataManager.setAppExited(true);

			// 只有真正播放了，才去上报播放信息
			if (PlayerManager.getInstance().isPlaying()){
				PlayVideoLog.getInstance().report();
			}

			AdManager.getInstance().onAppExit();
			MediaBtnReceiver.setMediaButtonReceiver(activity, false);
			AnalyticsManager.Ins_Analytics.onKillProcess(activity);

			DuoHttpRequestFactory.getInstance().shutdown();

			UpdateManager.getInstance().cancelDownload();

			DownloadManager2.getInstance().destroy();

			// Every step sits in one try, so an exception in any call skips all the steps after it
			// and is only logged.
			activity.unregisterReceiver(MainActivity.mediaBtnReceiver);
			DuoService.disconnect();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void goToHome() {
		// The lookup is retried on each call while it keeps returning null; a missing result or
		// activityInfo makes the method do nothing.
		if (homeInfo == null && activity != null) {
			PackageManager pm = activity.getPackageManager();
			Intent test = new Intent(Intent.ACTION_MAIN);
			test.addCategory(Intent.CATEGORY_HOME);
			homeInfo = pm.resolveActivity(test, 0);
		}
		if (homeInfo == null || homeInfo.activityInfo == null) {
			return;
		}
		ActivityInfo ai = homeInfo.activityInfo;
		Intent startIntent = new Intent(Intent.ACTION_MAIN);
		// The launch uses an explicit component built from the resolved package and class name,
		// and startSafely adds FLAG_ACTIVITY_NEW_TASK.
		startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
		startSafely(startIntent);
	}

	private void initViews() {
		danceButton = (TextView) activity.findViewById(R.id.btn_dance);
		lotteryNotice = (TextView) activity.findViewById(R.id.tv_lottery_noti);
		activity.findViewById(R.id.iv_message).setOnClickListener(this);

		lotteryNotice.getPaint().setFakeBoldText(true);
		lotteryNotice.setOnClickListener(this);
		// The float panel stub is inflated right away, while the live float stub is only stored
		// and inflated later by LivebcFloatControl.
		ViewStub viewStub = (ViewStub) activity
				.findViewById(R.id.vs_floatView);
		View view = viewStub.inflate();
		floatPanel = new FloatPlayView(activity, view);
		// Registers this controller so onMessageEvent receives events.
		EventBus.register(this);
		albumButton = (ImageView) activity.findViewById(R.id.btn_music_album);
		albumButton.setOnClickListener(this);
		// The dance button gets a click listener only when enabled, so the btn_dance case in
		// onClick is reachable only in that state.
		if (AccountManager.isDanceEnabled()) {
			danceButton.setVisibility(View.VISIBLE);
			danceButton.setOnClickListener(this);
		} else {
			danceButton.setVisibility(View.GONE);
		}

		searchInput = (EditText) activity.findViewById(R.id.search_input_btn);
		searchInput.setOnClickListener(this);
		liveFloatStub = (ViewStub) activity.findViewById(R.id.lbc_floatView);
	}

	/**
	 * Does nothing unless the player is in float mode; otherwise it syncs the panel and installs a
	 * fresh listener on the shared video player.
	 */
	private void registerPlayerListener() {
		if (!PlayerManager.getInstance().isFloatPlaying()) {
			return;
		}
		floatPanel.refreshPlayState();

		Logger.log("MainController", "主页面注册～～");
		VideoPlayerImpl.getInstance().setListener(new PlayerEventListener() {

			@Override
			public void onPlayerStart(BaseVideoPlayer player) {
			}

			@Override
			public void onPlayerRelease(BaseVideoPlayer player) {
				// When stop mode is 1, playback is paused, the notification is made not ongoing
				// and the mode is reset, and the return skips next(); in any other mode the next
				// item is played.
				if (PlayerManager.getInstance().isFloatPlaying()) {
					int stopMode = SleepTimer.getInstance().getStopMode();
					if (stopMode == 1) {
						// 当前一个视频播放结束
						CustomToast.show("当前戏曲播放结束，已暂停");
						if (PlayerManager.getInstance().isPlaying()) {
							PlayerManager.getInstance().pause();
						}
						NotificationUtils.getInstance().setNotOngoing();
						SleepTimer.getInstance().resetStopMode();

						return;
					}
					PlayerManager.getInstance().next();
				}
			}

			@Override
			public void onPlayerPause(BaseVideoPlayer player) {
				int state = player.getState();
				// Only player state 4 updates the notification; every pause still forwards the
				// state to the float panel.
				if (state == 4) {
					NotificationUtils.getInstance().setNotOngoingUpdate();
				}
				floatPanel.onPlayStateChanged(player.getState());
			}

			@Override
			public void onPlayerTimeUpdate(long position, long duration) {
			}

			@Override
			public void onFullScreenChanged(boolean loading) {
				if (loading) {
					floatPanel.showLoading();
				}
			}

			@Override
			public boolean onPlayerError(BaseVideoPlayer player, int what, int extra) {
				floatPanel.hideLoading();
				return false;
			}

			@Override
			public void onPlayerPrepared(BaseVideoPlayer player) {
			}

			@Override
			public void onPlayerSizeChanged(BaseVideoPlayer player, int what, int extra) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_input_btn:
			// The throttle key "Search" keeps repeated taps from stacking several search
			// fragments.
			if (ClickThrottle.isAllowed("Search")) {
				NavigationUtils.addMainFragment(R.id.app_child_layout,
						new SearchFrg());
				AnalyticsManager.Ins_Analytics.sendEvent("event_search_click", "首页");
			}
			break;

		case R.id.btn_music_album:
			AnalyticsManager.Ins_Analytics.sendEvent("main_upload_click", "click");
			// Logged-out users go to login with request code 10001 and never reach the permission
			// check.
			if (!UserManager.getInstance().isLoggedIn()) {
				AnalyticsManager.Ins_Analytics.sendEvent("main_upload_click", "login_page");
				AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "发视频");
				PhoneLoginUtils.getInstance().login(10001);
				return;
			}
			if(PermissionUtils2.hasStoragePermissionsGranted()) {
				AnalyticsManager.Ins_Analytics.sendEvent("main_upload_click", "upload_page");
				UploadActivity.start(activity);
				break;
			}
			AnalyticsManager.Ins_Analytics.sendEvent("main_upload_click", "request_permission");
			// The dialog is shown before its content and listener are set.
			ConfirmDialog dialog = new ConfirmDialog(activity, true);
			dialog.show();
			dialog.setContent(activity.getResources().getString(R.string.permission_storage_desc));
			dialog.setOnSureClickListener(new ConfirmDialog.OnSureClickListener() {
				@Override
				public void onSureClick() {
					PermissionUtils2.requestStoragePermissions(new PermissionUtils2.PermissionListener() {
						@Override
						public void onDenied(List<String> permissions, boolean hasAlways) {
							UploadActivity.start(activity);
						}

						@Override
						public void onGranted(List<String> permissions, boolean hasAlways) {
							UploadActivity.start(activity);
						}
					});
				}
			});

			break;
			// Logged-in users open the message list; others go to login with the same request code
			// as the upload button.
			case R.id.iv_message:
			if (UserManager.getInstance().isLoggedIn()){
				AnalyticsManager.Ins_Analytics.sendEvent("event_main_title_message_click");
				UserMessageActivity.start(activity);
			}else{
				AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "首页消息");
				PhoneLoginUtils.getInstance().login(10001);

			}

			break;
		case R.id.btn_dance:
			NavigationUtils.showMainFragment(new DanceMusicHomeFrg(), "DanceMusicHomeFrg");
			AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DANCE_MUSIC", "首页");
			break;
		case R.id.tv_lottery_noti:
			// The ad manager's flag chooses which of the two lottery screens opens.
			if (AdManager.getInstance().useDefaultLottery()) {
				LotteryActivity.start(activity);
			} else {
				LotteryActivityXcoin.start(activity);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The launch ad and the launch popups are done, so the live float may show now.
	 */
	public void onLaunchReady() {
		showLiveFloat();
	}

	/**
	 * Back key on the home screen: the exit flow of confirmExit; a failure is only logged.
	 */
	public void onBackPressed() {
		try {
			confirmExit();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void onPause() {
		stopLiveFloat();
	}

	/**
	 * playing: the player is playing or preparing, so the float panel listens to it again.
	 */
	public void onResume(boolean playing) {
		startLiveFloat();
		if (playing) {
			registerPlayerListener();
		}
	}

	public void pauseViews() {
		hideFloatView();
	}

	public void resumeViews() {
		if (floatPanel != null) {
			floatPanel.refreshPlayState();
		}
	}

	public void clearExitInterceptor() {
		exitInterceptor = null;
	}

	public void setExitInterceptor(ExitInterceptor interceptor) {
		exitInterceptor = interceptor;
	}

	public interface ExitInterceptor {
		boolean shouldIntercept();
	}

	/**
	 * Each step below can claim the back press and stop the ones after it, in this order: an open
	 * common dialog, the exit interceptor, the fragment back stack, an upload in progress, a
	 * download in progress, and finally the general exit dialog.
	 */
	public final void confirmExit() throws Exception {

		if (DuoDialogUtils.obtain(MainActivity.Instance, R.id.common_dialog).handleBackPressed()) {
			return;
		}

		if (exitInterceptor != null && exitInterceptor.shouldIntercept())
			return;

		if (NavigationUtils.handleBack(activity)) {
			return;
		}

		if (UploadManager.getInstance().isUploading()) {
			// "Confirm" runs the full exitApp; "Cancel" only logs the choice and leaves the dialog
			// to close itself.
			DuoDialogUtils.obtain(MainActivity.Instance, R.id.common_dialog).showDefault("提示",
					"您还有正在上传的帖子，确定要退出吗？", new DialogButton("确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AnalyticsManager.Ins_Analytics
											.sendEvent("uploading_exit", "yes");
									exitApp();

								}
							}), new DialogButton("取消",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AnalyticsManager.Ins_Analytics
											.sendEvent("uploading_exit", "no");

								}
							}));
			return;
		}

		if (DownloadManager2.getInstance().isDownloading()) {
			DuoDialogUtils.obtain(MainActivity.Instance, R.id.common_dialog).showDefault("提示",
					"您还有正在下载的视频，确定要退出吗？", new DialogButton("确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AnalyticsManager.Ins_Analytics
											.sendEvent("downloading_exit", "yes");
									exitApp();

								}
							}), new DialogButton("取消",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AnalyticsManager.Ins_Analytics
											.sendEvent("downloading_exit", "no");

								}
							}));
			return;
		}

		String content = "您确定要退出吗？";

		// The wording changes only when the player is both playing and in float mode.
		if (PlayerManager.getInstance().isPlaying() && PlayerManager.getInstance().isFloatPlaying()) {
			content = "您正在后台播放戏曲，确定要退出吗？";
		}

		DuoDialogUtils.obtain(MainActivity.Instance, R.id.common_dialog).showDefault("提示", content,
				new DialogButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitApp();

					}
				}), new DialogButton("隐藏", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToHome();
					}
				}), new DialogButton("取消", null));
	}

	public final boolean isDialogShowing() {
		return DuoDialogUtils.obtain(MainActivity.Instance, R.id.common_dialog).isShowing();
	}

	/**
	 * Any launch failure is printed and ignored, so goToHome can fail silently.
	 */
	private void startSafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideFloatView() {
		// Both guards make the call a no-op before initViews has run or once the activity field is
		// null.
		if (activity == null || floatPanel == null) {
			return;
		}

		floatPanel.stopAnimation();
	}

	public void setFloatPlaying(boolean visible) {
		if (activity == null || floatPanel == null) {
			return;
		}

		floatPanel.setFloatVisible(visible);
	}

	/**
	 * Delivered on the main thread, so the panel can be touched directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		// A pause makes the float panel visible and reinstalls the player listener, which
		// registerPlayerListener only does in float mode; a start shows the panel's loading
		// indicator.
		if (event instanceof PlayingPausedEvent) {
			setFloatPlaying(true);
			registerPlayerListener();
		} else if (event instanceof PlayingStartedEvent) {
			if (floatPanel != null) {
				floatPanel.showLoading();
			}
		}
	}

	/**
	 * Both resume and pause do nothing until showLiveFloat's delayed task has created the control.
	 */
	public void startLiveFloat() {
		if (liveFloatControl != null) {
			liveFloatControl.resume();
		}
	}

	public void stopLiveFloat() {
		if (liveFloatControl != null) {
			liveFloatControl.pause();
		}
	}

	/**
	 * The live float appears 3 s after the call and only when the ad manager enables it. Each call
	 * schedules a new control that replaces the field's previous one.
	 */
	public void showLiveFloat() {
		if (liveFloatStub != null && AdManager.getInstance().isLiveFloatEnabled()) {
			liveFloatStub.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (liveFloatStub == null) {
						return;
					}
					liveFloatControl = new LivebcFloatControl(activity,
							liveFloatStub);
					liveFloatControl.show();
				}
			}, 3000);
		}
	}
}
