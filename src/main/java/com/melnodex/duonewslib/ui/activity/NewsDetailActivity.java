/*
 * Sets the bar colors from DuoNewsLib, wires the back button and shows the "name" extra as the
 * title. It then loads the "article_url" extra in a LoadingWebView. The back key first walks back
 * through the web view's history, and the view is destroyed together with the activity.
 */
package com.melnodex.duonewslib.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.widget.LoadingWebView;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;

/**
 * An article, opened from the news list or a search result: its "article_url" in a web view.
 */
public class NewsDetailActivity extends SwipeBackActivity {

    private LoadingWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(
                    DuoNewsLib.getInstance().getNewsDetailStatusBarColorRes()));
        }
        findViewById(R.id.news_detail_bar).setBackgroundResource(
                DuoNewsLib.getInstance().getNewsDetailAppBarColorRes());
        findViewById(R.id.news_detail_back).setOnClickListener(v -> finish());
        // A missing name shows an empty title.
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.news_detail_title)).setText(name == null ? "" : name);
        webView = (LoadingWebView) findViewById(R.id.news_detail_web_view);
        String url = getIntent().getStringExtra("article_url");
        // With no url there is nothing to show, so the screen closes; return skips loadUrl.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Null after onDestroy, hence the check.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Cleared so that nothing touches the destroyed view afterwards.
            webView = null;
        }
        super.onDestroy();
    }
}
