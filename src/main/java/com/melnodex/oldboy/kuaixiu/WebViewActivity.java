/*
 * Activity that loads one web page named by its intent extras into a WebView and keeps the header
 * title in step with it. onCreate reads the extras, puts any given title in the header, and
 * configures the WebView. It then installs clients that hide the loading view when a page finishes
 * and copy the page's title into the header only when no title was given. The back button and the
 * back key both step back through the WebView history before the activity closes, and the WebView
 * is destroyed in onDestroy.
 */
package com.melnodex.oldboy.kuaixiu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnodex.common.ui.base.BaseActivity;
import com.melnodex.oldboy.R;

/**
 * 网页页面: shows the page of the "url" extra under the "title" extra (the page's own title when
 * that is empty); "isZoom" lets the user zoom. Back goes back in the page history first.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView headerText;
    private View loadingView;
    private boolean hasTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_album);

        findViewById(R.id.backButton).setOnClickListener(this);
        headerText = (TextView) findViewById(R.id.header_text);
        loadingView = findViewById(R.id.loading_view);
        webView = (WebView) findViewById(R.id.webview_window);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        boolean zoom = getIntent().getBooleanExtra("isZoom", false);
        // onReceivedTitle reads hasTitle, so it must be set before any page loads; a page title
        // never overwrites a title passed in.
        hasTitle = !TextUtils.isEmpty(title);
        if (hasTitle) {
            headerText.setText(title);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and then fits that
        // width to the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        // Pinch zoom works when isZoom is true, but the on-screen zoom buttons stay hidden either
        // way.
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!hasTitle && pageTitle != null) {
                    headerText.setText(pageTitle);
                }
            }
        });

        // The settings and clients are installed before this check, so with a missing or empty url
        // the activity only finishes and loads nothing.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in page history when it can; otherwise the default handling runs,
        // which leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
