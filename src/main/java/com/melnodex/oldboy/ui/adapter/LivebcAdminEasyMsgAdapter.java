/*
 * Lists quick-message strings and, when the adapter is deletable and holds other than MAX_ITEMS
 * messages, appends one extra "add" cell after them. getItemCount, getItemViewType and
 * onBindViewHolder all treat the last position as that cell whenever it is shown, and bind it with
 * bindAddItem instead of convert.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;

import java.util.List;

public class LivebcAdminEasyMsgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private static final int MAX_ITEMS = 10;

    private final boolean deletable;

    public LivebcAdminEasyMsgAdapter(@Nullable List<String> data, boolean deletable) {
        super(R.layout.item_easy_msg, data);
        this.deletable = deletable;
    }

    private void bindAddItem(BaseViewHolder holder) {
        holder.setGone(R.id.tv_msg, false)
                .setGone(R.id.tv_add, true)
                .setVisible(R.id.iv_delete, false)
                .addOnClickListener(R.id.tv_add);
    }

    private int getRealItemCount(int count) {
        if (isAddHidden(count)) {
            return super.getItemCount();
        } else {
            return super.getItemCount() + 1;
        }
    }

    public void addMessage(String message) {
        addData(message);
        notifyDataItemChange(mData.size() - 1);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item, int position) {
        // Rows are recycled between messages and the add cell, so every view that bindAddItem
        // hides or shows is set back here.
        helper.itemView.setVisibility(View.VISIBLE);
        if (deletable) {
            helper.setVisible(R.id.iv_delete, true);
        } else {
            helper.setGone(R.id.iv_delete, false);
        }
        helper.setGone(R.id.tv_msg, true)
                .setGone(R.id.tv_add, false)
                .addOnClickListener(R.id.tv_msg)
                .addOnClickListener(R.id.iv_delete);
        helper.setText(R.id.tv_msg, item);
    }

    public boolean isAddHidden() {
        return isAddHidden(mData.size());
    }

    public boolean isAddHidden(int count) {
        // Example: deletable with 3 messages gives 4 rows, the last being the add cell, while 10
        // messages, or any count when not deletable, gives the messages only.
        return !deletable || count == MAX_ITEMS;
    }

    @Override
    public int getItemCount() {
        return getRealItemCount(mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        if ((!isAddHidden()) && position == getItemCount() - 1) {
            // The add cell reuses the view type of position 0 so it inflates the same
            // item_easy_msg layout; bindAddItem then swaps tv_msg for tv_add.
            return super.getDefItemViewType(0);
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position) {
        if (!isAddHidden(mData.size()) && position == getItemCount() - 1) {
            bindAddItem(helper);
        } else {
            super.onBindViewHolder(helper, position);
        }
    }
}
