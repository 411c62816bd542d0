/*
 * Handler that passes each message to a listener it holds only through a WeakReference, so queued
 * messages do not keep the listener reachable. Messages are dropped once the listener has been
 * collected or release() has run. release also clears the reference and removes every pending
 * callback and message.
 */
package com.melnodex.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler 内存释放
 */
public class WeakHandler extends Handler {
    private WeakReference<MessageListener> listenerRef;

    public interface MessageListener {
        void handleMsg(Message msg);
    }

    /**
     * Binds to the calling thread's Looper; the other constructor takes an explicit one.
     */
    public WeakHandler(MessageListener messageListener) {
        super();
        listenerRef = new WeakReference<>(messageListener);
    }

    public WeakHandler(Looper looper, MessageListener messageListener) {
        super(looper);
        listenerRef = new WeakReference<>(messageListener);
    }

    public void release() {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }

        // A null token removes every callback and message queued on this handler.
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        // listenerRef is null only after release().
        if (listenerRef == null) {
            return;
        }

        MessageListener listener = listenerRef.get();
        if (listener == null || msg == null) {
            return;
        }

        listener.handleMsg(msg);
    }
}
