/*
 * Hosts a full-size ConversationListLayout and fills it from the IM SDK's conversation manager.
 * loadConversation fetches pages of up to 100 conversations and follows the server's next-sequence
 * marker until the server reports the list finished. It converts each conversation to a
 * ConversationInfo and only then hands the whole list to the one ConversationProvider. initDefault
 * must run before loading, so that the list has an adapter for the provider to refresh. Pins live
 * only in private SharedPreferences as a set of conversation ids; they are applied when
 * conversations are converted and changed by setConversationTop.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The conversation list screen: loads the IM conversations, keeps pinned ones (stored on this
 * device) on top, and deletes conversations on the server and in the list.
 */
public class ConversationLayout extends FrameLayout {

    private static final String TAG = "ConversationLayout";
    private static final String PREFS = "tuikit_conversation";
    private static final String KEY_TOP = "top_ids";
    /** One page of the server's list. */
    private static final int PAGE_SIZE = 100;

    private ConversationListLayout conversationList;
    /**
     * One provider for the layout's lifetime; each load replaces its contents rather than creating
     * a new one.
     */
    private final ConversationProvider provider = new ConversationProvider();

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Created in code and added at full size, so the list always fills this layout.
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    public void initDefault() {
        // Binding the provider makes the adapter read its rows from it and attaches the adapter
        // for refreshes.
        ConversationListAdapter adapter = new ConversationListAdapter();
        conversationList.setAdapter(adapter);
        adapter.setDataProvider(provider);
    }

    public void loadConversation(final IUIKitCallBack callBack) {
        // Starts at sequence 0 with an empty list, and the same list is passed to every page.
        loadConversationPage(0, new ArrayList<ConversationInfo>(), callBack);
    }

    private void loadConversationPage(long nextSeq, final List<ConversationInfo> list, final IUIKitCallBack callBack) {
        V2TIMManager.getConversationManager().getConversationList(nextSeq, PAGE_SIZE,
                new V2TIMValueCallback<V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(V2TIMConversationResult result) {
                        // The pin set is read again for every page, so each page's rows show the
                        // stored pins.
                        Set<String> topIds = getTopIds();
                        for (V2TIMConversation conversation : result.getConversationList()) {
                            list.add(toInfo(conversation, topIds));
                        }
                        if (!result.isFinished()) {
                            // Recurses with the server's marker; for example, 250 conversations
                            // take pages of 100, 100 and 50 before the callback runs.
                            loadConversationPage(result.getNextSeq(), list, callBack);
                            return;
                        }
                        // Attaching again here keeps the provider on the list's current adapter,
                        // which is null if initDefault was never called.
                        provider.attachAdapter(conversationList.getAdapter());
                        provider.setDataSource(list);
                        // On success the provider itself is passed, not the list.
                        if (callBack != null) callBack.onSuccess(provider);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // A failed page ends the whole load, and rows from earlier pages are not
                        // shown.
                        if (callBack != null) callBack.onError(TAG, code, desc);
                    }
                });
    }

    /** Toggles the pin of the row; pins are kept on this device. */
    public void setConversationTop(ConversationInfo info, IUIKitCallBack callBack) {
        Set<String> topIds = getTopIds();
        // Flips the flag on the caller's object; when that object came from the provider's list,
        // the row the provider sorts is changed directly.
        info.setTop(!info.isTop());
        if (info.isTop()) {
            topIds.add(info.getConversationId());
        } else {
            topIds.remove(info.getConversationId());
        }
        // Writes the edited copy back; getTopIds copies because the set that SharedPreferences
        // returns must not be changed.
        prefs().edit().putStringSet(KEY_TOP, topIds).apply();
        // Sorting again moves the row into or out of the pinned group and refreshes the adapter.
        provider.updateOrder();
        if (callBack != null) callBack.onSuccess(info);
    }

    /** position is the row's index in the provider's list. */
    public void deleteConversation(final int position, final ConversationInfo info) {
        V2TIMManager.getConversationManager().deleteConversation(info.getConversationId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The row is looked up again by object, because the list may have been sorted
                // again or changed while the server call ran; the given position is only a
                // fallback.
                int index = provider.getDataSource().indexOf(info);
                provider.deleteConversation(index >= 0 ? index : position);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private ConversationInfo toInfo(V2TIMConversation conversation, Set<String> topIds) {
        ConversationInfo info = new ConversationInfo();
        // Group conversations take the group id, and all others take the user id.
        boolean group = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        info.setConversationId(conversation.getConversationID());
        info.setGroup(group);
        info.setId(group ? conversation.getGroupID() : conversation.getUserID());
        info.setTitle(conversation.getShowName());
        info.setIconUrl(conversation.getFaceUrl());
        info.setUnRead(conversation.getUnreadCount());
        // Pin state comes from the local set, keyed by the conversation id.
        info.setTop(topIds.contains(conversation.getConversationID()));
        V2TIMMessage last = conversation.getLastMessage();
        // With no last message the time stays 0 and the preview stays null, so such rows sort last
        // within their group.
        if (last != null) {
            info.setLastMessageTime(last.getTimestamp());
            // Only text messages give a preview; any other kind of last message shows an empty
            // string.
            info.setLastMessage(last.getTextElem() != null ? last.getTextElem().getText() : "");
        }
        return info;
    }

    private Set<String> getTopIds() {
        // Returns a copy of the stored set that the caller may change.
        return new HashSet<>(prefs().getStringSet(KEY_TOP, new HashSet<String>()));
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
