/*
 * Owns the conversation rows in one mutable list that the adapter reads directly. Every change,
 * whether a replacement, a new sort or a deletion, goes through notifyChanged. notifyChanged
 * refreshes the attached adapter and gives the watcher the new sum of unread counts. The list is
 * sorted with ORDER after each replacement or pin change; a deletion leaves the other rows in
 * order.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The conversation list's data: pinned rows first, then the latest message first. The attached
 * adapter is refreshed and the watcher told the unread total on every change.
 */
public class ConversationProvider {

    public interface ConversationWatcher {
        void update(int unreadTotal);
    }

    /**
     * Final and returned as it is by getDataSource, so changes made to it from outside skip
     * sorting and notification.
     */
    private final List<ConversationInfo> dataSource = new ArrayList<>();
    private ConversationListAdapter adapter;
    private ConversationWatcher watcher;

    /**
     * Pinned rows come before unpinned ones, and within each group newer times come first; times
     * 50, 80 and 20 sort as 80, 50, 20, and a pinned row with time 10 still comes before all
     * three.
     */
    private static final Comparator<ConversationInfo> ORDER = new Comparator<ConversationInfo>() {
        @Override
        public int compare(ConversationInfo a, ConversationInfo b) {
            if (a.isTop() != b.isTop()) {
                return a.isTop() ? -1 : 1;
            }
            return Long.compare(b.getLastMessageTime(), a.getLastMessageTime());
        }
    };

    public List<ConversationInfo> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<ConversationInfo> list) {
        // The given rows are copied into the owned list, so later changes to the caller's list do
        // not reach it.
        dataSource.clear();
        // A null list just empties the rows.
        if (list != null) {
            dataSource.addAll(list);
        }
        Collections.sort(dataSource, ORDER);
        notifyChanged();
    }

    /** Sorts again, after a row's pin state changed. */
    public void updateOrder() {
        Collections.sort(dataSource, ORDER);
        notifyChanged();
    }

    /** position is the row's index in getDataSource(). */
    public boolean deleteConversation(int position) {
        // Out-of-range positions, including -1 from a failed lookup, are ignored and return false
        // without notifying.
        if (position < 0 || position >= dataSource.size()) {
            return false;
        }
        dataSource.remove(position);
        notifyChanged();
        return true;
    }

    public int getUnreadTotal() {
        int total = 0;
        for (ConversationInfo info : dataSource) {
            // Adds the raw counts; the total is not capped the way the badge is.
            total += info.getUnRead();
        }
        return total;
    }

    public void attachAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setConversationWatcher(ConversationWatcher watcher) {
        this.watcher = watcher;
    }

    private void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (watcher != null) {
            watcher.update(getUnreadTotal());
        }
    }
}
