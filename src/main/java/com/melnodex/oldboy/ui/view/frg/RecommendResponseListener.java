/*
 * Success callback for the mark request: nothing happens when the request starts, and when the
 * result arrives its msg field is shown as a toast.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the server's msg for a safe/unsafe mark sent from the test-mode buttons.
 */
class RecommendResponseListener implements NetworkListeners.RemoteListener<JSONObject> {
    final ProtraitRecommendFrg frg;

    RecommendResponseListener(ProtraitRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject jo) {
        try {
            // A JSONException from JsonUtils.getString is only printed, and no toast appears.
            CustomToast.show(JsonUtils.getString(jo, "msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
