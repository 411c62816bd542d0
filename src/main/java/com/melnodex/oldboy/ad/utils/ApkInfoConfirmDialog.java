/*
 * Shows a download confirmation sheet for an app whose details are already known, and passes the
 * user's choice to a DownloadConfirmCallBack. The constructor inflates the layout and looks up the
 * views. onStart sizes and places the window using the orientation captured at construction, and
 * show binds the ApkInfo once the dialog is up. Close and cancel report onCancel and confirm
 * reports onConfirm. Each dismiss also takes a landscape PortraitVideoPlayActivity out of full
 * screen.
 */
package com.melnodex.oldboy.ad.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;

/**
 * 应用下载确认框，展示已获取的应用信息
 */
public class ApkInfoConfirmDialog extends Dialog implements View.OnClickListener {

  private static final String LOG_TAG = "ConfirmDialog";

  private static final String RELOAD_TEXT = "\u91cd\u65b0\u52a0\u8f7d";
  private static final String LOAD_FAILED_TEXT = "\u62b1\u6b49\uff0c\u5e94\u7528\u4fe1\u606f\u83b7\u53d6\u5931\u8d25";

  private Context context;
  private int orientation;

  private final DownloadConfirmCallBack callback;
  private final ApkInfo apkInfo;

  private ImageView closeView;
  private Button reloadButton;
  private Button confirmButton;

  private ProgressBar progressBar;
  private ViewGroup contentLayout;


  private ImageView iconView;
  private TextView nameView;
  private TextView versionView;
  private TextView developerView;
  private View privacyView;
  private View permissionView;

  public ApkInfoConfirmDialog(Context context, ApkInfo info, DownloadConfirmCallBack callback) {
    super(context, R.style.DownloadConfirmDialogFullScreen);
    this.context = context;
    this.callback = callback;
    this.apkInfo = info;
    // Read once here, so initViews and onStart both lay out for the orientation at construction
    // time, not for any later rotation.
    this.orientation = context.getResources().getConfiguration().orientation;

    // Must come before setContentView in initViews, because window features can only be requested
    // before content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCanceledOnTouchOutside(true);

    initViews();
  }

  private void initViews() {
    setContentView(R.layout.download_confirm_dialog);

    View cRoot = findViewById(R.id.download_confirm_root);
    // Any orientation other than portrait or landscape keeps the layout's own background.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      cRoot.setBackgroundResource(R.drawable.download_confirm_background_portrait);
    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      cRoot.setBackgroundResource(R.drawable.download_confirm_background_landscape);
    }
    closeView = (ImageView) findViewById(R.id.download_confirm_close);
    closeView.setOnClickListener(this);
    reloadButton = (Button) findViewById(R.id.download_confirm_reload_button);
    reloadButton.setOnClickListener(this);
    confirmButton = (Button) findViewById(R.id.download_confirm_confirm);
    confirmButton.setOnClickListener(this);

    progressBar = (ProgressBar) findViewById(R.id.download_confirm_progress_bar);
    contentLayout = (ViewGroup) findViewById(R.id.download_confirm_content);

