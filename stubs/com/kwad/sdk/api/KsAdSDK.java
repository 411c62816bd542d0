/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which is not served: no ad or content is loaded; every request answers as a network with no fill. */
package com.kwad.sdk.api;

public final class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    private KsAdSDK() {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
