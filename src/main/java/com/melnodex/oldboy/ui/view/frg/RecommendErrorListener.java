/*
 * Error callback for the mark request: every HttpError, whatever its cause, ends in the same short
 * toast and nothing else.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.NetworkListeners;

/**
 * A safe/unsafe mark that did not reach the server.
 */
class RecommendErrorListener implements NetworkListeners.ErrorListener {
    final ProtraitRecommendFrg frg;

    RecommendErrorListener(ProtraitRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onError(HttpError error) {
        CustomToast.show("请求出错");
    }
}
