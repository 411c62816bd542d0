/*
 * Gets a native ffmpeg library package before the upload or compress feature runs, through one
 * enum instance. checkCompressSoReady is the entry point. If the saved download URL matches the
 * current one, it reports ready at once. Otherwise it asks the user first when not on Wi-Fi, then
 * starts the download and shows a progress dialog. The downloader and the isDownloading flag live
 * in FFmpegSoDown.Ins and are shared with tryDownloadSo. The listener moves UI work onto the main
 * executor. After a successful unzip it saves the URL, which makes later checks report ready.
 */
package com.melnodex.oldboy.download.downso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.common.AppExecutors;
import com.melnodex.common.log.AppLog2;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.ServerConfig;

import com.melnodex.common.util.StringUtils;

public enum FfmpegUtils {
    Ins;

    private static final String TAG = FfmpegUtils.class.getSimpleName();

    /**
     * Inserted into every message shown to the user, in dialogs and progress text.
     */
    private static final String MODULE_NAME = "上传";
    /**
     * Target directory for DownloadSoUtils; it already ends with a separator.
     */
    private static final String DOWNLOAD_DIR = StoragePaths.BaseSDFilesPath+"/";
    /**
     * Created lazily and kept for the life of the enum instance; it holds the URL it was built
     * with.
     */
    private FfmpegDownloadListener mDownloadSoListener;

    /**
     * Only one progress dialog is referenced at a time; its dismiss listener sets this back to
     * null, so every listener callback checks for null first.
     */
    @SuppressLint("StaticFieldLeak")
    private static DownloadProgressDialog mDownloadProgressDlg = null;
    /**
     * Set only when the user confirms on mobile data and never reset here, so later mobile-data
     * downloads in this process go ahead without asking again.
     */
    private boolean isAgree = false;
    /**
     * Last total from onDownloadProgress, used to fill the bar when unzipping starts.
     */
    private int mDialogMax;

    // 判断是否需要下载
    private static boolean needDownload() {
        return hasNewSo();
    }

    // 有新版本
    private static boolean hasNewSo() {
        // The saved URL is written only after a successful unzip. For example, a saved "" against
        // any configured URL does not match, so a download is needed; a changed url_32 also forces
        // a new download.
        String newUrl = getSoDownUrl();
        String oldUrl = PrefUtils.getString("key_ffmpeg_so_url", "");

        // 旧url为空或者新旧url不同时需要下载
        return !newUrl.equals(oldUrl);
    }

    private static String getSoDownUrl() {
        CommonUtils.isArm64Supported();
        String AByte32Url = "http://cdn.example/bama/jar/ffmpeg32_102.zip";

        // A non-empty url_32 from the server config takes priority over the built-in default.
        return !StringUtils.isEmpty((String) ServerConfig.getInstance().getValue("url_32"))
                ? (String) ServerConfig.getInstance().getValue("url_32") : AByte32Url;
    }

    private static String getSoMd5() {
        CommonUtils.isArm64Supported();
        String AByte32Md5 = "7b14aa0b51dde85a80ff17ce2ec64e66";

        // Same rule for md5_32; the result goes to DownloadSoUtils as its checksum argument.
        return !StringUtils.isEmpty((String) ServerConfig.getInstance().getValue("md5_32"))
                ? (String) ServerConfig.getInstance().getValue("md5_32") : AByte32Md5;
    }

    private static int getSoVersion() {
        CommonUtils.isArm64Supported();
        int A32ByteVersion = 102;
        return A32ByteVersion;
    }

    /**
     * The URL is captured once; loadSuccess saves this captured value, not a fresh getSoDownUrl
     * result.
     */
    private FfmpegDownloadListener getDownloadSoListener() {
        if (mDownloadSoListener == null) {
            mDownloadSoListener = new FfmpegDownloadListener(getSoDownUrl());
        }
        return mDownloadSoListener;
    }

    private void downloadSo() {
        // The downloader is built once and shared through FFmpegSoDown.Ins, so its URL, folder and
        // checksum are fixed from that first call on.
        if (FFmpegSoDown.Ins.mDownloadSoUtil == null) {
            FFmpegSoDown.Ins.mDownloadSoUtil =
                    new DownloadSoUtils(getSoDownUrl(), DOWNLOAD_DIR, "ffmpeg", getSoMd5());
            FFmpegSoDown.Ins.mDownloadSoUtil.setListener(getDownloadSoListener());
        }

        FFmpegSoDown.Ins.mDownloadSoUtil.startDownload();
    }

