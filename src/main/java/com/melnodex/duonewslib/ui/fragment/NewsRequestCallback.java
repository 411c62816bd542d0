/*
 * Handles a news request's result for NewsFragment. On success the returned items are cached,
 * mixed with ads and put at the top of the adapter. An empty page or a failure ends loading and
 * shows the error view instead.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.view.View;

import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.http.HttpCallback;

import java.util.List;

/**
 * A news page's request result: new items go on top (with ads between them) and into the cache;
 * a failure shows the error.
 */
class NewsRequestCallback implements HttpCallback<NewsBean> {

    private final NewsFragment fragment;

    NewsRequestCallback(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(NewsBean news) {
        // A null adapter means the fragment's views are gone, so the late result is dropped
        // without touching anything.
        if (fragment.newsAdapter == null) {
            return;
        }
        // Loading ends before any check, so the indicator stops even when the page turns out to be
        // empty.
        fragment.newsAdapter.loadFinished();
        List<NewsBean.DataBean> items = news.getData();
        // An empty page is neither cached nor added, so the list keeps what it already showed.
        if (items == null || items.isEmpty()) {
            fragment.showError();
            return;
        }
        fragment.cacheNews(news);
        fragment.insertAds(items);
        if (fragment.errorLayout != null) {
            fragment.errorLayout.setVisibility(View.GONE);
        }
        fragment.newsAdapter.addFirst(items);
    }

    @Override
    public void onFailure(Exception e) {
        if (fragment.newsAdapter == null) {
            return;
        }
        fragment.newsAdapter.loadFinished();
        fragment.showError();
    }
}
