/*
 * A PayHandler that reports itself unavailable and ignores pay calls; PayManager returns it for
 * Ali.
 */
package com.melnodex.pay;

import android.app.Activity;

import org.json.JSONObject;

public class NoopPayHandler implements PayHandler {
    @Override
    public void pay(Activity activity, JSONObject params) {

    }

    @Override
    public boolean isAvailable(Activity activity) {
        return false;
    }

}
