/*
 * Splash screen shown before MainActivity. initViews starts a background report and shortcut
 * creation, preloads ads, then either shows a splash ad with a 3000 ms fallback or waits 2000 ms.
 * Each path ends in startMainActivity, which opens MainActivity and finishes this screen unless it
 * is already finishing. The resumed flag defers the ad-dismissed transition until the activity is
 * back in the foreground.
 */
package com.melnodex.opera.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.common.util.ShortcutHelper;
import com.melnodex.common.util.SharedPrefs;
import com.melnodex.oldboy.App;
import com.melnodex.opera.AppInfo;
import com.melnodex.opera.R;
import com.melnodex.opera.ad.AdListener;
import com.melnodex.opera.ad.AdManager;
import com.melnodex.opera.ad.AdProvider;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.opera.data.manager.UserReporter;
import com.melnodex.opera.net.Requester;
import com.melnodex.opera.request.RequestFactory;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.util.DeviceInfo;
import com.melnodex.opera.ui.base.BaseActivity;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {

	private static final String TAG = SplashActivity.class.getSimpleName() ;

	private ImageView splashHolder;
	private FrameLayout adContainer;

	private boolean adShown = false;

	@Override
	protected void setupWindow() {
		super.setupWindow();
		setTheme(R.style.Theme);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void initViews(Bundle savedInstance) {
		splashHolder = (ImageView) findViewById(R.id.splash_holder);
		adContainer = (FrameLayout) findViewById(R.id.adContainer);

		// 1、上报
		new Thread(new Runnable() {
			@Override
			public void run() {
				reportUserApp();
				// 2、生成快捷方式
				createShortcut();
			}
		}).start();

		// 3、预加载广告
		AdProvider preloadProvider = AdManager.getPreloadProvider();
		if (preloadProvider != null) {
			preloadProvider.preload(this);
		}

		// 4、展示开屏广告
		AdProvider splashProvider = AdManager.getSplashProvider();
		if (splashProvider != null) {
			splashProvider.show(this, adContainer, adListener);
			// Posted on the app-wide handler, not the activity's, so onDestroy does not cancel it;
			// the isFinishing check in startMainActivity stops a late run from opening
			// MainActivity again.
			App.getHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// adShown is set by onAdPresent; once an ad is showing, leaving is left to the
					// ad callbacks.
					if (!adShown) {
						startMainActivity();
					}
				}
			}, 3000);
		} else {
			// 无开屏广告，延迟进入主页
			goToMainAfter(2000);
		}
	}

	/**
	 * True while resumed, or set by proceedToMain when it is called while paused, so that the next
	 * onResume continues the transition.
	 */
	public boolean resumed = false;

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.Ins_Analytics.onResume(this);
		// E.g. an ad click pauses this screen (resumed false), onAdDismissed then calls
		// proceedToMain, which only sets resumed; returning here finds it true and proceedToMain
		// opens MainActivity.
		if (resumed) {
			proceedToMain();
		}
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.Ins_Analytics.onPause(this);
		resumed = false;
	}

	private Handler handler = new Handler();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending delayed transitions; nulling handler makes later goToMainAfter calls do
		// nothing.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		releaseMemory();
	}

	private AdListener adListener = new AdListener() {

		@Override
		public void onAdDismissed() {
			if (!isFinishing()) {
				Logger.info(TAG, "onAdDismissed");
				proceedToMain();
			}
		}

		@Override
		public void onAdFailed(String msg) {
			if (!isFinishing()) {
				Logger.info(TAG, "onAdFailed");
				// 延迟3秒进入主页
				goToMainAfter(3000);
			}
		}

		@Override
		public void onAdPresent() {
			if (!isFinishing()) {
				Logger.info(TAG, "onAdPresent");
				if (splashHolder != null) {
					// The placeholder image is hidden so the ad underneath shows.
					splashHolder.setVisibility(View.INVISIBLE);
				}
				adShown = true;
			}
		}

		@Override
		public void onAdClick() {
			Logger.info(TAG, "onAdClick");
		}
	};

	private void goToMainAfter(long delayMillis) {
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startMainActivity();
				}
			}, delayMillis);
		}
	}

	/**
	 * Leaves at once when in the foreground; otherwise records the request for onResume.
	 */
	private void proceedToMain() {
		Log.d(TAG, "this.hasWindowFocus():" + this.hasWindowFocus());
		if (resumed) {
			startMainActivity();
		} else {
			resumed = true;
		}
	}

	private void startMainActivity() {
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are swallowed while the splash shows.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void releaseMemory() {
		try {
			splashHolder.setBackgroundDrawable(null);
			// Requests collection and finalization after the splash image is released; the runtime
			// may treat these as hints only.
			Runtime.getRuntime().gc();
			System.runFinalization();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成快捷方式
	 */
	private void createShortcut() {
		try {
			boolean created = SharedPrefs.getBoolean("created_shortcut", false);
			// The flag is stored only after addShortcut succeeds; a failure returns early, so
			// creation is tried again on the next launch.
			if (created) {
				return;
			}
			ShortcutHelper.Ins.addShortcut(getString(R.string.full_app_name), R.drawable.app_logo, SplashActivity.class);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn(TAG, "创建桌面快捷方式失败");
			return;
		}
		SharedPrefs.putBoolean("created_shortcut", true);
	}

	/**
	 * 上报用户应用信息
	 */
	private void reportUserApp() {
		// The request is sent and key_report_user_app stored only when UserReporter says no report
		// exists yet.
		boolean userReported = UserReporter.hasReported();
		if (!userReported) {
			String info = DeviceInfo.getInfo();
			Logger.debug(TAG, info);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("appid", "opera");
			map.put("pl", "ar");
			map.put("sex", "");
			map.put("ver", AppInfo.VERSION_CODE);
			map.put("uid", AppInfo.ANDROID_ID);
			map.put("act", "eg_opera");
			map.put("data", info);
			Requester.getInstance().send(RequestFactory.getReportUrl(), map);// 上报软件应用状态
			SharedPrefs.putBoolean("key_report_user_app", true); // 保存上报状态
		}
	}
	
}
