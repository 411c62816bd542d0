/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.components.ct.profile.tabvideo.kwai.context;

import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.lib.kwai.kwai.RecyclerCallerContext;
import com.kwad.sdk.lib.kwai.kwai.RecyclerPresenter;

/** Base of the presenters of one profile tab video item. */
public class ProfileTabVideoItemBase extends RecyclerPresenter<CtAdTemplate, RecyclerCallerContext<?, CtAdTemplate>> {
}
