/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.components.ct.response.model.hotspot;

/** A news item; newsKind tells its layout kind (1, 2 or 3). */
public class NewsInfo {
    public long newsId;
    public int newsKind;
    public String title = "";
}
