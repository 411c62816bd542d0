/* Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served: no ad is loaded; requests answer as a network with no fill. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.NoFill;

/** A banner view that stays empty. */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String placementId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * The interval is ignored here; GDT itself refreshes the banner every this many seconds.
     */
    public void setRefresh(int seconds) {
    }

    /** Answers onNoAD. */
    public void loadAD() {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NoFill.error());
            }
        });
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void destroy() {
    }
}
