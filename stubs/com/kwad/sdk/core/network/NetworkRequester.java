/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it holds the data the callers use and makes no network request; a request answers with an error, as with no network. */
package com.kwad.sdk.core.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

/** Builds a request and parses its reply; the stand-in sends nothing and reports a network error. */
public abstract class NetworkRequester<R, T> {
    public static final int ERROR_NO_NETWORK = -1;

    private boolean canceled;

    public abstract R createRequest();

    public abstract T parseData(String data) throws JSONException;

    public void request(final SimpleRequestListener<R, T> listener) {
        canceled = false;
        final R request = createRequest();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canceled && listener != null) {
                    listener.onError(request, ERROR_NO_NETWORK, "network unavailable");
                }
            }
        });
    }

    public void cancel() {
        canceled = true;
    }
}
