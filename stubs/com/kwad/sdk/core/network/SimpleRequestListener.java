/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it holds the data the callers use and makes no network request; a request answers with an error, as with no network. */
package com.kwad.sdk.core.network;

public class SimpleRequestListener<R, T> {
    public void onStartRequest(R request) {
    }

    public void onSuccess(R request, T response) {
    }

    public void onError(R request, int errorCode, String errorMsg) {
    }
}
