package com.yunos.tvhelper.support.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Yunos TV-helper support API. There is no mtop gateway here: every request
 * fails with MtopErr.NO_SERVICE, reported on the main thread unless cancelled first.
 */
public class SupportApiBu {
    private static final SupportApiBu API = new SupportApiBu();
    private final Mtop mtop = new Mtop();

    public static SupportApiBu api() {
        return API;
    }

    public Mtop mtop() {
        return mtop;
    }

    public static class Mtop {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<MtopPublic.IMtopListener<?>> pending = new ArrayList<>();

        public <T> void sendReq(final MtopPublic.MtopBaseReq req, Class<T> respCls, final MtopPublic.IMtopListener<T> listener) {
            pending.add(listener);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pending.remove(listener)) {
                        listener.onMtopFailed(req, MtopPublic.MtopErr.NO_SERVICE);
                    }
                }
            });
        }

        public void cancelReqIf(MtopPublic.IMtopListener<?> listener) {
            pending.remove(listener);
        }
    }
}
