/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.components.ct.response.model;

import com.kwad.sdk.core.response.model.AdTemplate;

/** One content item (video, news or ad) of the content pages. */
public class CtAdTemplate extends AdTemplate {
}
