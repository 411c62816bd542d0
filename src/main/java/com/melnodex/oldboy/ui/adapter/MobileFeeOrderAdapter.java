/*
 * Binds mobile top-up orders. Each row is titled with its amount, and item.status decides which
 * status icon, detail lines and action button appear. Each of the four handled statuses sets every
 * view it toggles, so a reused holder is reset; any other status keeps the previous visibility.
 * Detail texts are filled for every item whether or not their views show, and clicks on the action
 * button go to the adapter's child-click listener.
 */
package com.melnodex.oldboy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.MobileFeeOrder;

import java.util.List;

public class MobileFeeOrderAdapter extends BaseQuickAdapter<MobileFeeOrder,
        BaseViewHolder> {

    public MobileFeeOrderAdapter(List<MobileFeeOrder> items) {
        super(R.layout.item_mobile_fee_order, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, MobileFeeOrder item, int position) {
        // The amount is inserted as it stands through %s, so 10 gives "10元话费".
        helper.setText(R.id.tv_title,
                String.format("%s元话费",item.ammount));
        switch (item.status){
            // Unredeemed: only the action button shows, labelled "立即兑换". setGone(id, false)
            // removes a view from layout, while setVisible(false) keeps its space.
            case 0: // 未兑换
                helper.setVisible(R.id.tv_exchange_now,true);
                helper.setText(R.id.tv_exchange_now, "立即兑换");

                helper.setGone(R.id.tv_number,false);
                helper.setGone(R.id.tv_exchange_time,false);
                helper.setGone(R.id.iv_status,false);
                helper.setGone(R.id.tv_handle_time,false);
                break;
            // Failed: shows the failure icon and every detail line, and relabels the button
            // "再次兑换".
            case -1: // 兑换失败
                helper.setGone(R.id.iv_status,true);
                helper.setImageResource(R.id.iv_status,R.drawable.icon_exchange_failed);
                helper.setText(R.id.tv_exchange_now,"再次兑换");
                helper.setGone(R.id.tv_number,true);
                helper.setGone(R.id.tv_exchange_time,true);
                helper.setVisible(R.id.tv_exchange_now,true);
                helper.setGone(R.id.tv_handle_time,true);
                break;
            // Succeeded: shows the success icon and every detail line; the button is made
            // invisible but still takes up its space.
            case 2: // 兑换成功
                helper.setGone(R.id.tv_handle_time,true);
                helper.setGone(R.id.iv_status,true);
                helper.setImageResource(R.id.iv_status,R.drawable.icon_exchange_success);
                helper.setGone(R.id.tv_number,true);
                helper.setGone(R.id.tv_exchange_time,true);
                helper.setVisible(R.id.tv_exchange_now,false);
                break;
            // In progress: shows the icon, number and exchange time, removes the handle time and
            // hides the button.
            case 1: // 兑换中
                helper.setGone(R.id.tv_handle_time,false);
                helper.setGone(R.id.iv_status,true);
                helper.setImageResource(R.id.iv_status,R.drawable.icon_exchanging);
                helper.setGone(R.id.tv_number,true);
                helper.setGone(R.id.tv_exchange_time,true);
                helper.setVisible(R.id.tv_exchange_now,false);
                break;
        }
        // These are filled even when their views are gone, so a later status change only needs
        // visibility updates.
        helper.setText(R.id.tv_number,String.format("充值号码: %s",item.mobile_number));
        helper.setText(R.id.tv_exchange_time,String.format("兑换时间: %s",item.submit_time));
        helper.setText(R.id.tv_win_time,String.format("中奖时间: %s",item.obtain_time));
        helper.setText(R.id.tv_handle_time,String.format("处理时间: %s",item.handle_time));

        // The click reaches the adapter's child-click listener with this view id, whatever the
        // status.
        helper.addOnClickListener(R.id.tv_exchange_now);
    }
}
