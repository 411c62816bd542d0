/* Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served: no ad is loaded; requests answer as a network with no fill. */
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.NoFill;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Context context, String placementId, SplashADListener listener, int fetchDelay) {
        // fetchDelay is dropped here, whereas GDT uses it as the fetch timeout in milliseconds.
        this.listener = listener;
    }

    /** Answers onNoAD: nothing is shown in the container. */
    public void fetchAndShowIn(ViewGroup container) {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NoFill.error());
            }
        });
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }
}
