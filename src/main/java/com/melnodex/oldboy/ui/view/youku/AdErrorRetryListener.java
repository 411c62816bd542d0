/*
 * The tapped view is hidden first in every case. The reload uses the bean's mYkTUrl and is skipped
 * when webView or bean is null.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.view.View;

/**
 * Tapping the error page hides it and loads the ad page again.
 */
class AdErrorRetryListener implements View.OnClickListener {
    final YkShortAdActivity activity;

    AdErrorRetryListener(YkShortAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
        if (activity.webView != null && activity.bean != null) {
            activity.webView.loadUrl(activity.bean.mYkTUrl);
        }
    }
}
