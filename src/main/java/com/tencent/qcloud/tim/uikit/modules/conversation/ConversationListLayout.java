/*
 * A vertical RecyclerView that keeps a typed reference to its ConversationListAdapter and passes
 * click listeners on to it.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

/**
 * The conversation list. Click positions count the header row, so the first conversation is 1.
 */
public class ConversationListLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo conversationInfo);
    }

    /**
     * Kept here so that getAdapter can return the concrete type without a cast.
     */
    private ConversationListAdapter adapter;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Stores the typed reference and also gives the adapter to RecyclerView, which does the
     * display.
     */
    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public ConversationListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Listeners go to the current adapter only, so they must be set after setAdapter; before that
     * they are dropped, and a new adapter starts without them.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (adapter != null) adapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        if (adapter != null) adapter.setOnItemLongClickListener(listener);
    }
}
