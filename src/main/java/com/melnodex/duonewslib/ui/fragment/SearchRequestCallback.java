/*
 * Applies a search page to SearchResultFragment. Found items append to its results, and the
 * adapter learns whether paging may continue; a failure stops paging.
 */
package com.melnodex.duonewslib.ui.fragment;

import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.http.HttpCallback;

/**
 * A search page's result: appended to the results; nothing found, or a failure, shows the error.
 */
class SearchRequestCallback implements HttpCallback<SearchBean> {

    private final SearchResultFragment fragment;

    SearchRequestCallback(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(SearchBean result) {
        if (fragment.resultAdapter == null) {
            return;
        }
        fragment.hideLoading();
        if (result.getData() != null) {
            fragment.results.addAll(result.getData());
        }
        // Paging continues only when the server reports more and this page had items, so hasMore
        // true with zero items still passes false and ends it.
        fragment.resultAdapter.searchFinished(result.isHasMore() && result.getData() != null
                && !result.getData().isEmpty());
        // The error shows only when no page so far found anything; results from earlier pages stay
        // listed.
        if (fragment.results.isEmpty()) {
            fragment.showError();
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (fragment.resultAdapter == null) {
            return;
        }
        fragment.hideLoading();
        fragment.resultAdapter.searchFinished(false);
        fragment.showError();
    }
}
