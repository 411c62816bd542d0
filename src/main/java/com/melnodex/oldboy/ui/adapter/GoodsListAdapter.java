/*
 * Shows a list of charge goods with one selected row. Each row has a price, a coin amount and an
 * optional first-purchase or bonus badge. selectedPosition holds the selection, and
 * setSelectedPosition rebinds the old and the new row with a private payload. onBindViewHolder
 * answers that payload by changing only the row background; every other bind goes through the base
 * class to convert.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.GoodsInfo;

import java.util.List;

public class GoodsListAdapter extends BaseQuickAdapter<GoodsInfo, BaseViewHolder> {
    /**
     * Adapter position of the selected row, compared directly with the position given to convert
     * and onBindViewHolder. It starts at 0, so the first row is selected until setSelectedPosition
     * changes it.
     */
    private int selectedPosition = 0;

    public GoodsListAdapter(List<GoodsInfo> data) {
        super(R.layout.item_charge_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GoodsInfo data, int position) {
        if (selectedPosition == position) {
            holder.setBackgroundRes(R.id.ll_root_view, R.drawable.item_charge_bg_select);
        } else {
            holder.setBackgroundRes(R.id.ll_root_view, R.drawable.item_charge_bg_normal);
        }
        // The badge is visible for a first-purchase offer or a positive bonus. When neither holds
        // it is hidden, and its texts keep whatever an earlier binding set.
        holder.setGone(R.id.ll_first_enjoy, data.first_enjoy || data.bonus > 0);
        if (data.first_enjoy) {
            holder.setText(R.id.tv_first_enjoy_desp, data.first_enjoy_text);
            // Shows the coins added beyond the base amount: xcoin 100 with multiple 2 shows 100,
            // and with multiple 3 shows 200.
            holder.setText(R.id.tv_first_enjoy_multi, (data.xcoin * (data.first_enjoy_multiple - 1)) + "");
        } else {
            if (data.bonus > 0) {
                holder.setText(R.id.tv_first_enjoy_desp, "再送");
                holder.setText(R.id.tv_first_enjoy_multi, data.bonus + "");
            }
        }
        // price / 100 is integer division, so both 600 and 650 show as "￥6".
        holder.setText(R.id.tv_price_yuan, String.format("￥%d", data.price / 100));
        holder.setText(R.id.tv_buy_xcoin, String.format("%d", data.xcoin));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Positions beyond the data list are left to the base adapter's normal binding.
        if (position < 0 || position >= mData.size()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        //注意点此方法，如果是在加载广告的情况下，就不应该处理以下内容
        if (position - getCurrentInsertAdCount() < 0 || position - getCurrentInsertAdCount() >= mData.size()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        GoodsInfo
                dataModel = mData.get(position - getCurrentInsertAdCount());
        if (dataModel == null) {
            return;
        }
        // Only the first payload is checked. When it is the select payload, the row's content
        // stays as it is and only the background follows selectedPosition, without a call to
        // convert.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(changeSelectPayload)) {
            //只修改选中背景，其他不变
            if (selectedPosition == position) {
                holder.setBackgroundRes(R.id.ll_root_view, R.drawable.item_charge_bg_select);
            } else {
                holder.setBackgroundRes(R.id.ll_root_view, R.drawable.item_charge_bg_normal);
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    private static final String changeSelectPayload = "playloads_change_select";

    /**
     * Returns early when the position is unchanged. Otherwise it notifies both the previously
     * selected row and the new one with the payload, so each redraws its background through
     * onBindViewHolder.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition == this.selectedPosition) {
            return;
        }
        int lastSeletedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // The field is updated before the notifications, so the rebind of the old row already sees
        // that row as unselected.
        notifyDataItemChange(lastSeletedPosition, changeSelectPayload);

        notifyDataItemChange(selectedPosition, changeSelectPayload);
    }
}
