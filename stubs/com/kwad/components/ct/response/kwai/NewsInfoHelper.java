/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.components.ct.response.kwai;

import com.kwad.components.ct.response.model.hotspot.NewsInfo;

public class NewsInfoHelper {
    public static boolean isFirstNewsKind(NewsInfo info) {
        return info != null && info.newsKind == 1;
    }

    public static boolean isSecondNewsKind(NewsInfo info) {
        return info != null && info.newsKind == 2;
    }

    public static boolean isThirdNewsKind(NewsInfo info) {
        return info != null && info.newsKind == 3;
    }
}
