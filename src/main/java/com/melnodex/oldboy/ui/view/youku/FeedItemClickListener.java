/*
 * Item-click handler for YkShortFeedFrg's adapter. The tapped item is looked up, and
 * YoukuAdUtils.isFeedAd on its mYkAdType picks the ad page or the detail page.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.thirdparty.youku.YoukuAdUtils;

/**
 * A feed ad opens the ad page; any other item opens the video's page with its recommendations.
 */
class FeedItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    final YkShortFeedFrg frg;

    FeedItemClickListener(YkShortFeedFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        Activity activity = frg.getActivity();
        // A null or non-CommonBean item, or a fragment without an activity, ends the tap silently.
        if (!(item instanceof CommonBean) || activity == null) {
            return;
        }
        CommonBean bean = (CommonBean) item;
        if (YoukuAdUtils.isFeedAd(bean.mYkAdType)) {
            YkShortAdActivity.start(activity, bean);
        } else {
            YkShortDetailActivity.start(activity, bean);
        }
    }
}
