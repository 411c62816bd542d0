/*
 * Do-nothing chat bridge that ChatOptions.getBridge returns when no bridge was set. Queries answer
 * an empty string, null or true. Actions and setters return without acting, so no listener passed
 * in is ever called.
 */
package com.melnodex.componentbase.chat.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NoOpChatBridge implements ChatBridge {
    @Override
    public String getAppKey() {
        // Empty string rather than null, like getUserId and getVersion.
        return "";
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public ChatViewProvider createChatView(Context context, String id) {
        // No view provider; a caller asking for chat views gets null.
        return null;
    }

    @Override
    public void startChatActivity(Activity activity, int requestCode) {

    }

    @Override
    public void startChat(Activity activity, String id, String displayName, boolean isGroup) {

    }

    @Override
    public void onUnreadChanged(int unreadCount) {

    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public void openConversation(Activity activity, String id, boolean isGroup) {

    }

    @Override
    public void pickMedia(Activity activity, MediaListener mediaListener) {

    }

    @Override
    public String getSavedChatId(Bundle bundle) {
        // No saved chat id, whatever the bundle holds.
        return null;
    }

    @Override
    public void setMessageLimit(int limit) {

    }

    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        // Reports logged in although getUserId is empty.
        return true;
    }

    @Override
    public void setMemberMuted(String id, boolean mute) {

    }

    @Override
    public String getCurrentChatId() {
        return null;
    }

    @Override
    public void setCurrentChatId(String md5) {

    }

    @Override
    public void setChatListener(ChatCallback chatCallback) {

    }

    @Override
    public String resolveMediaUrl(String url, boolean cache) {
        // Null for every url, not the url passed in.
        return null;
    }

    @Override
    public void selectMember(Activity activity, String title, int id, MemberListener memberListener) {

    }

    /**
     * The listener is not called, so nothing is delivered for a capture result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, MediaListener mediaListener) {

    }
}
