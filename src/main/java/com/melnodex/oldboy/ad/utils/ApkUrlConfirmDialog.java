/*
 * Shows a download confirmation sheet that fetches app details from a URL instead of receiving
 * them. show calls loadApkInfo, which runs an AppInfoLoadTask on the URL. Its onPostExecute parses
 * the fetched text with ApkInfoParser into the apkInfo field and fills the views. A parse failure
 * shows the reload button, which reruns the load with the same URL. Window sizing by the
 * orientation at construction, the confirm and cancel callbacks, and the landscape full-screen
 * exit on dismiss work as in the info-based dialog.
 */
package com.melnodex.oldboy.ad.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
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

import java.text.DecimalFormat;

/**
 * 应用下载确认框，根据下载链接加载并展示应用信息
 */
public class ApkUrlConfirmDialog extends Dialog implements View.OnClickListener {

  private static final String LOG_TAG = "ConfirmDialog";
  private static final String RELOAD_TEXT = "\u91cd\u65b0\u52a0\u8f7d";
  private static final String LOAD_FAILED_TEXT = "\u62b1\u6b49\uff0c\u5e94\u7528\u4fe1\u606f\u83b7\u53d6\u5931\u8d25";

  private Context context;
  private int orientation;

  private String url;
  private final DownloadConfirmCallBack callback;
  /**
   * Null until a load parses successfully; the privacy and permission clicks do nothing while it
   * is null.
   */
  private ApkInfo apkInfo;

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

  public ApkUrlConfirmDialog(Context context, String url, DownloadConfirmCallBack callback) {
    super(context, R.style.DownloadConfirmDialogFullScreen);
    this.context = context;
    this.callback = callback;
    this.url = url;
    this.orientation = context.getResources().getConfiguration().orientation;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCanceledOnTouchOutside(true);

    initViews();
  }

  private void initViews() {
    setContentView(R.layout.download_confirm_dialog);

    View cRoot = findViewById(R.id.download_confirm_root);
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

  private void loadApkInfo(String url) {
    // A null or empty URL can never load, so the failure text is shown on a disabled button
    // instead of offering a retry.
    if (TextUtils.isEmpty(url)) {
      progressBar.setVisibility(View.GONE);
      contentLayout.setVisibility(View.GONE);
      reloadButton.setVisibility(View.VISIBLE);
      reloadButton.setText(LOAD_FAILED_TEXT);
      reloadButton.setEnabled(false);
    } else {
      // The fetch runs in AppInfoLoadTask, and the views are only touched when its onPostExecute
      // receives the content.
      new AppInfoLoadTask() {
        @Override
        protected void onPostExecute(String content) {
          progressBar.setVisibility(View.GONE);
          reloadButton.setVisibility(View.GONE);
          contentLayout.setVisibility(View.VISIBLE);

          // Overwrites any earlier result, so a reload whose parse fails leaves apkInfo null
          // again.
          apkInfo = ApkInfoParser.parse(content);
          // On a parse failure the reload button stays enabled, since only the empty-URL branch
          // disables it and the URL here is non-empty, so the user can retry through onClick.
          if (apkInfo == null) {
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
          }
          ImageLoader2.load3(apkInfo.iconUrl, iconView);
          nameView.setText(apkInfo.appName);
          developerView.setText("\u5f00\u53d1\u8005\uff1a" + apkInfo.authorName);
          versionView.setText("\u5e94\u7528\u7248\u672c\uff1a" + apkInfo.versionName);

          // The links become clickable only after a successful parse.
          privacyView.setOnClickListener(ApkUrlConfirmDialog.this);
          permissionView.setOnClickListener(ApkUrlConfirmDialog.this);

          progressBar.setVisibility(View.GONE);
          reloadButton.setVisibility(View.GONE);
          contentLayout.setVisibility(View.VISIBLE);

        }
      }.execute(url);
    }
  }

  /**
   * 转换文件大小
   *
   * @param fileS 字节数
   * @return 带单位（B/kB/MB/GB/TB）的大小
   */
  public static String formatSize(long fileS) {
    // Chooses the unit from how many whole powers of 1024 fit. For 1536, log10(1536)/log10(1024)
    // is about 1.06, so digitGroups is 1 and the result is "1.5 kB". Zero or a negative size
    // returns "0" with no unit. The pattern groups thousands and keeps up to two decimals.
    long fileSize = fileS;
    if (fileSize <= 0) {
      return "0";
    }
    DecimalFormat df = new DecimalFormat("#,##0.##");
    String[] unit = {"B", "kB", "MB", "GB", "TB"};
    double size = fileSize;
    int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
    return df.format(size / Math.pow(1024, digitGroups)) + " " + unit[digitGroups];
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
    // Every close path ends here; a landscape PortraitVideoPlayActivity in front is taken out of
    // full screen.
    super.dismiss();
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
      // Refetches with the URL given at construction; the dialog stays open.
      loadApkInfo(url);
    } else if (v == privacyView) {
      if (apkInfo == null) {
        return;
      }
      Intent intent = new Intent(getContext(), WebViewActivity.class);
      intent.putExtra("url", apkInfo.privacyAgreementUrl);
      intent.putExtra("title", "\u9690\u79c1\u653f\u7b56");
      getContext().startActivity(intent);
    } else if (v == permissionView) {
      if (apkInfo == null) {
        return;
      }
      // Permissions open a dedicated list screen given the parsed info, rather than a web page.
      AdPermissionListActivity.start(getContext(), apkInfo);
    }
  }

  @Override
  protected void onStart() {
    // Both orientations size from DeviceInfo.HEIGHT: portrait is full width with height at 40% of
    // it, anchored to the bottom; landscape is full height with width at 40%, anchored right.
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
    lp.dimAmount = 0.5f;
    window.setAttributes(lp);

    // After the dialog appears, its window animation is reset to none, so the slide style applies
    // to the entrance only; failures are ignored.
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
    super.show();
    // An exception thrown while starting the load is logged with the URL, and the dialog stays
    // shown.
    try {
      loadApkInfo(url);
    } catch (Exception e) {
      Log.e(LOG_TAG, "load error url:" + url, e);
    }
  }

}
