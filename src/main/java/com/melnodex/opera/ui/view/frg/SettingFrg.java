/*
 * Builds the settings screen and sends each button tap to one action: clear the cache after a
 * confirm dialog, rate the app, open the about or feedback page, or quit. Most actions also record
 * an analytics event. The feedback and quit actions record none.
 */
package com.melnodex.opera.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.common.util.KeyboardUtils;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.oldboy.ui.view.mine.FeedbackFrg;
import com.melnodex.opera.R;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.storage.CacheManager;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.opera.ui.base.BaseTitleFrg;
import com.melnodex.opera.ui.controller.MainController;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

public class SettingFrg extends BaseTitleFrg implements View.OnClickListener {

	@Override
	protected View createView(ViewGroup container) {
		View view = getInflater().inflate(R.layout.fragment_main_left_menu, container,
				false);

		bindClickListeners(view);
		return view;
	}

	/**
	 * Each button is wired only when the layout has that view, so the same handler works with
	 * layouts that leave some buttons out.
	 */
	private void bindClickListeners(View view) {
		View clear = view.findViewById(R.id.btn_clear_cache);
		if (clear != null) {
			clear.setOnClickListener(this);
		}

		View about = view.findViewById(R.id.btn_about);
		if (about != null) {
			about.setOnClickListener(this);
		}

		View suggestion = view.findViewById(R.id.btn_feedback);
		if (suggestion != null) {
			suggestion.setOnClickListener(this);
		}

		View goodPraise = view.findViewById(R.id.btn_praise);
		if (goodPraise != null) {
			goodPraise.setOnClickListener(this);
		}


		View exit = view.findViewById(R.id.btn_quit_app);
		if (exit != null) {
			exit.setOnClickListener(this);
		}
	}
	
	@Override
	protected String getTitle() {
		return "系统设置";
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_clear_cache:
			// The cache is cleared only from the dialog's confirm button. The toast shows the
			// result that CacheManager.clearCache returns, and cancel has no listener, so it only
			// closes the dialog.
			DuoDialog.create(getActivity(), R.id.common_dialog).show("提示", "您确定要清除缓存吗？",
					new DialogButton[] {
							new DialogButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ToastUtil.showCacheCleared(CacheManager
											.clearCache(SettingFrg.this.getActivity()));
                                    Analytics.Ins_Analytics.recordEvent("EVENT_CLEAR_CACHE");
								}
							}),
							new DialogButton("取消",null)
					});
			break;
		case R.id.btn_praise:
            // The rating page is opened through KeyboardUtils.rateApp with the host activity.
            KeyboardUtils.rateApp(getActivity());
			Analytics.Ins_Analytics.recordEvent("EVENT_GOOD_PRAISE");
			break;

		case R.id.btn_about:
			FragmentNavigator.open(new AboutFrg(), "AboutFrg");
			Analytics.Ins_Analytics.recordEvent("EVENT_ABOUT_US");
            break;

		case R.id.btn_feedback:
			FragmentNavigator.open(FeedbackFrg.newInstance(), "FeedbackFrg");
			break;

		case R.id.btn_quit_app:
			// Quits through the static MainController.quitApp, which needs no activity from this
			// fragment.
			MainController.quitApp();
			break;
		default:
			break;
		}
	}
}
