/*
 * Shows a list of purchasable coin packages in which exactly one row is highlighted as selected.
 * Full binds draw both the highlight and the price texts. A selection change sends a marker
 * payload for the old and the new row, and the payload path repaints only background and text
 * colors. selectedIndex is the single piece of state that links setSelectedIndex, convert and the
 * payload bind.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.GoodsInfo;

import java.util.List;

public class VipPowerListAdapter extends BaseQuickAdapter<GoodsInfo, BaseViewHolder> {

    /**
     * Marker payload compared by equals in onBindViewHolder; any other payload falls through to a
     * full bind.
     */
    private static final String PAYLOAD_CHANGE_SELECT = "playloads_change_select";

    /**
     * Starts at 0, so the first row is highlighted before any call to setSelectedIndex.
     */
    private int selectedIndex = 0;

    public VipPowerListAdapter(List<GoodsInfo> data) {
        super(R.layout.item_charge_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsInfo item, int position) {
        if (selectedIndex == position) {
            helper.setBackgroundRes(R.id.ll_root_view, R.drawable.item_charge_bg_select);
            helper.setTextColor(R.id.tv_price_yuan, mContext.getResources().getColor(R.color.theme_color));
            helper.setTextColor(R.id.tv_buy_xcoin, mContext.getResources().getColor(R.color.theme_color));
        } else {
            helper.setBackgroundRes(R.id.ll_root_view, R.drawable.item_charge_bg_normal);
            helper.setTextColor(R.id.tv_price_yuan, mContext.getResources().getColor(R.color.text_color_v1));
            helper.setTextColor(R.id.tv_buy_xcoin, mContext.getResources().getColor(R.color.text_color_v3));
        }
        // Integer division drops the remainder, so a price of 1999 shows as "19元".
        helper.setText(R.id.tv_price_yuan, String.format("%d元", item.price / 100));
        helper.setText(R.id.tv_buy_xcoin, String.format("%d戏币", item.xcoin));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Positions outside mData go straight to the base bind, which handles rows that are not
        // data items.
        if (position < 0 || position >= mData.size()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Same bounds check after subtracting the getCurrentInsertAdCount offset, because that
        // shifted index is what reads mData below.
        if (position - getCurrentInsertAdCount() < 0 || position - getCurrentInsertAdCount() >= mData.size()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        GoodsInfo item = mData.get(position - getCurrentInsertAdCount());
        if (item == null) {
            return;
        }
        // A null, empty or different payload list means a full rebind through convert.
        if (payloads == null || payloads.size() <= 0 || payloads.get(0) == null || !payloads.get(0).equals(PAYLOAD_CHANGE_SELECT)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Payload path repaints only the highlight state; price and coin texts keep their earlier
        // binding.
        if (selectedIndex == position) {
            holder.setBackgroundRes(R.id.ll_root_view, R.drawable.item_charge_bg_select);
            holder.setTextColor(R.id.tv_price_yuan, mContext.getResources().getColor(R.color.theme_color));
            holder.setTextColor(R.id.tv_buy_xcoin, mContext.getResources().getColor(R.color.theme_color));
        } else {
            holder.setBackgroundRes(R.id.ll_root_view, R.drawable.item_charge_bg_normal);
            holder.setTextColor(R.id.tv_price_yuan, mContext.getResources().getColor(R.color.text_color_v1));
            holder.setTextColor(R.id.tv_buy_xcoin, mContext.getResources().getColor(R.color.text_color_v3));
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        // Reselecting the current row returns early, so no rows are notified.
        if (selectedIndex == this.selectedIndex) {
            return;
        }
        int oldIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;

        // Both rows must be refreshed: the old one loses its highlight and the new one gains it,
        // each through the payload path.
        notifyDataItemChange(oldIndex, PAYLOAD_CHANGE_SELECT);
        notifyDataItemChange(selectedIndex, PAYLOAD_CHANGE_SELECT);
    }
}
