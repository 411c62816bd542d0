/*
 * Wraps one BroadcastReceiver bound to the given Context. startListen stores the callback and
 * registers the receiver for three system actions, and onReceive forwards each action to the
 * matching callback method. unregisterListener clears the callback and unregisters. The stored
 * listener doubles as the flag that says the receiver is registered.
 */
package com.melnodex.oldboy.ui.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off and when the user unlocks it, from the
 * system's screen broadcasts. startListen registers the receiver; unregisterListener removes it.
 */
public class ScreenListener {

    /**
     * The receiver has to be unregistered on the same Context it was registered with.
     */
    private final Context context;
    private ScreenStateListener stateListener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once into a local, so the null check and the call see the same listener.
            ScreenStateListener listener = stateListener;
            if (listener == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    };

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void startListen(ScreenStateListener listener) {
        stateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered at run time, which is why
        // registerReceiver is used here.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Does nothing when startListen was never called.
     */
    public void unregisterListener() {
        if (stateListener == null) {
            return;
        }
        // Cleared before unregistering, so a broadcast that still arrives is dropped by the null
        // check in onReceive.
        stateListener = null;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
