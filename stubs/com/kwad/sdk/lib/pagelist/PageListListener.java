/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.lib.pagelist;

public interface PageListListener {
    void onStartLoad(boolean isFromCache, boolean isEmpty);

    void onFinishLoad(boolean isFromCache, boolean isEmpty);

    void onError(boolean isEmpty, int resultCode, String reason);
}
