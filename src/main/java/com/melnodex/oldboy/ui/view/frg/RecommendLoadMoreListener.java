/*
 * Load-more callback that loads nothing itself: it hands the request, as an event, to the list
 * that owns curBean.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.ListRefreshEvent;

/**
 * Asks the list that the playing item came from for its next page. Load-more pauses until the page
 * arrives through appendRecommend, which turns it on again from the page's HasMore flag.
 */
class RecommendLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
    final ProtraitRecommendFrg frg;

    RecommendLoadMoreListener(ProtraitRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onLoadMoreRequested() {
        frg.loadFinished(false);
        // With no current item no event is posted, and load-more stays off.
        if (frg.curBean != null) {
            EventBus.post(new ListRefreshEvent(frg.curBean.mListUniqueCode));
        }
    }
}
