/*
 * Shows a banner advert strip and picks what to show each time it is shown. The choices are a
 * left-right looping picture view, a single looping picture view, or a native banner that
 * AdManager puts into streamLayout. scheduleAd decides whether to show, then posts showAd after
 * the configured delay. showAd builds the chosen content and, unless the left-right view was used,
 * refreshes the side image from a native ad. Two RepeatTimer objects drive the panel and the close
 * button. onPause and onResume stop and restart them with the picture views' timers, and release
 * stops everything and nulls the timers and handler.
 */
package com.melnodex.oldboy.ad.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.base.utils.RepeatTimer;
import com.melnodex.oldboy.ui.widget.circleprogress.DensityUtil;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.data.mgr.AppModeManager;
import com.melnodex.common.util.ImageLoader;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

/*
文件说明：广告播放的实际控件
 */
public class BannerAdView extends RelativeLayout {
	final static String TAG = BannerAdView.class.getSimpleName();
	// 广告数据
	AdBean adBean;

	private ImageView streamImage; // 原生广告图片
	private RelativeLayout streamLayout;
	ImageView closeButton, logoImage;
	private NativeAdContainer adContainer;
	
	private LoopStreamPicAdView loopPicView;
	private LeftRightLoopStreamPicView leftRightPicView;
	// 原生广告的宽高
	private int adWidth, adHeight;
	
	RepeatTimer adCloseTimer;
	private RepeatTimer panelTimer;
	// 广告是否已经被关闭
	boolean adClosed = false;
	// 是否展示流量广告
	boolean usingStreamPic = false;
	// 是否展示广告
	private boolean showAd = false;
	// 用于展示广告的handler
	private Handler handler;

	public BannerAdView(Context context) {
		this(context, null);
	}

