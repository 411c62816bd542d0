/*
 * Cache listener for YkShortRecommendFrg. A cached page takes the same handleFeedResult path with
 * the current _page; a null cache is ignored.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.network.NetworkListeners;

import org.json.JSONObject;

/**
 * The cached page of YkShortRecommendFrg's list, parsed as the page asked for.
 */
class RecommendSuccessCallback implements NetworkListeners.CacheListener<JSONObject> {
    final YkShortRecommendFrg frg;

    RecommendSuccessCallback(YkShortRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onCacheResult(JSONObject data) {
        if (data != null) {
            frg.handleFeedResult(data, frg._page);
        }
    }
}
