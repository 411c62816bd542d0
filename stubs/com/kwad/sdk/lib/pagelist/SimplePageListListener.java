/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.lib.pagelist;

public class SimplePageListListener implements PageListListener {
    @Override
    public void onStartLoad(boolean isFromCache, boolean isEmpty) {
    }

    @Override
    public void onFinishLoad(boolean isFromCache, boolean isEmpty) {
    }

    @Override
    public void onError(boolean isEmpty, int resultCode, String reason) {
    }
}
