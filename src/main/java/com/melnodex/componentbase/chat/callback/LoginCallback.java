/*
 * Receives the outcome of a chat login: onSuccess, or error with a message.
 */
package com.melnodex.componentbase.chat.callback;

/**
 * Result of logging in to the chat service.
 */
public interface LoginCallback {

    void onSuccess();

    void error(String errorMsg);
}
