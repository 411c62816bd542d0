/*
 * Shows the ConversationProvider's rows in a RecyclerView behind a zero-height header view, so
 * adapter position p maps to data index p - 1. It reads the provider's list live on every call
 * rather than keeping a copy, and the provider calls notifyDataSetChanged on it after each change.
 * Each bound row shows the title, last message, time and unread badge. Its background color
 * follows its long-click or pin state. Clicks go to the listeners set through
 * ConversationListLayout.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.Collections;
import java.util.List;

/**
 * Position 0 is an empty header row; conversation rows start at position 1.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Null until setDataProvider is called; data() then gives an empty list, so only the header
     * row is counted.
     */
    private ConversationProvider provider;
    private ConversationListLayout.OnItemClickListener onItemClickListener;
    private ConversationListLayout.OnItemLongClickListener onItemLongClickListener;
    private int topBackgroundColor;
    private int longClickBackgroundColor;

    public void setDataProvider(ConversationProvider provider) {
        this.provider = provider;
        if (provider != null) {
            provider.attachAdapter(this);
        }
        // Refreshes even when the provider is null, which leaves only the header.
        notifyDataSetChanged();
    }

    void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setItemTopBackgroundColor(int color) {
        topBackgroundColor = color;
    }

    public void setItemLongClickBackgroundColor(int color) {
        longClickBackgroundColor = color;
    }

    /** Redraws the rows after a pin or long-click highlight changed. */
    public void updateBackgroundColor() {
        notifyDataSetChanged();
    }

    private List<ConversationInfo> data() {
        return provider == null ? Collections.<ConversationInfo>emptyList() : provider.getDataSource();
    }

    public ConversationInfo getItem(int position) {
        // Callers must pass a position of 1 or more; 0 is the header and would ask for index -1.
        return data().get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One more than the data size for the header; for example, 3 conversations give 4 items.
        return data().size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = new View(parent.getContext());
            // Zero height keeps the header invisible while it still takes position 0.
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            // Anonymous subclasses are needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_adapter, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        final ConversationInfo info = getItem(position);
        // Stored times are seconds, so the time is multiplied by 1000 for the milliseconds
        // DateFormat expects; a time of 0 shows nothing.
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.conversation_title)).setText(info.getTitle());
        ((TextView) view.findViewById(R.id.conversation_last_msg)).setText(info.getLastMessage());
        ((TextView) view.findViewById(R.id.conversation_time)).setText(info.getLastMessageTime() > 0
                ? DateFormat.format("MM-dd HH:mm", info.getLastMessageTime() * 1000) : "");
        TextView unread = view.findViewById(R.id.conversation_unread);
        // The badge is hidden at 0 and its text is capped, so 150 unread shows 99+ while 99 shows
        // 99.
        unread.setVisibility(info.getUnRead() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        // The long-click highlight wins over the pin color; every other row is set back to
        // transparent, because a recycled view keeps its old background.
        if (info.isLongClick()) {
            view.setBackgroundColor(longClickBackgroundColor);
        } else if (info.isTop()) {
            view.setBackgroundColor(topBackgroundColor);
        } else {
            view.setBackgroundColor(0);
        }
        // Listeners are set on every bind and read the holder's current position at click time,
        // since the bound position goes stale when rows move.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Skips position 0 and NO_POSITION (-1), which the holder reports while its row is
                // being removed or rebound.
                if (onItemClickListener != null && pos > 0) {
                    // The listener receives the adapter position, which counts the header, not the
                    // data index.
                    onItemClickListener.onItemClick(v, pos, getItem(pos));
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemLongClickListener != null && pos > 0) {
                    onItemLongClickListener.OnItemLongClick(v, pos, getItem(pos));
                    // Returning true consumes the press only when a listener handled it.
                    return true;
                }
                return false;
            }
        });
    }
}
