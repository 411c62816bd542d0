/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.components.ct.profile.tabvideo;

/** Which author's tab a profile video list shows, and the scene it was entered from. */
public class ProfileTabVideoParam {
    public long mEntryScene;
    public long mAuthorId;
    public int mTabId;
}
