/*
 * Serves the app's chat calls through the ChatApp it is built with. Login and logout go to
 * ChatApp's ChatManager. The conversation screen is a new ConversationFragment on every call.
 * Offline push intents are read and acted on by OfflineMessageParser.
 */
package com.melnodex.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melnodex.chat.ui.ConversationFragment;
import com.melnodex.componentbase.chat.c.ChatServiceImpl;
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean;

/**
 * The ChatService of the chat module: login, the conversation list and offline push messages.
 * What the module does not offer keeps ChatServiceImpl's no-op answers.
 */
public class ChatAppService extends ChatServiceImpl {

    private final ChatApp app;

    ChatAppService(ChatApp app) {
        this.app = app;
    }

    @Override
    public void login(String uid, String token) {
        // This only stores the id and signature. The IM login itself happens later, when
        // ChatManager.login(callback) runs.
        app.getChatManager().setCredentials(uid, token);
    }

    @Override
    public void logout() {
        app.getChatManager().logout();
    }

    @Override
    public boolean isConnected() {
        return app.getChatManager().isLoggedIn();
    }

    @Override
    public Fragment getChatFragment() {
        // Each call builds a fresh fragment, so callers must not expect the same instance back.
        return new ConversationFragment();
    }

    @Override
    public Object parseIntent(Intent intent) {
        return OfflineMessageParser.getOfflineMessage(intent);
    }

    @Override
    public boolean checkResult(Object result) {
        // Anything other than an OfflineMessageBean, null included, gives false without calling
        // redirect.
        return result instanceof OfflineMessageBean && OfflineMessageParser.redirect((OfflineMessageBean) result);
    }
}
