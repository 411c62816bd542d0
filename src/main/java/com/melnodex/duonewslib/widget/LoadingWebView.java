/*
 * A WebView set up for showing web articles. Its constructors apply fixed settings and install a
 * private page client and chrome client, which turn page events into calls on an optional
 * WebViewListener. Network images stay blocked until loading reaches 100 percent, which also hides
 * the optional progress bar made by showProgressBar. Links that are not http or https go to the
 * listener instead of loading. Host-lookup failures, other main-frame errors and titles containing
 * "404" become connection-error or error callbacks. Scroll changes go to an optional
 * ScrollListener, and destroyView tears the view down and clears all callback fields.
 */
package com.melnodex.duonewslib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.stats.ActivityStats;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoadingWebView extends WebView {

    private static final String TAG = "LoadingWebView";

    /**
     * Set through setClientProxy. Every callback checks it for null, so without a listener events
     * are only logged.
     */
    private WebViewListener listener;
    /**
     * Stays null until showProgressBar runs; the chrome client checks it for null before each use.
     */
    public ProgressBar progressBar;
    private ScrollListener scrollListener;

    public LoadingWebView(Context context) {
        super(context, null);
        configureSettings();
    }

    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    public LoadingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        // Called after the field initializers below have run, because Java runs them right after
        // the super constructor returns, so both client fields are already set here.
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        settings.setBlockNetworkLoads(false);
        // images are unblocked once the page has finished loading
        settings.setBlockNetworkImage(true);
        //解决HTTPS加载不出图片问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.log(TAG, "set mix content");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDefaultTextEncodingName("UTF-8");
        // Both clients stay installed on the view even after destroyView clears these fields.
        setWebChromeClient(chromeClient);
        setWebViewClient(viewClient);
    }

    private WebViewClient viewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(TAG, "shouldOverrideUrlLoading: " + url + " , Thread: " + Thread.currentThread().getName());
            if (!StringUtils.isEmpty(url)) {
                // The stats event fires for any URL containing this host, whichever branch the
                // routing below takes.
                if (url.contains("open.toutiao.com")) {
                    Map<String, String> args = new HashMap<>();
                    args.put("category", "detail");
                    ActivityStats.onEvent(getContext(), "click_category_news", args);
                }
            }
            if (!StringUtils.isEmpty(url)) {
                if ((url.contains("http:") || url.contains("https:"))) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    if (listener != null) {
                        listener.onCustomUrl(url);
                    }
                    // Returning true stops the WebView from loading the custom URL, even when no
                    // listener is set.
                    return true;
                }
            }
            // A null or empty URL falls through to the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.log(TAG, "onReceivedError: " + description + ", code " + errorCode);
            // A failed host lookup counts as a network problem, connect and unsupported-scheme
            // errors are ignored, and every other code shows the error page.
            if (errorCode == ERROR_HOST_LOOKUP) {
                handleNetworkError();
            } else if (errorCode != ERROR_CONNECT && errorCode != ERROR_UNSUPPORTED_SCHEME) {
                showErrorPage(view);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Below M these checks are skipped, so any call ends in showErrorPage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.log(TAG, "onReceivedError over M: " + error.getDescription() + ", code " + error.getErrorCode());
                // Failures of sub-resources such as images or scripts are ignored; only the main
                // document can trigger error handling.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (error.getErrorCode() == ERROR_HOST_LOOKUP) {
                    handleNetworkError();
                    return;
                } else if (error.getErrorCode() == ERROR_CONNECT || error.getErrorCode() == ERROR_UNSUPPORTED_SCHEME) {
                    return;
                }
            }
            showErrorPage(view);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.log(TAG, "onPageStarted: ");
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // After showErrorPage loads an empty URL, finishing that blank load clears the back
            // history.
            if (StringUtils.isEmpty(url) || "about:blank".equals(url)) {
                clearHistory();
            }
            Logger.log(TAG, "onPageFinished: " + url);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // With a progress bar, completion is reported only once per visible bar, because the bar
            // is hidden in the same step that unblocks images and notifies the listener. Without a
            // bar, completion is reported each time progress reaches 100.
            if (newProgress == 100) {
                if (progressBar == null || progressBar.getVisibility() == VISIBLE) {
                    if (progressBar != null) {
                        progressBar.setVisibility(GONE);
                    }
                    // Images blocked in configureSettings are released here. Without a bar this
                    // runs on every completion.
                    view.getSettings().setBlockNetworkImage(false);
                    if (listener != null) {
                        listener.onProgressComplete();
                    }
                }
            } else if (progressBar != null) {
                // A bar hidden by an earlier completion reappears when a new load reports progress
                // below 100.
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On N and later the bar animates to the new value.
                    progressBar.setProgress(newProgress, true);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Any title that merely contains "404" counts, e.g. "Top 404 tips" also shows the
            // error page.
            if (title != null && title.contains("404")) {
                showErrorPage(view);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            Logger.log(TAG, "getVideoLoadingProgressView: ");
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (listener != null) {
                // The listener receives the full-screen view and its callback before the default
                // handling runs.
                listener.onShowCustomView(view, callback);
            }
            Logger.log(TAG, "onShowCustomView: ");
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Logger.log(TAG, "onHideCustomView: ");
            if (listener != null) {
                // The listener is told before the default handling runs, in the reverse order of
                // onShowCustomView.
                listener.onHideCustomView();
            }
            super.onHideCustomView();
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    private void handleNetworkError() {
        if (listener != null) {
            listener.onConnectionError();
        }
    }

    /**
     * Only acts when a listener is set: it loads an empty URL to replace the page, then reports
     * onError. Without a listener the page stays as it is.
     */
    private void showErrorPage(WebView view) {
        if (listener != null) {
            view.loadUrl("");
            listener.onError();
        }
    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setClientProxy(WebViewListener listener) {
        this.listener = listener;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * History and cache, including disk files, are cleared and the bar is removed before
     * destroy(), and the callback fields are cleared after it.
     */
    public void destroyView() {
        clearCache(true);
        clearHistory();
        if (progressBar != null) {
            removeView(progressBar);
        }
        destroy();
        viewClient = null;
        chromeClient = null;
        scrollListener = null;
        listener = null;
    }

    public void showProgressBar() {
        try {
            // Each call builds a new 2 dp horizontal bar pinned to the top-left through
            // AbsoluteLayout params and stores it in the field. Any exception is printed and
            // swallowed.
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 2), 0, 0));
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.drawable_webview_progress));
            addView(progressBar);
            progressBar.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the page events: onConnectionError for failed host lookups, onError after the error
     * page is shown, onProgressComplete when loading reaches 100, the custom-view pair for
     * full-screen content, and onCustomUrl for links that are not http or https.
     */
    public interface WebViewListener {
        void onConnectionError();

        void onError();

        void onProgressComplete();

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);

        void onHideCustomView();

        void onCustomUrl(String url);
    }

    /**
     * Receives the same new and old horizontal and vertical scroll offsets as onScrollChanged,
     * after the view has handled them.
     */
    public interface ScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

}
