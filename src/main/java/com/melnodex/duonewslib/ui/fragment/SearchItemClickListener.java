/*
 * Forwards SearchResultAdapter's events to SearchResultFragment: item clicks open details, and
 * search requests start a search.
 */
package com.melnodex.duonewslib.ui.fragment;

import com.melnodex.duonewslib.ui.a.SearchResultAdapter;

/**
 * The result list's events: a click opens the result, a search request runs the search.
 */
class SearchItemClickListener implements SearchResultAdapter.Listener {

    private final SearchResultFragment fragment;

    SearchItemClickListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        fragment.openResultDetail(position);
    }

    @Override
    public void onSearch(String keyword) {
        // The full loading view shows only for a first page; when results are already listed, the
        // next page loads behind them.
        if (fragment.results.isEmpty()) {
            fragment.showLoading();
        }
        fragment.search(keyword);
    }
}
