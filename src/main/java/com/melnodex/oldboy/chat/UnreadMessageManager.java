package com.melnodex.oldboy.chat;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.c.UnreadListener;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;

/**
 * Unread state of the message center: user messages and system messages are unread while the
 * newest id the server sent is above the last one read (UserManager.updateMsgId and
 * updateSysMsgId mark them read); chats count what the chat service reports.
 */
public class UnreadMessageManager implements UnreadListener {

    private static final UnreadMessageManager sInstance = new UnreadMessageManager();

    private int unreadImCount;

    private UnreadMessageManager() {
        ChatComponent.Ins.service().setUnreadListener(this);
    }

    public static UnreadMessageManager getInstance() {
        return sInstance;
    }

    @Override
    public void updateUnread(int size) {
        unreadImCount = size;
    }

    public boolean hasNewMessage() {
        UserBean user = UserManager.USER_DATA;
        return UserManager.getInstance().isLoggedIn() && user.getNewest_msg_id() > user.getUsed_msg_id();
    }

    public boolean hasUnreadIm() {
        return unreadImCount > 0;
    }

    public boolean hasNewSysMessage() {
        UserBean user = UserManager.USER_DATA;
        return UserManager.getInstance().isLoggedIn() && user.getNewest_sys_msg_id() > user.getUsed_sys_msg_id();
    }

    public boolean hasUnread() {
        return hasNewMessage() || hasUnreadIm() || hasNewSysMessage();
    }
}
