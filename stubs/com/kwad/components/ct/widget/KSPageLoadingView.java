/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.components.ct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The loading, empty and no-network states of a content page, as one line of text. */
public class KSPageLoadingView extends FrameLayout {
    public interface RetryClickListener {
        void onRetryClick();
    }

    private final TextView text;
    private RetryClickListener retryClickListener;

    public KSPageLoadingView(Context context) {
        this(context, null);
    }

    public KSPageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryClickListener != null) {
                    retryClickListener.onRetryClick();
                }
            }
        });
    }

    public void setRetryClickListener(RetryClickListener listener) {
        retryClickListener = listener;
    }

    public void showLoadingView() {
        show("加载中…");
    }

    public void showEmptyView() {
        show("暂无内容");
    }

    public void showNoNetworkView() {
        show("网络不可用，点击重试");
    }

    private void show(String message) {
        text.setText(message);
        setVisibility(VISIBLE);
    }
}
