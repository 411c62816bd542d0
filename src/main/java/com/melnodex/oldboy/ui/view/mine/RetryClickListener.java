/*
 * Click handler for DownloadHomeFrgV2's error page. It holds no state and leaves all of the retry
 * to onRetryLoad.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.view.View;

/**
 * The error page's retry button runs the page's own retry.
 */
class RetryClickListener implements View.OnClickListener {
    final DownloadHomeFrgV2 frg;

    RetryClickListener(DownloadHomeFrgV2 frg) {
        this.frg = frg;
    }

    @Override
    public void onClick(View v) {
        frg.onRetryLoad();
    }
}
