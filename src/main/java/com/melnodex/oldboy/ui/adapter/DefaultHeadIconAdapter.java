/*
 * Shows up to five circular head images in fixed-width slots, with one selected, plus a trailing
 * add slot while fewer than five exist. getItemCount counts the extra slot, and getItemViewType
 * gives it the data item view type so it reuses the same layout. onBindViewHolder then routes that
 * slot to bindAddItem instead of convert. Selection changes rebind only the check and highlight
 * views through a payload. addHead appends a head and selects it, replacing the last head when the
 * list is full.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

public class DefaultHeadIconAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Payload tag that makes the payload overload refresh only the selection views.
     */
    private static final String PAYLOAD_CHANGE_SELECT = "playloads_change_select";
    private static int MAX_COUNT = 5;
    private int itemWidth;

    private View addView;
    /**
     * Starts at 0, so the first head is selected until changed.
     */
    private int selectedPosition;

    public DefaultHeadIconAdapter(@Nullable List<String> data) {
        super(R.layout.item_default_head, data);
        if (DeviceInfo.WIDTH != 0) {
            updateItemWidth();
        }
    }

    private void updateItemWidth() {
        // On a 1080 px screen at density 3, (1080 - 60 - 96) / 5 = 184 px per slot.
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 10) * 2
                - UIUtil.dip2px(App.getContext(), 32))
                / 5;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item, int position) {
        View contentLayout = helper.getView(R.id.content_layout);

        if (itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) contentLayout.getLayoutParams();
            lp.width = itemWidth;
            contentLayout.setLayoutParams(lp);
        }

        // Heads and the add slot share one layout, and addHead can set the add slot's view GONE.
        // So a recycled view is made visible again.
        helper.itemView.setVisibility(View.VISIBLE);

        helper.setVisible(R.id.iv_check, position == selectedPosition)
                .setVisible(R.id.iv_add, false)
                .setVisible(R.id.iv_default_head_bg, position == selectedPosition)
                .setVisible(R.id.iv_default_head, true)
                .addOnClickListener(R.id.iv_default_head);
        ImageLoader2.loadCircle(mContext, item, helper.getView(R.id.iv_default_head), R.drawable.icon_author);
    }

    // Binds the trailing "add" item shown while the list is not full
    private void bindAddItem(BaseViewHolder helper) {
        View contentLayout = helper.getView(R.id.content_layout);

        if (itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) contentLayout.getLayoutParams();
            lp.width = itemWidth;
            contentLayout.setLayoutParams(lp);
        }

        // Kept so addHead can hide or show the add slot without rebinding it.
        addView = helper.itemView;
        helper.setVisible(R.id.iv_check, false)
                .setVisible(R.id.iv_add, true)
                .setVisible(R.id.iv_default_head_bg, false)
                .setVisible(R.id.iv_default_head, false)
                .addOnClickListener(R.id.iv_add);
    }

    public void addHead(String item) {
        // At five heads the last one is removed first, so the new head replaces it. With heads a
        // to e and selection 1, e is dropped, f is appended, and selection moves to 4.
        if (mData.size() >= MAX_COUNT) {
            remove(mData.size() - 1);
        }
        addData(item);
        int old = selectedPosition;
        selectedPosition = mData.size() - 1;
        // The old row only needs its check cleared, so it gets the payload, while the new row gets
        // a full bind.
        notifyItemChanged(old, PAYLOAD_CHANGE_SELECT);
        notifyItemChanged(selectedPosition);

        if (addView != null) {
            addView.setVisibility(isMaxCount(mData.size()) ? View.GONE : View.VISIBLE);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isFull() {
        return isMaxCount(mData.size());
    }

    @Override
    public int getItemCount() {
        return computeItemCount(mData.size());
    }

    public boolean isMaxCount(int curr) {
        // Only exactly five counts as full.
        if (curr == MAX_COUNT) {
            return true;
        }
        return false;
    }

    private int computeItemCount(int curr) {
        if (isMaxCount(curr)) {
            return super.getItemCount();
        }
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return getDefItemViewType(0);
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload, or any payload other than the selection tag, falls back to a full bind.
        if (payloads == null || payloads.size() <= 0 ||
                payloads.get(0) == null || !payloads.get(0).equals(PAYLOAD_CHANGE_SELECT)) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.get(0).equals(PAYLOAD_CHANGE_SELECT)) {
            holder.setVisible(R.id.iv_check, position == selectedPosition)
                    .setVisible(R.id.iv_add, false)
                    .setVisible(R.id.iv_default_head_bg, position == selectedPosition)
                    .setVisible(R.id.iv_default_head, true);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // When the list is not full, the last position is the add slot rather than a data item, so
        // it skips convert.
        if (isMaxCount(mData.size()) || position != getItemCount() - 1) {
            super.onBindViewHolder(holder, position);
        } else {
            bindAddItem(holder);
        }
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        // Reselecting the current position does nothing, which avoids needless rebinds.
        if (old == position) {
            return;
        }
        selectedPosition = position;
        notifyItemChanged(old, PAYLOAD_CHANGE_SELECT);
        notifyItemChanged(selectedPosition, PAYLOAD_CHANGE_SELECT);
    }
}
