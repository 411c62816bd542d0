/*
 * Hides the tapped view first, then retries through the adapter's refresh, which does nothing if a
 * load is already running.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.view.View;

/**
 * A tap on a news page's error view hides it and loads again.
 */
class ErrorRetryListener implements View.OnClickListener {

    private final NewsFragment fragment;

    ErrorRetryListener(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
        if (fragment.newsAdapter != null) {
            fragment.newsAdapter.refresh();
        }
    }
}
