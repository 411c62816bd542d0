/*
 * Binds each GiftCountBean to an item_gift_count row with its name and count, and hides the count
 * view when the count is -1.
 */
package com.melnodex.oldboy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.GiftCountBean;

import java.util.List;

public class GiftCountAdapter extends BaseQuickAdapter<GiftCountBean, BaseViewHolder> {

    public GiftCountAdapter(List<GiftCountBean> data) {
        super(R.layout.item_gift_count, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GiftCountBean giftCountInfo, int position) {
        holder.setText(R.id.tv_name, giftCountInfo.name);
        holder.setText(R.id.tv_count, giftCountInfo.count + "");
        // setGone shows the view when its flag is true, so a count of -1 hides the count view,
        // though its text "-1" is still set. Every other value, 0 included, shows it.
        if (giftCountInfo.count == -1) {
            holder.setGone(R.id.tv_count, false);
        } else {
            holder.setGone(R.id.tv_count, true);
        }
    }
}
