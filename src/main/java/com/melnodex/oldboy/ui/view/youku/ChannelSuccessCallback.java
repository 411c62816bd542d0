/*
 * A cached list goes through the same parseChannels as the server's answer. A null cache is
 * ignored, which leaves the screen to the remote answer.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.network.NetworkListeners;

import org.json.JSONObject;

/**
 * The cached channel list, shown while the server is asked again.
 */
class ChannelSuccessCallback implements NetworkListeners.CacheListener<JSONObject> {
    final YkShortChannelFrg frg;

    ChannelSuccessCallback(YkShortChannelFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onCacheResult(JSONObject data) {
        if (data != null) {
            frg.parseChannels(data.toString());
        }
    }
}
