/*
 * The one shared listener answers each SDK call by building a new ApkUrlConfirmDialog from the
 * activity, info url and callback it is given.
 */
package com.melnodex.oldboy.ad.utils;

import android.app.Activity;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Asks the user before a GDT app ad downloads: the SDK hands over the app's info url, and the
 * confirm dialog shows it and reports the choice back through the SDK's callback.
 */
public class DownloadConfirmHelper {
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack) {
            // With no activity, or one that is finishing, there is nowhere to show the dialog, so
            // it returns without using callBack.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            new ApkUrlConfirmDialog(activity, infoUrl, callBack).show();
        }
    };
}
