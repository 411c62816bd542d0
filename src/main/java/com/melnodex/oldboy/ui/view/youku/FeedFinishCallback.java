/*
 * Network-error listener for YkShortFeedFrg. The HttpError is ignored and loadFailed gets null, so
 * every error takes the same path.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.NetworkListeners;

/**
 * A failed request for YkShortFeedFrg's list: the base shows the retry page or the load-more failure.
 */
class FeedFinishCallback implements NetworkListeners.ErrorListener {
    final YkShortFeedFrg frg;

    FeedFinishCallback(YkShortFeedFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onError(HttpError error) {
        frg.loadFailed(null);
    }
}
