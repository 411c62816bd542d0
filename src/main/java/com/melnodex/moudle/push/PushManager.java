/*
 * A single eagerly built instance. Token reads and writes are synchronized, and notification taps
 * go to at most one listener, the last one set.
 */
package com.melnodex.moudle.push;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the token each maker's push channel gave this device and hands notification clicks from
 * those channels to the app.
 */
public final class PushManager {

    public interface OnNotificationClickListener {
        void onNotificationClick(PushChannel channel, String extra);
    }

    private static final PushManager INSTANCE = new PushManager();

    /**
     * An EnumMap keyed by channel, so a later setToken for the same channel replaces the earlier
     * token.
     */
    private final Map<PushChannel, String> tokens = new EnumMap<>(PushChannel.class);
    /**
     * A new set replaces the previous listener, and null stops delivery.
     */
    private OnNotificationClickListener clickListener;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The channel's token, or null while the channel has given none. */
    public synchronized String getToken(PushChannel channel) {
        return tokens.get(channel);
    }

    /** Called by a channel's register when its SDK reports the device token. */
    public synchronized void setToken(PushChannel channel, String token) {
        tokens.put(channel, token);
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
    }

    /** Called by a channel when the user taps one of its notifications. */
    public void notifyNotificationClick(PushChannel channel, String extra) {
        // Copied to a local first, so a listener cleared on another thread between the check and
        // the call cannot cause a NullPointerException.
        OnNotificationClickListener listener = clickListener;
        if (listener != null) {
            listener.onNotificationClick(channel, extra);
        }
    }
}
