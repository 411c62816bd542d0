/*
 * Shows a news page in an embedded WebView that has JavaScript and DOM storage on, wide viewport
 * and overview mode set, and zoom off. Its WebViewClient sends user-started navigations to a
 * separate WebViewActivity and lets the WebView load only those with an unknown hit type. If
 * inflating or setting up the view throws, the stack trace is printed and the base Fragment view
 * is returned.
 */
package com.melnodex.opera.ui.view.frg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.opera.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

public class WebNewsFrg extends Fragment {

	private static final String TAG = "WebNewsFrg";

	private WebView webView;

	private String homeUrl = "http://cpu.baidu.com/1021/APP_ID?chk=1";

	/**
	 * 页面是否已经ready
	 */
	private boolean pageLoaded;

	/**
	 * 当前页面是否正活动中
	 */
	private boolean isActive;

	private String currentUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		View view;
		try {
			view =  inflater.inflate(R.layout.html_frag_layout, container,
					false);
			webView = (WebView) view.findViewById(R.id.webview_content);
			
			WebSettings webSettings = webView.getSettings();
	        // JavaScript and DOM storage are both turned on here for the loaded page.
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setUseWideViewPort(true);
	        webSettings.setLoadWithOverviewMode(true);
	        webSettings.setBuiltInZoomControls(false);
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setSupportZoom(false);
	        webView.requestFocus(View.FOCUS_DOWN);
	        // webClient is a field initializer, so it is already set when onCreateView runs, even
	        // though it is declared lower in the class.
	        webView.setWebViewClient(webClient);
	        pageLoaded = true;

	        // 加载需要显示的网页
	        webView.loadUrl(homeUrl);
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to the base Fragment's view when setup fails, so a view is still
			// returned.
			view = super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}

	// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
	private WebViewClient webClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.log(TAG, "override url:" + url);
			WebView.HitTestResult ht = webView.getHitTestResult();
			if (ht != null) {
				Logger.log(TAG, "hittype:" + ht.getType());
			}
			// 如果是点击,或输入url.则在WebViewActivity中打开
			// hittype:0 认为是302跳转
			if (ht == null || ht.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
				Logger.log("webnews","open WebViewActivity, url = " + url);

				MobclickAgent.onEvent(getActivity(), "EVENT_READ_NEWS");

				// The url goes in the "url" extra, and returning true stops this WebView from
				// loading it itself.
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				getActivity().startActivity(intent);

				return true;
			}
			Logger.log(TAG, "hitType is 0, 认为是302跳转");
			// Returning false lets this WebView load the url in place.
			return false;
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both flags are reset when the view is torn down.
		pageLoaded = isActive = false;
	}

}