    // 开启下载，需要判断是否满足下载条件
    private void startDownload() {
        // Stops a second start while one is running; the flag is cleared only on failure or
        // success.
        if (FFmpegSoDown.Ins.isDownloading) {
            return;
        }
        // Leaves isDownloading false, which downloadFFmpegSo reads to skip the dialog and report
        // the result at once.
        if(!NetworkUtils.isNetworkAvailable( App.getContext())){
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_fail_reason","没有网络");
            return;
        }
        // On mobile data the download starts only after the user has agreed.
        if (!NetworkUtils.isWifiConnected(App.getContext()) && !isAgree) {
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_fail_reason", "使用流量");
            return;
        }

        if (hasNewSo()) {
            // The flag is set before the download starts, so any call that comes back in returns
            // at the guard above.
            FFmpegSoDown.Ins.isDownloading = true;
            downloadSo();
        }
    }

    public void checkCompressSoReady(@NonNull final Activity activity, final FfmpegReadyCallback callback) {
        if (!needDownload()) {
            // With a null callback the ready event is not sent either.
            if (callback != null) {
                callback.onResult(true);
                AnalyticsManager.Ins_Analytics.sendEvent("event_compress_so_ready");
            }
            return;
        }
        if (!NetworkUtils.isWifiConnected(App.getContext())) {
            // On mobile data the user is asked first; the cancel listener sends onCancel to the
            // callback.
            new CommonDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("使用"+MODULE_NAME+"功能需要下载相关模块，将会使用您几兆流量，继续吗？")
                    .setPositiveButton("下载", dialog -> {
                        onDownloadConfirmed(activity, callback, dialog);
                    })
                    .setNegativeButton("暂不下载", null)
                    .show()
                    .setOnCancelListener(dialog -> {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_down_so_dialog", "no");
                        if (callback != null) {
                            callback.onCancel();
                        }
                    });
            AnalyticsManager.Ins_Analytics.sendEvent("event_down_so_dialog", "show");
        } else {
            downloadFFmpegSo(activity, callback);
        }

        // Sent on both branches whenever the library is not ready.
        AnalyticsManager.Ins_Analytics.sendEvent("event_compress_so_not_ready");
    }

    private void onDownloadConfirmed(@NonNull Activity activity, FfmpegReadyCallback callback, CommonDialog dialog) {
        dialog.dismiss();
        // Set before downloadFFmpegSo so the mobile-data check in startDownload passes.
        isAgree = true;
        AnalyticsManager.Ins_Analytics.sendEvent("event_down_so_dialog", "yes");
        downloadFFmpegSo(activity, callback);
    }

    private void downloadFFmpegSo(Activity activity, FfmpegReadyCallback callback) {
        DownloadSoUtils.STATUS status = DownloadSoUtils.STATUS.STATUS_PREPARE;
        if (FFmpegSoDown.Ins.mDownloadSoUtil != null) {
            status = FFmpegSoDown.Ins.mDownloadSoUtil.getStatus();
            // A failed downloader still exists, so clearing the flag here lets startDownload try
            // again instead of returning at its guard.
            if (status == DownloadSoUtils.STATUS.STATUS_FAILED) {
                FFmpegSoDown.Ins.isDownloading = false;
            }
        }

        startDownload();
        if (!FFmpegSoDown.Ins.isDownloading) {
            if (callback != null) {
                // Reached when nothing started, such as with no network; needDownload is still
                // true, so the callback gets false.
                callback.onResult(!needDownload());
            }
            return;
        }
        if (FFmpegSoDown.Ins.mDownloadSoUtil != null) {
            // Binds the listener again on a downloader that already exists, so events reach the
            // new dialog.
            FFmpegSoDown.Ins.mDownloadSoUtil.setListener(getDownloadSoListener());
        }

        // An older dialog is dismissed first so only one shows.
        if (mDownloadProgressDlg != null && mDownloadProgressDlg.isShowing()) {
            mDownloadProgressDlg.dismiss();
        }
        // The callback is held by the dialog and called only through notifyResult after a
        // successful unzip; a failure leaves the dialog showing its error text without calling
        // back.
        mDownloadProgressDlg = new DownloadProgressDialog(activity, callback);
        mDownloadProgressDlg.setCancelable(true);
        mDownloadProgressDlg.setCanceledOnTouchOutside(false);
        mDownloadProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadProgressDlg.setProgressDrawable(App.getContext().getResources().getDrawable(R.drawable.down_progress_style));
        mDownloadProgressDlg.setMax(100);
        mDownloadProgressDlg.setMessage("正在下载"+MODULE_NAME+"模块...");
        mDownloadProgressDlg.setProgress(0);

        AppLog2.debug(TAG, "show download dialog.");
        mDownloadProgressDlg.show();
        // If the download is already unzipping, no more progress events will come, so the bar is
        // shown full with the unzip message.
        if (status == DownloadSoUtils.STATUS.STATUS_UNZIP) {
            mDownloadProgressDlg.setMessage("正在解压，需要10秒钟左右...");
            mDownloadProgressDlg.setProgress(100);
        }
    }

