/*
 * Cache listener for YkShortFeedFrg. A cached page uses the same onDataLoaded path and the current
 * _page; a null cache is ignored.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.network.NetworkListeners;

import org.json.JSONObject;

/**
 * The cached page of YkShortFeedFrg's list, parsed as the page asked for.
 */
class FeedSuccessCallback implements NetworkListeners.CacheListener<JSONObject> {
    final YkShortFeedFrg frg;

    FeedSuccessCallback(YkShortFeedFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onCacheResult(JSONObject data) {
        if (data != null) {
            frg.onDataLoaded(data, frg._page);
        }
    }
}
