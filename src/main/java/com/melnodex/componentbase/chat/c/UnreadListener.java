/*
 * Receives an updated count of unread chat messages.
 */
package com.melnodex.componentbase.chat.c;

public interface UnreadListener {
    void updateUnread(int size);
}