    /**
     * Callbacks may arrive off the main thread, so dialog work and flag changes are posted to the
     * main executor.
     */
    private class FfmpegDownloadListener implements DownloadSoUtils.DownloadSoListener {
        private String downloadUrl;

        public FfmpegDownloadListener(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void onDownloadStart() {
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_event", "download_start");
            AppExecutors.getInstance().getMainExecutor().execute(() -> {
                if (mDownloadProgressDlg != null) {
                    mDownloadProgressDlg.setMessage("正在下载"+MODULE_NAME+"模块...");
                }
            });
        }

        @Override
        public void onDownloadProgress(final int progress, final int total) {
            AppExecutors.getInstance().getMainExecutor().execute(() -> updateProgress(progress, total));
        }

        @Override
        public void onDownloadFailed(final String msg) {
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_event", "download_failed");
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_fail_reason", msg);
            AppExecutors.getInstance().getMainExecutor().execute(() -> {
                // Cleared on the main thread so the next checkCompressSoReady can start a new
                // attempt.
                FFmpegSoDown.Ins.isDownloading = false;
                if (mDownloadProgressDlg != null) {
                    mDownloadProgressDlg.setMessage("加载"+MODULE_NAME+"模块失败，请稍后再试...");
                }
            });
        }

        @Override
        public void onDownloadFinished() {
            // Only analytics; the next visible change comes with onUnzipStart.
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_event", "download_success");
        }

        @Override
        public void onUnzipStart() {
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_event", "unzip_start");
            AppExecutors.getInstance().getMainExecutor().execute(() -> showUnzipProgress());
        }

        @Override
        public void onUnzipFinished() {
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_event", "unzip_success");
            // Success is recognized only after unzipping, not when the download ends.
            AppExecutors.getInstance().getMainExecutor().execute(() -> loadSuccess());
        }

        @Override
        public void onUnzipFailed(String msg) {
            AnalyticsManager.Ins_Analytics.sendEvent("down_so_event", "unzip_failed");
            AnalyticsManager.Ins_Analytics.sendEvent("unzip_so_fail_reason", msg);
            AppExecutors.getInstance().getMainExecutor().execute(() -> {
                FFmpegSoDown.Ins.isDownloading = false;
                if (mDownloadProgressDlg != null) {
                    mDownloadProgressDlg.setMessage("加载"+MODULE_NAME+"模块失败，请稍后再试...");
                }
            });
        }


        private void updateProgress(int progress, int total) {
            if (mDownloadProgressDlg != null) {
                mDownloadProgressDlg.setMessage("正在下载"+MODULE_NAME+"模块...");
                mDownloadProgressDlg.setProgress(progress);
                mDownloadProgressDlg.setMax(total);
                mDialogMax = total;
                // Both values are divided by 1024; for example progress 2048 and total 10240 show
                // "2.00M/10.00M".
                mDownloadProgressDlg.setProgressNumberFormat(String.format("%.2fM/%.2fM", progress / 1024f, total / 1024f));
            }
        }

        private void loadSuccess() {
            // Saving the URL makes hasNewSo return false from now on, which is how readiness is
            // remembered.
            PrefUtils.putString("key_ffmpeg_so_url", downloadUrl);
            FFmpegSoDown.Ins.isDownloading = false;
            if (mDownloadProgressDlg != null) {
                mDownloadProgressDlg.setMessage(MODULE_NAME+"模块加载成功");
                // The callback is notified before dismiss; dismiss then clears the static
                // reference.
                mDownloadProgressDlg.notifyResult(true);
                mDownloadProgressDlg.dismiss();
            }
        }

        private void showUnzipProgress() {
            if (mDownloadProgressDlg != null) {
                mDownloadProgressDlg.setMessage("正在解压，需要10秒钟左右...");
                // Fills the bar to the last reported total.
                mDownloadProgressDlg.setProgress(mDialogMax);
            }
        }
    }

    private static class DownloadProgressDialog extends ProgressDialog {
        private FfmpegReadyCallback callback;

        DownloadProgressDialog(Activity context, FfmpegReadyCallback cb) {
            super(context);
            this.callback = cb;
            // Posted to the main executor; clears the static reference when the dialog closes.
            setOnDismissListener(dialog -> AppExecutors.getInstance().getMainExecutor().execute(() -> mDownloadProgressDlg = null));
        }

        void notifyResult(boolean isSuc) {
            if (callback != null) {
                callback.onResult(isSuc);
            }
        }
    }

    /**
     * Starts a download in the background with no dialog and no callback; on mobile data it does
     * nothing until the user has agreed.
     */
    public void tryDownloadSo() {
        if (needDownload()) {
            startDownload();
        }
    }

    public static abstract class FfmpegReadyCallback {
        /**
         * Does nothing by default; it is called only when the mobile-data prompt is cancelled.
         */
        protected void onCancel(){}
        protected abstract void onResult(boolean isReady);
    }
}