    iconView = (ImageView) findViewById(R.id.iv_app_icon);
    nameView = (TextView) findViewById(R.id.tv_app_name);
    versionView = (TextView) findViewById(R.id.tv_app_version);
    developerView = (TextView) findViewById(R.id.tv_app_developer);
    privacyView = findViewById(R.id.tv_private);
    permissionView = findViewById(R.id.tv_permission);
  }

  private void bindApkInfo(ApkInfo apkInfo) {
    // With no info, only a disabled failure button is shown, so it cannot deliver clicks, and the
    // privacy and permission links get no listeners.
    if (apkInfo == null) {
      progressBar.setVisibility(View.GONE);
      contentLayout.setVisibility(View.GONE);
      reloadButton.setVisibility(View.VISIBLE);
      reloadButton.setText(LOAD_FAILED_TEXT);
      reloadButton.setEnabled(false);
    } else {
      progressBar.setVisibility(View.GONE);
      reloadButton.setVisibility(View.GONE);
      contentLayout.setVisibility(View.VISIBLE);

      ImageLoader2.load3(apkInfo.iconUrl, iconView);
      nameView.setText(apkInfo.appName);
      developerView.setText("\u5f00\u53d1\u8005\uff1a" + apkInfo.authorName);
      versionView.setText("\u5e94\u7528\u7248\u672c\uff1a" + apkInfo.versionName);

      // Link listeners are attached only when info exists, so the null checks in onClick are a
      // second guard.
      privacyView.setOnClickListener(this);
      permissionView.setOnClickListener(this);
    }
  }

  @Override
  public void cancel() {
    // Back presses and outside touches arrive here; the dialog is closed first and the callback is
    // told afterwards.
    super.cancel();
    if (callback != null) {
      callback.onCancel();
    }
  }

  //关闭确认框时若为横屏全屏播放页面，关闭横屏全屏
  @Override
  public void dismiss() {
    // Every close path ends here, including cancel and the button clicks.
    super.dismiss();
    // The current activity comes from App rather than from this dialog's context, so the check
    // applies to whatever screen is in front.
    Activity curActivity = App.getApp().getCurrentActivity();
    if (curActivity instanceof PortraitVideoPlayActivity) {
      int orientation = curActivity.getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        ScreenUtils.exitFullScreen(curActivity);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Close reports onCancel itself and then calls dismiss rather than cancel, so the callback
    // fires once.
    if (v == closeView) {
      if (callback != null) {
        callback.onCancel();
      }
      dismiss();
    } else if (v == confirmButton) {
      if (callback != null) {
        callback.onConfirm();

      }
      dismiss();
    } else if (v == reloadButton) {
      // The info was supplied up front, so there is nothing to reload and the button just closes
      // the dialog.
      dismiss();
    } else if (v == privacyView) {
      if (apkInfo == null) {
        return;
      }
      // Opens the privacy policy URL in the in-app web view with a fixed title.
      Intent intent = new Intent(getContext(), WebViewActivity.class);
      intent.putExtra("url", apkInfo.privacyAgreementUrl);
      intent.putExtra("title", "\u9690\u79c1\u653f\u7b56");
      getContext().startActivity(intent);
    } else if (v == permissionView) {
      if (apkInfo == null) {
        return;
      }
      Intent intent = new Intent(getContext(), WebViewActivity.class);
      intent.putExtra("url", apkInfo.permissionsUrl);
      intent.putExtra("title", "\u6743\u9650\u5217\u8868");
      getContext().startActivity(intent);
    }
  }

  @Override
  protected void onStart() {
    // Both orientations size from DeviceInfo.HEIGHT: portrait is full width with height at 40% of
    // it, anchored to the bottom (2000 gives 800 px); landscape is full height with width at 40%,
    // anchored right.
    int fullWidth = DeviceInfo.HEIGHT;
    int fullHeight = DeviceInfo.WIDTH;

    Window window = this.getWindow();
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = window.getAttributes();
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = (int) (fullWidth * 0.4);
      lp.gravity = Gravity.BOTTOM;
      lp.windowAnimations = R.style.DownloadConfirmDialogAnimationUp;
    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      lp.width = (int) (fullWidth * 0.4);
      lp.height = WindowManager.LayoutParams.MATCH_PARENT;
      lp.gravity = Gravity.RIGHT;
      lp.windowAnimations = R.style.DownloadConfirmDialogAnimationRight;
    }
    // Dims the content behind the sheet to half.
    lp.dimAmount = 0.5f;
    window.setAttributes(lp);

    // After the dialog appears, its window animation is reset to none, so the slide style set
    // above applies to the entrance only; any failure here is ignored.
    setOnShowListener(new OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        try {
          getWindow().setWindowAnimations(0);
        } catch (Throwable ignored) {
        }
      }
    });
  }

  @Override
  public void show() {
    // Info is bound on each show, after the views exist, rather than at construction.
    super.show();
    bindApkInfo(apkInfo);
  }

}
