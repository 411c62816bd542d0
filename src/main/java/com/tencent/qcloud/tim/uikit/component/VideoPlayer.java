/*
 * Video view built on JzvdStd that strips most of the stock controls. After the base init it
 * removes the click handlers from the thumbnail, back, tiny-back, clarity, fullscreen and
 * bottom-bar views, and the touch handler from the video surface. A tap on the surface toggles the
 * bottom bar and reports the new state through FullScreenListener. Control visibility is pinned to
 * one fixed layout.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

import com.tencent.qcloud.tim.uikit.R;

public class VideoPlayer extends JzvdStd {

    private String mUrl;

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void init(Context context) {
        super.init(context);
        // super.init must run first because it creates the views whose listeners are cleared here.
        thumbImageView.setOnClickListener(null);
        backButton.setOnClickListener(null);
        tinyBackImageView.setOnClickListener(null);
        clarity.setOnClickListener(null);
        fullscreenButton.setOnClickListener(null);
        bottomContainer.setOnClickListener(null);
        textureViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( bottomContainer.getVisibility() == View.VISIBLE) {
                    bottomContainer.setVisibility(View.GONE);
                    // Reports true when the bar has just been hidden and false when it is shown
                    // again.
                    if (mFullListener != null) {
                        mFullListener.onFullScreenListener(true);
                    }
                }else {
                    bottomContainer.setVisibility(View.VISIBLE);
                    if (mFullListener != null) {
                        mFullListener.onFullScreenListener(false);
                    }
                }
            }
        });

        // Leaves the click listener above as the surface's only input handler.
        textureViewContainer.setOnTouchListener(null);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.retry_btn) {
            // Retry is refused with a toast when the data source holds no URL; otherwise the data
            // source's current URL is loaded again.
            if (jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }
            setUp(jzDataSource.getCurrentUrl().toString());
            startVideo();
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int coverImg, int bottomProgress) {
        // The arguments are ignored: top bar, loading indicator, thumbnail, cover and bottom
        // progress are always hidden, and the bottom container and start button stay visible.
        super.setAllControlsVisiblity(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
    }


    private FullScreenListener mFullListener;

    public void setFullScreenListener(FullScreenListener l) {
        mFullListener = l;
    }

    public interface FullScreenListener {
        void onFullScreenListener(boolean b);
    }


    /**
     * Wraps the URL in a data source with an empty title. The retry button calls this with the
     * source's current URL.
     */
    public void setUp(String url) {
        mUrl = url;
        super.setUp(new JZDataSource(url, ""), 0);
    }




}
