/* Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served: no ad is loaded; requests answer as a network with no fill. */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.NoFill;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String placementId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    /** Answers onNoAD: no ad is ever filled. */
    public void loadData(int count) {
        // count is ignored here; GDT would return up to that many ads.
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NoFill.error());
            }
        });
    }
}
