/*
 * Displays a Youku ad carried as a CommonBean in the intent extras. start packs the bean into the
 * extras, and initViews unpacks it before reading its fields. The ad's landing URL always loads in
 * the web view; a video ad also auto-plays in a player that takes the toolbar's place. Web-view
 * downloads and page events go to AdDownloadListener and AdClientProxy. The error layout is
 * inflated lazily and retries through AdErrorRetryListener. On destroy, the web view is torn down
 * and, for video ads, the video URL is reported to YoukuTracker.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jzvd.Jzvd;

import com.melnodex.duonewslib.widget.LoadingWebView;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.thirdparty.youku.YoukuAdUtils;
import com.melnodex.oldboy.thirdparty.youku.YoukuTracker;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.video.DuoVideoStd;

public class YkShortAdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the extras in initViews, whose later steps expect it to be present.
     */
    CommonBean bean;

    LoadingWebView webView;

    private RelativeLayout toolbarLayout;
    private DuoVideoStd videoPlayer;
    private FrameLayout videoContainer;

    public static void start(Activity context, CommonBean bean) {
        Intent intent = new Intent(context, YkShortAdActivity.class);
        // With a null bean, the activity starts with no extras.
        if (bean != null) {
            intent.putExtras(bean.toBundle());
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_youku_ad_show;
    }

    @Override
    protected void initViews(Bundle bundle) {

        Intent intent = getIntent();
        if (intent != null) {
            bean = CommonBean.getBeanFmBundle(intent.getExtras());
        }

        webView = (LoadingWebView) findViewById(R.id.webView);
        videoPlayer = (DuoVideoStd) findViewById(R.id.video);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);

        findViewById(R.id.iv_left_btn).setOnClickListener(this);
        findViewById(R.id.video_back).setOnClickListener(this);

        // A video ad hides the toolbar and shows the player container; any other ad shows the
        // toolbar, hides the player and consists only of the web page.
        boolean isVideoAd = YoukuAdUtils.isVideoAd(bean.mYkAdType);

        if (isVideoAd) {
            toolbarLayout.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            videoPlayer.setUpAutoPlay(bean.mYkVideoUrl, "");
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
        }

        // The listener is set for both ad types, even when the player stays hidden.
        videoPlayer.setUiListener(new AdUiListener(this));
        // The web view is configured before loadUrl so that the progress bar and listeners apply
        // to the first page load.
        initWebView();
        webView.loadUrl(bean.mYkTUrl);
    }

    private void initWebView() {
        webView.showProgressBar();
        webView.setDownloadListener(new AdDownloadListener(this));
        webView.setClientProxy(new AdClientProxy(this));
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress() returning true consumes the back press inside the player, for example to leave
        // full-screen mode, so the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back button and the player's back button both close the activity.
            case R.id.iv_left_btn:
            case R.id.video_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The web view is destroyed, detached from its parent and nulled; the null check makes a
        // repeated teardown do nothing.
        if (webView != null) {
            webView.destroyView();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView = null;
        }
        // Only video ads report on destroy, and bean is checked because this can run without one.
        if (bean!=null && YoukuAdUtils.isVideoAd(bean.mYkAdType)){
            YoukuTracker.reportAdVideo(bean.mYkVideoUrl);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the Jzvd player pause its playback while the activity is in the background.
        Jzvd.goOnPlayOnPause();
    }

    FrameLayout errorLayout;

    /**
     * A ViewStub can be inflated only once, so errorLayout caches the result and later calls only
     * make it visible again.
     */
    final void showErrorLayout() {
        if (null == errorLayout) {
            ViewStub vs = (ViewStub) findViewById(R.id.news_detail_error_layout);
            View root = vs.inflate();
            errorLayout = (FrameLayout) root.findViewById(R.id.error_layout);
            errorLayout.setOnClickListener(new AdErrorRetryListener(this));
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

}
