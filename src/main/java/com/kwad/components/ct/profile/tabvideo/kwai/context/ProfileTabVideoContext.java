/*
 * Item context for profile tab video cells: the CtAdTemplate item context plus a
 * ProfileTabVideoParam, from which item presenters read entry scene, author and tab.
 */
package com.kwad.components.ct.profile.tabvideo.kwai.context;

import android.support.annotation.NonNull;

import com.kwad.components.ct.profile.tabvideo.ProfileTabVideoParam;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.lib.widget.kwai.recycler.item.RecyclerItemContext;

public final class ProfileTabVideoContext extends RecyclerItemContext<CtAdTemplate> {
    @NonNull
    public ProfileTabVideoParam param;
}
