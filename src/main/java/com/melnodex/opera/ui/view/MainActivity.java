/*
 * Hosts the main screen: it builds MainController and MainTabController in onCreate, sends the tab
 * controller's page changes to MainController, and releases both in onDestroy. Launch and new
 * intents wait in pendingIntent and are handled in onStart, where a push payload can select a tab
 * and open a video, an album or an album list. Back goes to MainController, volume keys drive the
 * music stream, and the media button receiver is registered only while resumed. finish only moves
 * the task to the back, so the activity stays alive.
 */
package com.melnodex.opera.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melnodex.common.util.SharedPrefs;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.AppInfo;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.config.Settings;
import com.melnodex.opera.player.control.PlayController;
import com.melnodex.opera.data.parser.TaskParser;
import com.melnodex.opera.core.event.EventBus;
import com.melnodex.opera.media.player.PlayerManager;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.util.RemoteConfig;
import com.melnodex.oldboy.receiver.MediaBtnReceiver;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.opera.ui.helper.ViewUtils;
import com.melnodex.opera.ui.controller.MainController;
import com.melnodex.opera.ui.controller.MainTabController;
import com.melnodex.opera.ui.view.frg.AlbumDetail2Frg;
import com.melnodex.opera.ui.view.frg.AllAlbumFrg;
import com.melnodex.opera.ui.widget.GuideMask;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements RemoteConfig.Listener {
	
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Static handle read by MainTabController.TabsAdapter for its context; set in onCreate and not
	 * cleared in this class.
	 */
	public static MainActivity Instance = null;
	public MainController mainController;

	private Intent pendingIntent;

	public static MainActivity getInstance() {
		return Instance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// 传入空Bundle，不恢复已保存的状态
		super.onCreate(new Bundle());
		// Must come before initControllers, since the tab adapter built there reads Instance.
		Instance = this;
		Settings.MainActivity = this;

		AppInfo.init(this);

		setContentView(R.layout.activity_main);

		// init window
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);

		// Kept rather than handled here; onStart handles it once the tabs exist.
		pendingIntent = getIntent();

		initControllers(savedInstanceState);

		// 注册远程配置监听器
		RemoteConfig.getInstance().addListener(this);
	}

	private MainTabController tabController;
	private void initControllers(Bundle savedInstanceState) {
		mainController = new MainController(this, savedInstanceState);
		tabController = new MainTabController() ;
		tabController.attach(this);
		// MainController receives tab changes, so it has to implement TabHost.OnTabChangeListener.
		tabController.setOnTabChangeListener(mainController);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handled on the next onStart; a second intent arriving before then replaces the first.
		pendingIntent = intent;
	}

	@Override
	protected void onStart() {
		super.onStart();
		handleIntent(pendingIntent);
		// Cleared so a later onStart without a new intent does not repeat the push action.
		pendingIntent = null;

		tabController.initDockVisibility();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.Ins_Analytics.onPause(this);
		// Paired with the registration in onResume, so the receiver is registered only while the
		// activity is resumed.
		unregisterReceiver(mediaBtnReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.Ins_Analytics.onResume(this);
		registerMediaButton(true);

		if (!DuoService.isConnected()) {
			DuoService.connect();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RemoteConfig.getInstance().removeListener(this);
		tabController.detach();
		MainController.release();
	}

	@Override
	public void finish() {
		moveTaskToBack(true);
	}

	public void handleIntent(Intent intent) {
		if (intent != null) {
			String data = intent.getStringExtra("data");
			handlePushPayload(data);
		}
	}

	private void handlePushPayload(String payload) {
		if (StringUtil.isEmpty(payload)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(payload);
			// rootid is a tab's task id, which the tab controller maps to a page position.
			int rootId = JsonUtils.getInt(obj, "rootid");
			tabController.selectTab(rootId);
			
			String data = JsonUtils.getString(obj, "data");
			// data holds a nested task description; when it parses to null nothing is opened,
			// though the tab selection above still stands.
			final DownloadTask task = TaskParser.getInstance().parse(data);
			if (task != null) {
				FragmentNavigator.clearTop(this);
				switch (task.mediaType) {
				case Video:
					ToastUtil.show("马上为您打开视频———" + task.title);
					// Playback starts after 2000 ms; the task is made the only item of a one-entry
					// group under a separate folder with id -11 and played from index 0.
					EventBus.getInstance().postDelayed(2000, new EventBus.Callback() {
						@Override
						public void execute() {
							// 开始播放推送视频
							DownloadTask folder = new DownloadTask();
							folder.title = "推送";
							folder.id = -11;
							DownloadGroup group = new DownloadGroup();
							task.folderName = "推送";
							task.folderId = -11;
							group.add(task);
							PlayerManager.getInstance().play(folder, group, 0);
						}
					});
					break;
				// Both album cases build the fragment with arguments marked "push" and open it
				// with its class name as the tag.
				case Col:
					Fragment fragment = Fragment.instantiate(this, AlbumDetail2Frg.class.getName(),
							task.createArguments("push"));
					FragmentNavigator.open(fragment, fragment.getClass().getName());
					break;
				case Collist:
					fragment = Fragment.instantiate(this, AllAlbumFrg.class.getName(), task.createArguments("push"));
					FragmentNavigator.open(fragment, fragment.getClass().getName());
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// While the guide mask shows, back does nothing; otherwise MainController decides.
				// The key is consumed either way, so default back handling never runs.
				if (!GuideMask.isShowing()) {
					mainController.onBackPressed();
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys drive the music stream and show the system volume UI even when
				// nothing plays.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			// If anything above throws, the key falls back to default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Called by RemoteConfig on this activity, which is added as a listener in onCreate and
	 * removed in onDestroy.
	 */
	@Override
	public void onConfigChanged() {
		// 停止播放试听音频
		PlayController.getInstance().stop();
	}

	/**
	 * One static receiver instance, so registering and unregistering refer to the same object.
	 */
	public static MediaBtnReceiver mediaBtnReceiver = new MediaBtnReceiver();

	/**
	 * true registers and false unregisters; in both cases MediaBtnReceiver.setMediaButtonReceiver
	 * is given the new state.
	 */
	private void registerMediaButton(boolean enable) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// Highest priority so this receiver gets media button broadcasts ahead of lower-priority
		// receivers.
		filter.setPriority(Integer.MAX_VALUE);
		if (enable) {
			registerReceiver(mediaBtnReceiver, filter);
		} else {
			unregisterReceiver(mediaBtnReceiver);
		}
		MediaBtnReceiver.setMediaButtonReceiver(this, enable);
	}
	
	public void showNewGuide(final View view) {
		// Shown once per install: the flag is stored right after the first display.
		if (!SharedPrefs.getBoolean("key_guide_mask", false)) {
			// Waits for layout, since the view's size and screen position are not known before it.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // removeOnGlobalLayoutListener 仅在sdk 16及以上可用
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					int[] location = new int[2];
					int statusBarHeight = ViewUtils.getStatusBarHeight(MainActivity.this);
					view.getLocationOnScreen(location);
					// Left, top, right, bottom with the status bar height taken from both vertical
					// edges; e.g. a 200×80 view at (100, 300) with a 60 px status bar gives {100,
					// 240, 300, 320}.
					int[] rect = { location[0], location[1] - statusBarHeight,
							location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight() - statusBarHeight };
					GuideMask.show(MainActivity.this, rect);
					SharedPrefs.putBoolean("key_guide_mask", true);
				}
			});
		}
	}
	
}
