/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.internal.api;

/** The placement (scene) a piece of content is shown in. */
public class SceneImpl {
    public long posId;
    public int adStyle;
    public String urlPackageIdentity;

    public SceneImpl() {
    }

    public SceneImpl(long posId) {
        this.posId = posId;
    }
}
