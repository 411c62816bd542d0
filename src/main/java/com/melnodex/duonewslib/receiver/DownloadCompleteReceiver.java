/*
 * Handles each download-complete broadcast it receives. It checks the action, the download id, the
 * DownloadManager, the file uri and the MIME type in turn, and returns quietly at the first check
 * that fails. Only a downloaded package passes all of them, and it is opened with a view intent.
 */
package com.melnodex.duonewslib.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * When a download from a news page finishes and it is an app package, opens it for install.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 is the default when the extra is missing, and the id < 0 check below catches it.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id < 0 || manager == null) {
            return;
        }
        Uri uri = manager.getUriForDownloadedFile(id);
        String mime = manager.getMimeTypeForDownloadedFile(id);
        // Only an exact match on the package-archive MIME type goes on; every other download is
        // left alone.
        if (uri == null || !APK_MIME.equals(mime)) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, APK_MIME);
        // NEW_TASK is needed to start an activity from a receiver's context; the read grant lets
        // the receiving app open the content uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Any exception from starting the activity, such as no app handling the intent, is
        // swallowed.
        try {
            context.startActivity(install);
        } catch (Exception ignored) {
        }
    }
}
