/*
 * Reports entering a chat: a result with an id, or an error code and message.
 */
package com.melnodex.componentbase.chat.c;

public interface ChatStateCallback {
    void onStateChanged(boolean result, long cid);

    void onError(int flag, String msg);
}
