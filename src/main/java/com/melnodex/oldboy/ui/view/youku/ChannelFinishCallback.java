/*
 * Network-error listener for YkShortChannelFrg. The failed state is shown only while the fragment
 * is not detached, so a late error does not touch a page that has gone.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.NetworkListeners;

/**
 * A failed channel request shows the failed state (3), as parseChannels does for a bad answer.
 */
class ChannelFinishCallback implements NetworkListeners.ErrorListener {
    final YkShortChannelFrg frg;

    ChannelFinishCallback(YkShortChannelFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onError(HttpError error) {
        if (!frg.isDetached()) {
            frg.showLoadFailed();
        }
    }
}
