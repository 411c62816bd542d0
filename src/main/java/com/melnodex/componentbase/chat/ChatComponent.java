/*
 * Single shared entry point for chat. init loads the chat module's startup class by name and hands
 * it the application and options. service() returns the chat service, which is a do-nothing
 * default until setService installs another.
 */
package com.melnodex.componentbase.chat;

import android.app.Application;
import android.support.annotation.NonNull;

import com.melnodex.componentbase.chat.b.ChatOptions;
import com.melnodex.componentbase.chat.c.ChatService;
import com.melnodex.componentbase.chat.c.ChatServiceImpl;

public enum ChatComponent {

    Ins;
    private ChatService mChatService;
    private static final String APPLICATION_NAME = "com.melnodex.chat.ChatApp";

    public void init(Application application) {
        init(application, null);
    }

    @NonNull
    public ChatService service() {
        // Also null after setService(null), so a fresh default is made on the next call.
        if (mChatService == null) {
            mChatService = new ChatServiceImpl();
        }
        return mChatService;
    }

    public void setService(ChatService service) {
        mChatService = service;
    }

    public void init(Application application, ChatOptions options) {
        try {
            Class cls = Class.forName(APPLICATION_NAME);
            ChatAppEntry entry = (ChatAppEntry) cls.newInstance();
            entry.init(application, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
