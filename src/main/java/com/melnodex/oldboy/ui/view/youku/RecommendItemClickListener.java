/*
 * Item-click handler for YkShortRecommendFrg. Only the CommonBean's mThirdPartyId is passed on, so
 * the page's listener gets an id string, not the bean. With no listener set, the tap is dropped.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.oldboy.data.CommonBean;

/**
 * A recommended video that is tapped is handed to the page's listener, which plays it.
 */
class RecommendItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    final YkShortRecommendFrg frg;

    RecommendItemClickListener(YkShortRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof CommonBean && frg.listener != null) {
            frg.listener.onSelect(((CommonBean) item).mThirdPartyId);
        }
    }
}
