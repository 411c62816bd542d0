/*
 * Remote-answer listener for YkShortFeedFrg. The page number is read from frg._page when the
 * answer arrives, not when it was requested. A null answer goes to loadFailed.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.network.NetworkListeners;

import org.json.JSONObject;

/**
 * The server's page of YkShortFeedFrg's list; no answer counts as a failed load.
 */
class FeedErrorCallback implements NetworkListeners.RemoteListener<JSONObject> {
    final YkShortFeedFrg frg;

    FeedErrorCallback(YkShortFeedFrg frg) {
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
        frg.onDataLoaded(data, frg._page);
    }
}
