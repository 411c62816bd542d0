/*
 * Remote-answer listener for YkShortChannelFrg. A null JSONObject shows the failed state; any
 * other answer goes to parseChannels as text, which judges its content.
 */
package com.melnodex.oldboy.ui.view.youku;

import com.melnodex.oldboy.network.NetworkListeners;

import org.json.JSONObject;

/**
 * The server's channel list; a missing answer shows the failed state.
 */
class ChannelErrorCallback implements NetworkListeners.RemoteListener<JSONObject> {
    final YkShortChannelFrg frg;

    ChannelErrorCallback(YkShortChannelFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        if (data == null) {
            frg.showLoadFailed();
            return;
        }
        frg.parseChannels(data.toString());
    }
}
