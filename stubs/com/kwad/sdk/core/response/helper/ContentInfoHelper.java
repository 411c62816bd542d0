/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.core.response.helper;

import com.kwad.components.ct.response.model.CtAdTemplate;

public class ContentInfoHelper {
    public static long getPhotoId(CtAdTemplate template) {
        return template == null || template.photoInfo == null ? 0 : template.photoInfo.baseInfo.photoId;
    }

    public static int getContentSourceType(CtAdTemplate template) {
        return template == null || template.photoInfo == null ? 0 : template.photoInfo.baseInfo.contentSourceType;
    }
}
