/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.components.ct.profile.tabvideo.detail;

/** What the profile video detail page opens: scene, author, tab and the selected item. */
public class ProfileVideoDetailParam {
    public long mEnterScene;
    public long mAuthorId;
    public int mTabId;
    public int mSelectedPosition;
}
