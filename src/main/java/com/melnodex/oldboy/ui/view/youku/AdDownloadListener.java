/*
 * A WebView DownloadListener that uses only the URL, opened with ACTION_VIEW. The user agent,
 * content disposition, type and length are ignored.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download link on the ad page (an app package, say) is handed to the system, which opens it
 * in the browser or a download app.
 */
class AdDownloadListener implements DownloadListener {
    final YkShortAdActivity activity;

    AdDownloadListener(YkShortAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
