/*
 * Keeps an offline push payload in private SharedPreferences until the app reads it, and digs the
 * payload out of vendor push extras. A receiver calls saveOfflineMessage. A later
 * getLastOfflineMessage returns the payload and removes it, so each payload is handed out a single
 * time.
 */
package com.melnodex.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Offline push payloads: the last one a push receiver stored, and the one inside a vendor push
 * bundle.
 */
public class ChatPushManager {

    private static final String PREFS = "chat_offline_push";
    private static final String KEY_LAST = "last_message";

    private final ChatApp app;

    ChatPushManager(ChatApp app) {
        this.app = app;
    }

    public void saveOfflineMessage(String message) {
        // apply writes asynchronously. Only one payload is kept, so an earlier unread one is
        // overwritten.
        prefs().edit().putString(KEY_LAST, message).apply();
    }

    /** The stored payload, read once: it is cleared so it does not open the chat again. */
    public String getLastOfflineMessage() {
        if (app.getApplication() == null) {
            return null;
        }
        String message = prefs().getString(KEY_LAST, null);
        if (message != null) {
            prefs().edit().remove(KEY_LAST).apply();
        }
        return message;
    }

    /**
     * A vendor push puts its extras in a bundle of its own: the "ext" value of the bundle or of any
     * bundle inside it.
     */
    public String getOfflineMessageFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // getString gives null when "ext" is missing or is not a String, and the search then moves
        // on to nested bundles.
        String ext = bundle.getString("ext");
        if (ext != null) {
            return ext;
        }
        // The search is depth first in keySet order. The first nested bundle holding an "ext"
        // wins, so with two such bundles the one met first is returned.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                ext = getOfflineMessageFromBundle((Bundle) value);
                if (ext != null) {
                    return ext;
                }
            }
        }
        return null;
    }

    /**
     * This needs getApplication() to be non-null, which getLastOfflineMessage checks before
     * calling it.
     */
    private SharedPreferences prefs() {
        return app.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
