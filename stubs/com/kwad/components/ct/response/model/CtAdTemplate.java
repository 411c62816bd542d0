/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.components.ct.response.model;

import com.kwad.components.ct.response.model.hotspot.NewsInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

/** One content item (video, news or ad) of the content pages, with its reported-once flags. */
public class CtAdTemplate extends AdTemplate {
    public CtPhotoInfo photoInfo = new CtPhotoInfo();
    public NewsInfo newsInfo = new NewsInfo();
    public PreloadData mPreloadData;
    public transient boolean mContentPvReported;
    public transient boolean mRelatedContentPvReported;
    public transient boolean mHorizontalRelatedSuggestPvReported;
    public transient boolean mHorizontalFeedSuggestPvReported;
}
