/*
 * Applies the app's row background colours to a conversation list's adapter. One colour marks
 * pinned conversations and another marks a row while it is long-pressed.
 */
package com.melnodex.chat.helpers;

import android.support.v4.content.ContextCompat;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter;

/**
 * The app's look for the conversation list: the row colours of pinned and long-pressed rows.
 */
public class ConversationLayoutHelper {

    public static void configure(ConversationLayout layout) {
        ConversationListAdapter adapter = layout.getConversationList().getAdapter();
        // Without an adapter the call does nothing, so it must run after the layout has set up its
        // list.
        if (adapter == null) {
            return;
        }
        adapter.setItemTopBackgroundColor(ContextCompat.getColor(layout.getContext(), R.color.conversation_top_bg));
        adapter.setItemLongClickBackgroundColor(ContextCompat.getColor(layout.getContext(), R.color.conversation_long_click_bg));
    }
}
