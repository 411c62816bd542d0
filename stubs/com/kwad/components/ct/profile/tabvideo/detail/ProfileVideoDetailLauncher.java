/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.components.ct.profile.tabvideo.detail;

import android.content.Context;

/** Opens the profile video detail page; the stand-in has no such page, so nothing opens. */
public class ProfileVideoDetailLauncher {
    public static void launch(Context context, ProfileVideoDetailParam param) {
    }
}
