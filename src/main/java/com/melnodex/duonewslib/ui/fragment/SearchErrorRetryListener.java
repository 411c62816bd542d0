/*
 * Runs the last search of SearchResultFragment again when its error view is tapped, showing the
 * loading view first.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.view.View;

/**
 * A tap on the search error view runs the search again.
 */
class SearchErrorRetryListener implements View.OnClickListener {

    private final SearchResultFragment fragment;

    SearchErrorRetryListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A null keyword means no search has run yet, so the tap does nothing.
        if (fragment.keyword != null) {
            fragment.showLoading();
            fragment.search(fragment.keyword);
        }
    }
}
