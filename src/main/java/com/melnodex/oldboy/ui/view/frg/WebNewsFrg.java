/*
 * A plain support Fragment that shows one web page in a WebView and opens tapped links in
 * WebViewActivity. onCreateView inflates the layout, configures the settings, installs
 * webViewClient and loads the url field. Navigations with hit test type 0 stay in this WebView;
 * any other navigation is cancelled here and its URL handed to a new activity.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

public class WebNewsFrg extends Fragment {

    private static final String TAG = WebNewsFrg.class.getSimpleName();
    private WebView webView;
    private WebSettings webSettings;
    private String url = "http://cpu.baidu.com/1021/YOUR_APP_ID?chk=1";

    private void initView(View rootView) {
        webView = rootView.findViewById(R.id.webview_content);
        configureWebView(webView);
        // Requests focus so the WebView takes key and input focus once it is shown.
        webView.requestFocus(View.FOCUS_DOWN);

        // The client is set before loadUrl, so navigations the page starts go through
        // shouldOverrideUrlLoading.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    /**
     * Keeps the settings object in webSettings. Wide viewport and overview mode together lay the
     * page out at full width, scaled to fit the screen.
     */
    private void configureWebView(WebView webView) {
        webSettings = webView.getSettings();

        // 是否可用 Javascript 脚本
        webSettings.setJavaScriptEnabled(true);
        // 大视图模式
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Zoom is switched off entirely: no pinch zoom and no on-screen controls.
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //支持保存数据
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        initView(rootView);
        return rootView;
    }


    /**
     * The field initializer creates this client when the fragment is constructed, so it already
     * exists when initView installs it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.debug(TAG, "override url:" + url);
            // The hit test describes the last touch on the WebView. Type 0 is
            // WebView.HitTestResult.UNKNOWN_TYPE, meaning no tapped element is known.
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            if(hitTestResult != null) {
                Logger.debug(TAG, "hittype:" + hitTestResult.getType());
            }
            //hitTestResult不为空   并且   不是重定向    点击跳转
            if(hitTestResult != null && hitTestResult.getType() == 0) {
                Logger.debug(TAG, "hitType is 0, 认为是302跳转");
                return false;
            } else {
                Logger.debug(TAG, "open WebViewActivity, url = " + url);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_READ_NEWS");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The activity receives the address in request. Returning true
                // stops this WebView from loading.
                intent.putExtra("url", request.getUrl().toString());
                getActivity().startActivity(intent);
                return true;
            }
        };
    };
}
