/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.sdk.core.response.helper;

import com.kwad.components.ct.response.model.CtPhotoInfo;

public class PhotoInfoHelper {
    /** The value a report carries for a video: its photo id, or 0 without one. */
    public static long getReportValue(CtPhotoInfo info) {
        return info == null ? 0 : info.baseInfo.photoId;
    }
}
