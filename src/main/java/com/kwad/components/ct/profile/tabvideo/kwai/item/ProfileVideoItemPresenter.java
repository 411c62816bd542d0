/*
 * Presents one video cell in a profile tab grid. It reports a content impression through
 * reportContentPvOnce when the cell becomes visible, and on click hands the whole loaded list to
 * the detail screen. onCreate finds the root view, onBind attaches the click and visibility
 * listeners, and onUnbind detaches the visibility listener. A click prepares the video list, fills
 * the shared detail cache, builds a detail param from the context's param and current position,
 * launches the detail screen and reports a count; onDestroy clears that shared cache.
 */
package com.kwad.components.ct.profile.tabvideo.kwai.item;

import android.view.View;

import com.kwad.components.ct.profile.tabvideo.detail.ProfileVideoDetailCache;
import com.kwad.components.ct.profile.tabvideo.detail.ProfileVideoDetailLauncher;
import com.kwad.components.ct.profile.tabvideo.detail.ProfileVideoDetailParam;
import com.kwad.components.ct.profile.tabvideo.kwai.context.ProfileTabVideoContext;
import com.kwad.components.ct.profile.tabvideo.kwai.context.ProfileTabVideoItemBase;
import com.kwad.components.ct.report.CtReporter;
import com.kwad.components.ct.response.kwai.AdTemplateHelper;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.R;
import com.kwad.sdk.click.kwai.ClickUtils;
import com.kwad.sdk.utils.VideoListUtils;
import com.kwad.sdk.widget.KSFrameLayout;
import com.kwad.sdk.widget.OnViewVisibleListener;

import java.util.List;

public final class ProfileVideoItemPresenter extends ProfileTabVideoItemBase implements View.OnClickListener {

    private KSFrameLayout itemRoot;

    private final OnViewVisibleListener visibleListener = new OnViewVisibleListener() {
        @Override
        public final void onViewVisible(View view) {
            CtReporter.getInstance();
            CtReporter.reportContentPvOnce(((ProfileTabVideoContext) itemContext).data);
        }
    };

    @Override
    public final void onBind() {
        super.onBind();
        this.itemRoot.setOnClickListener(this);
        this.itemRoot.setViewVisibleListener(this.visibleListener);
    }

    @Override
    public final void onClick(View view) {
        // Taps that ClickUtils counts as too fast return here, before anything is prepared, cached
        // or launched.
        if (ClickUtils.isFastClick()) {
            return;
        }
        List<CtAdTemplate> items = ((ProfileTabVideoContext) itemContext).pageList.getItems();
        // Prepare gets the whole loaded list, converted to plain ad templates, together with the
        // tapped index, not just this one item.
        VideoListUtils.prepare(AdTemplateHelper.toAdTemplates(items), ((ProfileTabVideoContext) itemContext).mCurrentPosition);
        ProfileVideoDetailCache.getInstance();
        // The cache is a shared singleton, so the list stored here stays there until some item
        // presenter's onDestroy clears it.
        ProfileVideoDetailCache.setItems(items);
        ProfileVideoDetailParam param = new ProfileVideoDetailParam();
        param.mEnterScene = ((ProfileTabVideoContext) itemContext).param.mEntryScene;
        param.mAuthorId = ((ProfileTabVideoContext) itemContext).param.mAuthorId;
        param.mTabId = ((ProfileTabVideoContext) itemContext).param.mTabId;
        param.mSelectedPosition = ((ProfileTabVideoContext) itemContext).mCurrentPosition;
        ProfileVideoDetailLauncher.launch(getContext(), param);
        CtReporter.getInstance();
        CtReporter.reportCount21(((ProfileTabVideoContext) itemContext).data, 1);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.itemRoot = (KSFrameLayout) findViewById(R.id.ksad_profile_item_root);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ProfileVideoDetailCache.getInstance();
        // Because the cache is shared, destroying any one item presenter empties it for every
        // cell.
        ProfileVideoDetailCache.clear();
    }

    @Override
    public final void onUnbind() {
        super.onUnbind();
        // Only the visibility listener is detached; the click listener stays on the root until the
        // next onBind sets it again.
        this.itemRoot.setViewVisibleListener(null);
    }
}
