package com.melnodex.oldboy.chat;

import android.app.Activity;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.c.ChatService;

/**
 * Opens a private chat with a user through the chat component.
 */
public class ChatHelper {

    private static final ChatHelper sInstance = new ChatHelper();

    public static ChatHelper getInstance() {
        return sInstance;
    }

    /**
     * The chat screen opens on the given activity; name and avatar are what the chat shows until
     * the chat service has loaded the user's own profile.
     */
    public void openChat(Activity activity, int suid, String name, String avatar) {
        ChatService service = ChatComponent.Ins.service();
        service.attachActivity(activity);
        service.enterChat(String.valueOf(suid), name, null);
    }
}
