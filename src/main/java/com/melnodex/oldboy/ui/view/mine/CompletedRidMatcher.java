/*
 * A predicate over CommonBean for an ItemMatcher search: true only for a non-null item whose mRid
 * equals the stored rid.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.common.util.ItemMatcher;
import com.melnodex.oldboy.data.CommonBean;

/**
 * Finds the row of a resource id among the page's completed downloads (completedBeans).
 */
class CompletedRidMatcher implements ItemMatcher<CommonBean> {
    final DownloadMusicDetailFrgV2 frg;
    final int rid;

    CompletedRidMatcher(DownloadMusicDetailFrgV2 frg, int rid) {
        this.frg = frg;
        this.rid = rid;
    }

    @Override
    public boolean matches(CommonBean item) {
        // The null check comes first, so a list holding null entries can be searched without an
        // exception.
        return item != null && item.mRid == rid;
    }
}
