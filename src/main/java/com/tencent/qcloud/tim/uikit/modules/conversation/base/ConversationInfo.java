/*
 * Mutable row model that ConversationLayout fills from an IM conversation and that the adapter and
 * provider read. It defines no equals, so list lookups match only the same object.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

/**
 * One row of the conversation list, built from an IM conversation.
 */
public class ConversationInfo {

    /**
     * The IM conversation id, distinct from id; it keys the stored pin set and the server
     * deletion.
     */
    private String conversationId;
    private String id;
    private boolean group;
    private String title;
    private String iconUrl;
    private String lastMessage;
    /**
     * Stays 0 when the conversation has no last message; the adapter then shows no time and the
     * sort places the row last.
     */
    private long lastMessageTime;
    /**
     * Shown as a badge capped at 99+ and added into the watcher's total.
     */
    private int unRead;
    /**
     * Set from the stored pin set on load and flipped by setConversationTop; it decides the sort
     * group and the row color.
     */
    private boolean top;
    /**
     * Takes precedence over top for the row background.
     */
    private boolean longClick;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /** The user id of a one-to-one chat, or the group id. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** Seconds, as the IM server stamps messages. */
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /** True while a long-press menu is open for this row, which highlights it. */
    public boolean isLongClick() {
        return longClick;
    }

    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
    }
}
