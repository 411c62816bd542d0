/*
 * Maps NewsAdapter's two callbacks onto the fragment. The clicked position goes to openNewsDetail
 * unchanged, so NO_POSITION (-1) is passed through as well. Each accepted refresh calls
 * requestData.
 */
package com.melnodex.duonewslib.ui.fragment;

import com.melnodex.duonewslib.ui.a.NewsAdapter;

/**
 * A news page's list events: a click opens the article, a refresh requests new items.
 */
class NewsItemClickListener implements NewsAdapter.Listener {

    private final NewsFragment fragment;

    NewsItemClickListener(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index) {
        fragment.openNewsDetail(index);
    }

    @Override
    public void onRefresh() {
        fragment.requestData();
    }
}
