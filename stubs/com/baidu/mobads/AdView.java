/* Stand-in for the Baidu Mobads SDK, which is not served: no ad is loaded; every request answers as a network with no fill. */
package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

/** A banner view that stays empty: once attached it reports onAdFailed (no fill). */
public class AdView extends RelativeLayout {
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed("no fill");
                }
            });
        }
    }

    /**
     * Empty body here; the real banner releases its ad resources when destroyed.
     */
    public void destroy() {
    }
}
