/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that tells its listener when it has been attached and shown. */
public class KSFrameLayout extends FrameLayout {
    private OnViewVisibleListener viewVisibleListener;

    public KSFrameLayout(Context context) {
        super(context);
    }

    public KSFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewVisibleListener(OnViewVisibleListener listener) {
        viewVisibleListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewVisibleListener != null && getVisibility() == VISIBLE) {
            viewVisibleListener.onViewVisible(this);
        }
    }
}
