/*
 * Builds a coin transaction history grouped by month. Each row shows a year-month header only when
 * its month differs from the previous row's, then a label, icon and signed amount chosen from the
 * transaction type, followed by the full time and the balance after the transaction. Times are in
 * seconds and are converted to milliseconds before formatting.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.OrderInfo;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.utils.TextSpanUtils;

import java.util.List;

public class XcoinDetailAdapter extends BaseQuickAdapter<OrderInfo, BaseViewHolder> {

    public XcoinDetailAdapter(List<OrderInfo> data) {
        super(R.layout.item_xcoin_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderInfo item, int position) {
        if (item == null) {
            return;
        }

        TextView dateHeader = (TextView) helper.getView(R.id.title_tv);
        // Multiplying by 1000L keeps the math in long, because a seconds value like 1700000000
        // times 1000 exceeds int range.
        String currentDate = TimeTextFormatter.getInstance().formatYearMonth(item.time * 1000L);
        dateHeader.setText(currentDate);

        if (position == 0) {
            // 第一条记录 直接显示标题
            dateHeader.setVisibility(View.VISIBLE);
        } else {
            // Reads the previous entry by position - 1, so the row position must match the index
            // in mData.
            OrderInfo previousItem = mData.get(position - 1);
            String previousDate = TimeTextFormatter.getInstance().formatYearMonth(previousItem.time * 1000L);
            if (!currentDate.equals(previousDate)) {
                // 与上一条的日期标题不同
                dateHeader.setVisibility(View.VISIBLE);
            } else {
                // 与上一条的日期标题相同
                dateHeader.setVisibility(View.GONE);
            }
        }

        // A type outside the branches below keeps this empty amount and sets no label or icon.
        String details = "";
        // Spending types get a "-" prefix and income types a "+", so 50 coins spent reads "-50
        // 戏币".
        if ("buy_gift".equals(item.type)) {
            helper.setText(R.id.tv_name, "给主播打赏");
            details = String.format("-%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_consumption);
        } else if ("prepay".equals(item.type)) {
            helper.setText(R.id.tv_name, "充值");
            details = String.format("+%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_charge);
        } else if ("refund".equals(item.type)) {
            helper.setText(R.id.tv_name, "退款");
            details = String.format("-%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_charge);
        } else if ("play_wheel_game".equals(item.type)) {
            helper.setText(R.id.tv_name, "玩转盘游戏");
            details = String.format("-%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_charge);
        } else if ("give_redevlp".equals(item.type)) {
            helper.setText(R.id.tv_name, "发红包");
            details = String.format("-%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_red);
        } else if ("redevlp_repay".equals(item.type)) {
            helper.setText(R.id.tv_name, "红包退回");
            details = String.format("+%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_red);
        } else if ("redevlp_bonus".equals(item.type)) {
            helper.setText(R.id.tv_name, "抢红包");
            details = String.format("+%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_red);
        } else if ("first_login_bonus".equals(item.type)) {
            helper.setText(R.id.tv_name, "首次登录奖励");
            details = String.format("+%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_charge);
        } else if ("wheel_game_bonus".equals(item.type)) {
            helper.setText(R.id.tv_name, "转盘游戏中奖");
            details = String.format("+%d 戏币", item.xcoin);
            helper.setImageResource(R.id.img_iv, R.drawable.icon_charge);
        }

        // Renders the "戏币" part of the amount in text_color_v1 at 12sp.
        helper.setText(R.id.tv_current, TextSpanUtils.createHighlightSpannable(details, "戏币", ContextCompat.getColor(mContext, R.color.text_color_v1), DensityUtils2.sp2px(12.0F), false));
        helper.setText(R.id.tv_time, TimeTextFormatter.getInstance().formatFullTime(item.time * 1000L));
        helper.setText(R.id.tv_balance, String.format("余额：%d戏币", item.balance));
    }
}
