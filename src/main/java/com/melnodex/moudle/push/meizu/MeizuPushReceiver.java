/*
 * A BroadcastReceiver whose only action is one info log line per broadcast.
 */
package com.melnodex.moudle.push.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnodex.common.log.AppLog2;

/**
 * Receives the broadcasts of Meizu's push service. The Meizu push SDK is not part of this app, so
 * no message or token is ever decoded from them; they are only logged.
 */
public class MeizuPushReceiver extends BroadcastReceiver {

    private static final String TAG = "MeizuPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent logs null as its action, so the receiver never throws on it.
        AppLog2.info(TAG, "meizu push broadcast ignored: " + (intent == null ? null : intent.getAction()));
    }
}
