/*
 * Contract each payment channel implements: an availability check, then the payment call.
 */
package com.melnodex.pay;

import android.app.Activity;

import org.json.JSONObject;

public interface PayHandler {
    void pay(Activity activity, JSONObject params);
    boolean isAvailable(Activity activity);
}
