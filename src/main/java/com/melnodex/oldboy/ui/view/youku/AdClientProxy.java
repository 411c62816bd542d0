/*
 * Routes LoadingWebView's events to YkShortAdActivity. Both load-failure callbacks show the same
 * error layout. The empty methods leave full-screen video and custom URLs unhandled, so support
 * for them would start in those methods.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.view.View;
import android.webkit.WebChromeClient;

import com.melnodex.duonewslib.widget.LoadingWebView;

/**
 * The ad page's web events: a page that cannot load shows the error page, from which a tap
 * retries. The page is shown as it is, with no full-screen video and no special links.
 */
class AdClientProxy implements LoadingWebView.WebViewListener {
    final YkShortAdActivity activity;

    AdClientProxy(YkShortAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionError() {
        activity.showErrorLayout();
    }

    @Override
    public void onError() {
        activity.showErrorLayout();
    }

    @Override
    public void onProgressComplete() {
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
    }

    @Override
    public void onHideCustomView() {
    }

    @Override
    public void onCustomUrl(String url) {
    }
}
