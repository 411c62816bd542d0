/*
 * Runs on the main thread after NewsCache.load. It puts any cached items into the fragment's
 * adapter and then always starts a refresh. When the adapter is null, both steps are skipped.
 */
package com.melnodex.duonewslib.ui.fragment;

import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.manager.NewsCache;

/**
 * Shows a news page's cached items, then refreshes it from the service.
 */
class CacheStartCallback implements NewsCache.Callback {

    private final NewsFragment fragment;

    CacheStartCallback(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(NewsBean news) {
        if (fragment.newsAdapter == null) {
            return;
        }
        if (news != null && news.getData() != null && !news.getData().isEmpty()) {
            fragment.newsAdapter.addFirst(news.getData());
        }
        fragment.newsAdapter.refresh();
    }
}
