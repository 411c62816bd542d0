/*
 * Remote-answer listener for YkShortRecommendFrg. The page number is read from _page when the
 * answer arrives, and a null answer goes to loadFailed.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.network.NetworkListeners;

import org.json.JSONObject;

/**
 * The server's page of YkShortRecommendFrg's list; no answer counts as a failed load.
 */
class RecommendErrorCallback implements NetworkListeners.RemoteListener<JSONObject> {
    final YkShortRecommendFrg frg;

    RecommendErrorCallback(YkShortRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        if (data == null) {
            frg.loadFailed(null);
            return;
        }
        frg.handleFeedResult(data, frg._page);
    }
}
