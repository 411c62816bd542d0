/*
 * Decides from server config whether to offer an app update, then carries it out. update() reads
 * the latest version, download URL and dialog limit from ServerConfig, asks shouldUpdate() whether
 * this version may still be offered, and shows the dialog on the main thread. Confirming either
 * opens an app market page or, when the market path is off or fails, downloads the package itself
 * after a mobile-data prompt. update() must run before the dialog's buttons act, because the
 * market and download steps read the fields it sets.
 */
package com.melnodex.oldboy.data.mgr;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AppMarketHelper;
import com.melnodex.oldboy.download.downfile.DownloadAppTask;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.ServerConfig;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import com.melnodex.common.util.FileUtils;

public class UpdateManager {
    /**
     * A marker file in the directory StoragePaths gives for 1. It is deleted before each
     * self-download and, after a market open, rewritten as the version plus ":false", for example
     * "2.3.0:false".
     */
    public static String mPath = StoragePaths.getDirPath(1) + "/update.tmp";
    private static UpdateManager sInstance;
    private String latestVersion;
    private String downloadUrl;
    private boolean isMarket;
    /**
     * Maximum showings per version. update() replaces it from config, with 2 as the default.
     */
    private int dialogShowCount = 2;

    private DownloadAppTask downloadTask;

    private UpdateManager() {
    }

    /**
     * On mobile data the user must confirm in a dialog, and declining starts nothing. On other
     * connections the download starts at once.
     */
    private void confirmMobileDownload() {
        FileUtils.delete(mPath);

        boolean mobileEnable = NetworkUtils.isMobileConnected();
        if (mobileEnable) {
            MainActivity context = MainActivity.getInstance();
            DuoDialogUtils.obtain(context, R.id.common_dialog).showDefault("温馨提示", "正在使用流量下载，要继续吗？",
                    new DialogButton("继续下载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownload();
                        }
                    }),
                    new DialogButton("暂不下载", null));
        } else {
            startDownload();
        }
    }

    /**
     * Has side effects: a newer latest version resets the stored show count and records that
     * version. Versions compare part by part, so "1.10" is newer than "1.9".
     */
    private boolean shouldUpdate() {
        //自动更新
        if (CommonUtils.compareVersions(latestVersion, DeviceInfo.VERSION_CODE) <= 0) {  // 当前版本不低于最新版本，不更新
            return false;
        }

        boolean result = true;
        String updateVersion = DataManager.getUpdateVersion();
        // Trace with a limit of 2 and latest 3.1: a stored 3.1 with count 2 blocks the dialog. A
        // stored 3.0 resets the count to 0, stores 3.1 and allows it. A stored 3.2 blocks it.
        if (CommonUtils.compareVersions(updateVersion, latestVersion) == 0) {    //已有相同的有效版本，判断是否更新
            if (DataManager.getUpdateCancelCount() >= dialogShowCount) { result = false; }
        } else if (CommonUtils.compareVersions(updateVersion, latestVersion) < 0) {  // 更新版本较新，重新计数
            DataManager.setUpdateCancelCount(0);
            DataManager.setUpdateVersion(latestVersion);
            result = true;
        } else {    // 计数版本较高，不更新
            result = false;
        }
        return result;
    }

    public static UpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateManager();
        }
        return sInstance;
    }

    private int getDialogShowCount() {
        // Falls back to 2 when the config value is missing, not a String, or not an integer, since
        // each case throws into the catch.
        int count = 2;
        try {
            count = Integer.parseInt((String) ServerConfig.getInstance().getValue("update_dialog_show_count"));
        } catch (Exception e) {

        }
        return count;
    }

    private boolean isMarketUpdate() {
        // Only the text true, in any case, selects the market path.
        return "true".equalsIgnoreCase((String) ServerConfig.getInstance().getValue("update_is_market"));
    }

    private String getUpdateUrl() {
        return (String) ServerConfig.getInstance().getValue("update_url");
    }

    private String getLatestVersion() {
        return (String) ServerConfig.getInstance().getValue("update_version");
    }

    private void showUpdateDialog() {
        // Returns without counting if the shared dialog is already showing. Each showing adds one
        // to the stored count, so with a limit of 2 a version is offered at most twice, whether or
        // not the user accepts.
        if (DuoDialogUtils.obtain(MainActivity.getInstance(), R.id.common_dialog).isShowing()) {
            return;
        }
        DataManager.setUpdateCancelCount(DataManager.getUpdateCancelCount() + 1);
        DataManager.setLastShowUpdateDialogTime();
        // A forced update shows only the confirm button.
        if (isForceUpdate()) {
            DuoDialogUtils.obtain(MainActivity.getInstance(), R.id.common_dialog).showDefault("提示", "检测到新版本，是否升级？",
                    new DialogButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleUpdateClick();
                            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_UPDATE_DIALOG_OK");
                        }
                    }));
        } else {
            DuoDialogUtils.obtain(MainActivity.getInstance(), R.id.common_dialog).showDefault("提示", "检测到新版本，是否升级？",
                    new DialogButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleUpdateClick();
                            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_UPDATE_DIALOG_OK");
                        }
                    }), new DialogButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsManager.Ins_Analytics.sendEvent("event_update_dialog_cancel");
                        }
                    }));
        }

        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_UPDATE_DIALOG_SHOW");
    }

    private void handleUpdateClick() {
        if (isMarket) {
            boolean openResult = AppMarketHelper.openMarketDetail(App.pkgName,
                    "oppo,vivo,huawei,lenovo,xiaomi,meizu,baidu,qq,qh360,jinli,pp,anzhi,wdj,letv,jifeng,yyh",
                    "EVENT_UPDATE_VERSION");
            // When no market page opens, the self download takes over. A successful open writes
            // the marker instead.
            if (!openResult) {
                confirmMobileDownload();
            } else {
                FileUtils.delete(mPath);
                FileUtils.write(mPath, latestVersion + ":false");
            }
        } else {
            confirmMobileDownload();
        }
    }

    private void startDownload() {
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_UPDATE_VERSION", "self_down");
        // The task is keyed by the latest version and kept in a field so cancelDownload can stop
        // it.
        downloadTask = new DownloadAppTask(MainActivity.getInstance(), DeviceInfo.APP_NAME, App.pkgName, downloadUrl);
        downloadTask.setCacheKey(latestVersion);
        downloadTask.execute();
    }

    public boolean isForceUpdate() {
        // Compared with equals, so unlike update_is_market this flag is case-sensitive.
        return "true".equals(ServerConfig.getInstance().getValue("update_is_force"));
    }

    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask.exitDownload();
        }
    }

    public void update() {
        latestVersion = getLatestVersion();
        downloadUrl = getUpdateUrl();
        dialogShowCount = getDialogShowCount();

        // A missing version or URL ends the check before shouldUpdate, so no stored counts change.
        if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (!shouldUpdate()) {
            return;
        }

        isMarket = isMarketUpdate();

        // Shows the dialog directly when already on the main thread, otherwise posts it there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showUpdateDialog();
        } else {
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog();
                }
            });
        }
    }
}
