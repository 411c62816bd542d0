/*
 * Reports success, or failure with a message, from a chat bridge action.
 */
package com.melnodex.componentbase.chat.b;

public interface ChatCallback {
    void onSuccess();

    void error(String message);
}
