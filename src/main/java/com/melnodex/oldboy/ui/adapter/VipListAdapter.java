/*
 * Shows VIP plans as selectable cards, with all prices held in cents and shown in whole units.
 * convert does a full bind and colours the card at selectedIndex. setSelectedIndex then sends a
 * payload to only the old and new positions, and onBindViewHolder handles that payload by
 * repainting background and text colours without a full rebind.
 */
package com.melnodex.oldboy.ui.adapter;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.VipItemBean;
import com.melnodex.oldboy.utils.TextSpanUtils;

import java.util.List;

public class VipListAdapter extends BaseQuickAdapter<VipItemBean, BaseViewHolder> {

    /**
     * Payload token that marks a selection-only repaint.
     */
    private static final String PAYLOAD_CHANGE_SELECT = "playloads_change_select";

    /**
     * The first plan starts selected.
     */
    private int selectedIndex = 0;

    public VipListAdapter(List<VipItemBean> data, boolean isHaveBg) {
        // isHaveBg picks the dialog layout over the plain one.
        super(isHaveBg ? R.layout.item_buy_vip_dialog : R.layout.item_buy_vip, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipItemBean item, int pos) {
        TextView priceTextView = helper.getView(R.id.tv_price);
        // Cents are integer-divided by 100, so 1990 shows as a prefix character plus "19" with the
        // fraction dropped; the number part is drawn at 33dp.
        priceTextView.setText(TextSpanUtils.createHighlightSpannable("\uffe5" + item.promotion_price / 100, "" + item.promotion_price / 100, 0, DensityUtils2.dpToPx(33), false));

        helper.setText(R.id.tv_title, item.desp);

        TextView originPriceTextView = helper.getView(R.id.tv_origin_price);

        TextView promptTextView = helper.getView(R.id.tv_prompt);
        promptTextView.setText(item.promotion_desp);
        promptTextView.setVisibility(StringUtils.isEmpty(item.promotion_desp) ? View.GONE : View.VISIBLE);
        // The original price is also cents / 100; the strike-through flag is OR-ed in, keeping the
        // other paint flags.
        originPriceTextView.setText(String.format("\uffe5%d", item.price / 100));
        originPriceTextView.setPaintFlags(originPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        helper.setVisible(R.id.v_normal_bg, true);
        TextView dayPriceTextView = helper.getView(R.id.tv_day_price);
        // days == -1 hides the per-day label, though its text is still set. The per-day value is
        // promotion_price / 100 / days, so 3000 over 30 days shows 1.00.
        dayPriceTextView.setVisibility(item.days == -1 ? View.INVISIBLE : View.VISIBLE);
        dayPriceTextView.setText(String.format("\u6298\u5408%.2f\u5143/\u5929", (item.promotion_price / 100f) / item.days));

        // The selected card gets the selected background and theme colour on price, title and
        // per-day text; the others get a transparent background and the n2/n1 colours.
        if (selectedIndex == pos) {
            helper.setBackgroundRes(R.id.ll_bg, R.drawable.buy_vip_select_bg);
            helper.setTextColor(R.id.tv_price, mContext.getResources().getColor(R.color.theme_color));
            helper.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.theme_color));
            dayPriceTextView.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        } else {
            helper.setBackgroundRes(R.id.ll_bg, R.drawable.transparent_bg);
            helper.setTextColor(R.id.tv_price, mContext.getResources().getColor(R.color.text_color_n2));
            helper.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.text_color_n2));
            dayPriceTextView.setTextColor(mContext.getResources().getColor(R.color.text_color_n1));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Out-of-range positions, raw or shifted by the inserted-ad count, fall back to a full
        // bind, and a null bean binds nothing. Only a first payload equal to the token takes the
        // colour-only path, which compares selectedIndex with the raw adapter position.
        if (position < 0 || position >= mData.size()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        if (position - getCurrentInsertAdCount() < 0 || position - getCurrentInsertAdCount() >= mData.size()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        VipItemBean itemBean = mData.get(position - getCurrentInsertAdCount());
        if (itemBean == null) {
            return;
        }
        if (payloads == null || payloads.size() <= 0 || payloads.get(0) == null || !payloads.get(0).equals(PAYLOAD_CHANGE_SELECT)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if (selectedIndex == position) {
            holder.setBackgroundRes(R.id.ll_bg, R.drawable.buy_vip_select_bg);
            holder.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.theme_color));
            holder.setTextColor(R.id.tv_price, mContext.getResources().getColor(R.color.theme_color));
            holder.setTextColor(R.id.tv_day_price, mContext.getResources().getColor(R.color.theme_color));
        } else {
            holder.setBackgroundRes(R.id.ll_bg, R.drawable.transparent_bg);
            holder.setTextColor(R.id.tv_price, mContext.getResources().getColor(R.color.text_color_n2));
            holder.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.text_color_n2));
            holder.setTextColor(R.id.tv_day_price, mContext.getResources().getColor(R.color.text_color_n1));
        }
    }

    /**
     * Setting the same index does nothing. Otherwise the old and new positions each get a payload
     * notification, so only those two cards are recoloured.
     */
    public void setSelectedIndex(int selectedIndex) {
        int last = this.selectedIndex;
        if (selectedIndex == last) {
            return;
        }
        this.selectedIndex = selectedIndex;
        notifyDataItemChange(last, PAYLOAD_CHANGE_SELECT);
        notifyDataItemChange(selectedIndex, PAYLOAD_CHANGE_SELECT);
    }
}
