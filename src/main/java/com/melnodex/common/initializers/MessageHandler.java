/*
 * Built on the main Looper whatever thread constructs it, so handleMsg always runs on the main
 * thread.
 */
package com.melnodex.common.initializers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that passes its messages to a callback held weakly, so a pending message
 * does not keep the callback's owner alive.
 */
public class MessageHandler extends Handler {

    public interface Callback {
        void handleMsg(Message msg);
    }

    private final WeakReference<Callback> callback;

    public MessageHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback target = callback.get();
        // Once the callback has been collected, messages are dropped with no effect. The owner
        // must therefore keep its own strong reference to the callback for as long as it wants
        // messages.
        if (target != null) {
            target.handleMsg(msg);
        }
    }
}
