/*
 * Implemented by the class ChatComponent.init loads by name; receives application and options.
 */
package com.melnodex.componentbase.chat;

import android.app.Application;

import com.melnodex.componentbase.chat.b.ChatOptions;

public interface ChatAppEntry {
    void init(Application application, ChatOptions options);
}
