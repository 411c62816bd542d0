/* Stand-in for a piece of the Kuaishou content SDK (com.kwad / com.ksad), which is not served: it holds the data the callers use; reports are built but sent nowhere, as with no network. */
package com.kwad.components.ct.response.model.tube;

public class TubeEpisode {
    public TubeInfo tubeInfo = new TubeInfo();
    public String episodeName = "";
}
