/*
 * Shows wish-list gift tiles three per row, each with a progress bar of received against needed
 * count. An entry with id <= 0 is drawn as an "add" tile instead of a gift. The sendable flag
 * shows the price and send button, and only the combination of sendable and clearable shows the
 * clear icon and registers tile clicks. Child clicks are reported through the base adapter's
 * child-click mechanism.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.utils.TextSpanUtils;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

public class WishListAdapter extends BaseQuickAdapter<GiftInfo, BaseViewHolder> {

    /**
     * Payload marker for which onBindViewHolder skips binding entirely.
     */
    private static final String PAYLOAD_CHANGE_SELECT = "playloads_change_select";

    private int itemWidth;
    private boolean sendable = false;
    /**
     * Stays false with the two-argument constructor, so the clear icon is hidden there.
     */
    private boolean clearable;

    public WishListAdapter(@Nullable List<GiftInfo> data, boolean sendable) {
        super(R.layout.item_wish_list, data);
        // With an unknown screen width, itemWidth stays 0 and convert keeps the layout width.
        if (DeviceInfo.WIDTH != 0) {
            calculateItemWidth();
        }
        this.sendable = sendable;
    }

    public WishListAdapter(@Nullable List<GiftInfo> data, boolean sendable, boolean clearable) {
        super(R.layout.item_wish_list, data);
        if (DeviceInfo.WIDTH != 0) {
            calculateItemWidth();
        }
        this.sendable = sendable;
        this.clearable = clearable;
    }

    private void calculateItemWidth() {
        // Four 10dp gaps removed before dividing by three; with WIDTH 1080 and 30 px per gap,
        // (1080 - 120) / 3 = 320.
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 10d) * 4) / 3;
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftInfo item, int position) {
        View container = helper.getView(R.id.content_layout);
        if (itemWidth != 0) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
            params.width = itemWidth;
            container.setLayoutParams(params);
        }

        // id <= 0 marks the placeholder that lets the user add a gift.
        boolean isAddBtn = item.id <= 0;

        // setGone shows the view when the flag is true, so exactly one of the gift and add layouts
        // is visible.
        helper.setGone(R.id.ll_gift, !isAddBtn);
        helper.setGone(R.id.ll_add, isAddBtn);

        helper.itemView.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) helper.getView(R.id.wish_progress);
        // Max is set before progress so the progress is not clamped against a stale max.
        progressBar.setMax(item.need_count);
        progressBar.setProgress(item.get_count);

        if (!isAddBtn) {
            helper.setText(R.id.tv_gift_name, item.name);
            helper.setText(R.id.tv_gift_cnt, TextSpanUtils.createHighlightSpannable(String.format("%d/%d", item.get_count, item.need_count), "" + item.get_count, mContext.getResources().getColor(R.color.white), 0, false));
            ImageLoader2.loadThumb(item.thumb, helper.getView(R.id.iv_gift));

            // Clear icon and tile clicks are active only when both flags are true.
            if (sendable && clearable) {
                helper.setVisible(R.id.iv_clear, true);
                helper.addOnClickListener(R.id.iv_clear);
                helper.addOnClickListener(R.id.ll_gift);
            } else {
                helper.setVisible(R.id.iv_clear, false);
            }
        } else {
            helper.addOnClickListener(R.id.ll_add);
        }

        // Send clicks are registered for every tile, while the next lines hide the button unless
        // sendable.
        helper.addOnClickListener(R.id.tv_send_gift);
        helper.setGone(R.id.tv_gift_price, !sendable);
        helper.setGone(R.id.tv_send_gift, !sendable);
        helper.setText(R.id.tv_gift_price, String.format("%d戏币", item.price));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {

        // The marker payload leaves the row exactly as it was; any other payload gets a full bind.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOAD_CHANGE_SELECT)) {

        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
