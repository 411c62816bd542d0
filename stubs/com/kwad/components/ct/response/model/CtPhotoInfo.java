/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.components.ct.response.model;

/** A short video: its author, base info, series episode and hot topic. */
public class CtPhotoInfo {
    public AuthorInfo authorInfo = new AuthorInfo();
    public BaseInfo baseInfo = new BaseInfo();
    public com.kwad.components.ct.response.model.tube.TubeEpisode tubeEpisode = new com.kwad.components.ct.response.model.tube.TubeEpisode();
    public com.kwad.components.ct.response.model.hotspot.HotspotInfo mHotspotInfo = new com.kwad.components.ct.response.model.hotspot.HotspotInfo();

    public static class AuthorInfo {
        public long authorId;
    }

    public static class BaseInfo {
        public long photoId;
        public int contentSourceType;
        public String recoExt = "";
    }
}
