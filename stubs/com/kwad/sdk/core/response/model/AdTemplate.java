/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.core.response.model;

import com.kwad.sdk.internal.api.SceneImpl;

/** One item served by the content SDK, with the scene it is shown in. */
public class AdTemplate {
    public long posId;
    public SceneImpl mAdScene;
    public boolean adFromAdx;
    public int realShowType;
}
