/*
 * Network-error listener for YkShortRecommendFrg. The HttpError is ignored and loadFailed gets
 * null for every failure.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.NetworkListeners;

/**
 * A failed request for YkShortRecommendFrg's list: the base shows the retry page or the load-more failure.
 */
class RecommendFinishCallback implements NetworkListeners.ErrorListener {
    final YkShortRecommendFrg frg;

    RecommendFinishCallback(YkShortRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onError(HttpError error) {
        frg.loadFailed(null);
    }
}