	/**
	 * Showing does not make the button visible here; it only starts the close timer. If AdManager
	 * has the close button disabled, a request to show hides it instead. Without a bound
	 * closeButton nothing happens.
	 */
	final void setAdCloseVis(boolean show) {
		if (null == closeButton) {
			return;
		}

		if (show && AdManager.getInstance().isCloseButtonEnabled()) {
			startCloseTimer();

		} else {
			closeButton.setVisibility(View.GONE);
		}
	}
	
	
    /**
     * 设置广告栏显示隐藏
     */
    public void setAdPanelVis(boolean visible) {
    	// When hiding, posted show requests are cleared first, then release() sets the view to
    	// GONE, which replaces the INVISIBLE set just before.
    	if(visible) {
    		setVisibility(VISIBLE);
    		startPanelTimer();
    	} else {
    		setVisibility(INVISIBLE);
    		if(null != handler) {
    			handler.removeCallbacksAndMessages(null);
    		}
    		release();
    	}
    	
    }

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.banner_ad_view, this);
		initViews(context, attrs);
	}

	/**
	 * A missing ad or an empty image URL hides both the logo and the side image. Otherwise the
	 * image is loaded, and both the image and the container are passed to registerView as click
	 * views.
	 */
	final void updateNativeAd() {
		if (null == streamImage) {
			return;
		}
		adBean = AdManager.getInstance().getNativeAd(AdUnitName.BANNER_STREAM_LEFT);
		if (null == adBean || StringUtils.isEmpty(adBean.getImageUrl())) {
			logoImage.setVisibility(View.GONE);
			streamImage.setVisibility(View.GONE);

		} else {
			streamImage.setVisibility(View.VISIBLE);
			
			ImageLoader.loadImage(adBean.getImageUrl(), streamImage, new ImageLoadCallback(this));
			List<View> clickViewList = new ArrayList<View>();
			clickViewList.add(streamImage);
			clickViewList.add(adContainer);
			adBean.registerView(adContainer, clickViewList);
		}
	}

	/**
	 * The delay is in seconds and fills both arguments, e.g. 5 gives 5000 and 5000. The one timer
	 * is reused rather than a second one being created.
	 */
	private void startCloseTimer() {
		int openMin = AdManager.getInstance().getCloseButtonDelay();

		if (null == adCloseTimer) {
			adCloseTimer = new RepeatTimer(new CloseTimerListener(this));
		}
		adCloseTimer.start(openMin * 1000, openMin * 1000);
	}
	
	private void startPanelTimer() {
		if (null == panelTimer) {
			panelTimer = new RepeatTimer(new PanelTimerListener(this));
		}
		// 30秒启动一次
		panelTimer.start(30 * 1000, 30* 1000);
	}

	/**
	 * The panel timer restarts only when the view is visible and the banner type is not
	 * left-right. The close timer restarts only if one was created before, and its delay is read
	 * again from AdManager.
	 */
	public void onResume() {
		if(getVisibility() == VISIBLE && !"left_right_stream_pic".equals(AdManager.getInstance().getBannerType())) {
			startPanelTimer();
		}
		if (null != adCloseTimer) {
			int openMin = AdManager.getInstance().getCloseButtonDelay();

			adCloseTimer.start(openMin * 1000, openMin * 1000);
		}
		if (null != loopPicView) {
			loopPicView.resumeTimer();
		}
		if (null != leftRightPicView) {
			leftRightPicView.resumeTimers();
		}
	}

	/**
	 * The close button is hidden first. The branches are checked in order, and both picture
	 * branches need the stream-picture feature enabled and ready; otherwise the native path runs.
	 */
	private void showAd(Activity mActivity) {
		if (null == mActivity) {
			return;
		}
		
		setVisibility(VISIBLE);
		closeButton.setVisibility(View.GONE);
		
		String adType = AdManager.getInstance().getBannerType();
		if ("left_right_stream_pic".equals(adType) && AdManager.getInstance().isStreamPicEnabled() && AdManager.getInstance().isStreamPicReady()) {
			usingStreamPic = true;
			if (null == leftRightPicView) {
				leftRightPicView = new LeftRightLoopStreamPicView(mActivity);
			}
			leftRightPicView.startWithListener(new LeftRightPicListener(this));
			// This removes content left by an earlier show before the new view is added at the
			// computed size.
			streamLayout.removeAllViews();
			streamLayout.addView(leftRightPicView, adWidth, adHeight);
			
		} else if ("loop_stream_pic".equals(adType) && AdManager.getInstance().isStreamPicEnabled() && AdManager.getInstance().isStreamPicReady()) {
			if (null == loopPicView) {
				loopPicView = new LoopStreamPicAdView(mActivity, AdUnitName.parse(1004));
			}
			loopPicView.show(new LoopPicListener(this));
			streamLayout.removeAllViews();
			streamLayout.addView(loopPicView, adWidth, adHeight);
			
		} else {
			// 显示原生广告
			if (!adClosed) {
				AdManager.getInstance().showBanner(mActivity, streamLayout, adWidth, adHeight, new NativeAdListener(this));
			} else {
				setAdCloseVis(true);
			}
		}
		// 更新原生广告
		if (!usingStreamPic) {
			// Only the left-right branch sets usingStreamPic, and this class never clears it. So
			// the loop-picture branch still refreshes the side image, and once the flag is set,
			// later calls skip the refresh.
			updateNativeAd();
		}
	}

	public void onPause() {
		if(null != panelTimer) {
			panelTimer.stop();
		}
		if (null != adCloseTimer) {
			adCloseTimer.stop();
		}
		if (null != loopPicView) {
			loopPicView.pauseTimer();
		}
		if (null != leftRightPicView) {
			leftRightPicView.pauseTimers();
		}
	}

	/**
	 * The width starts as screen HEIGHT times the configured ratio, raised to 200 if smaller, and
	 * is then split into fifths. E.g. 1920 × 0.5 = 960 gives an image of 192, a banner of 768, and
	 * a height of 768/20*3 = 38*3 = 114 with integer division.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		streamLayout = (RelativeLayout) findViewById(R.id.ad_banner_layout);
		adContainer = (NativeAdContainer) findViewById(R.id.nac_stream_content);
		streamImage = (ImageView) findViewById(R.id.stream_ad_img);
		closeButton = (ImageView) findViewById(R.id.ad_close);
		logoImage = (ImageView) findViewById(R.id.ad_logo_iv);
		
		closeButton.setOnClickListener(new AdCloseClickListener(this));
		
		float widhtWeight = AdManager.getInstance().getBannerWidthRatio();
		// 计算广告栏的宽
		adWidth = (int)(DeviceInfo.HEIGHT * widhtWeight);
		adWidth = adWidth > 200 ? adWidth : 200;
		// 控件分成5份，右侧占用1份
		adWidth = adWidth/5;
		int imageWidth = adWidth;
		adWidth = 4*adWidth;
		// 计算广告栏的高
		adHeight = adWidth/20 * 3;
		// For the left-right type the banner takes the whole width (960 in the example) and 60 dp
		// of height. The side image keeps 192 and takes that height.
		if("left_right_stream_pic".equals(AdManager.getInstance().getBannerType())) {
			adWidth = (int)(DeviceInfo.HEIGHT * widhtWeight);
			adWidth = adWidth > 200 ? adWidth : 200;
			adHeight = (int)DensityUtil.dip2px(60);
		}
		ViewGroup.LayoutParams param = streamImage.getLayoutParams();
		param.width = imageWidth;
		param.height = adHeight;
		streamImage.setLayoutParams(param);
	}

	/**
	 * Nothing happens when ads are disabled. Each call that passes posts one more runnable;
	 * setAdPanelVis(false) and release remove them.
	 */
	public void scheduleAd(final Activity mActivity) {
		if (!AdManager.getInstance().isAdEnabled()) {
			return;
		}

		if (AppModeManager.getUsageCount() >= AdManager.getInstance().getBannerShowThreshold()) {
			// Nothing here resets this flag, so once true it stays true for later calls.
			showAd = true;
		}
		
		if (showAd) {
			int sec = 0;
			if (AdManager.getInstance().getBannerDelay() > 0) {
				sec = AdManager.getInstance().getBannerDelay();
			}
			if (null == handler) {
				// The Handler is created lazily on the calling thread's Looper, and release nulls
				// it.
				handler = new Handler();
			}
			handler.postDelayed(new Runnable() {
				public void run() {
					// The foreground check happens when the runnable runs, not when it is posted,
					// so an app that went to the background meanwhile shows nothing.
					if (App.getInstance().isForeground()) {
						showAd(mActivity);
					}
				}
			}, sec * 1000);
		}
	}

	/**
	 * Timers and handler are nulled, so the next start or scheduleAd creates new ones. The picture
	 * views are dismissed or released, but the fields keep them for showAd to reuse.
	 */
	public void release() {
		if(null != panelTimer) {
			panelTimer.stop();
			panelTimer = null;
		}
		setVisibility(GONE);
		
		if (null != adCloseTimer) {
			adCloseTimer.stop();
			adCloseTimer = null;
		}
		if(null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (null != loopPicView) {
			loopPicView.dismiss();
		}
		if (null != leftRightPicView) {
			leftRightPicView.release();
		}
	}
}
