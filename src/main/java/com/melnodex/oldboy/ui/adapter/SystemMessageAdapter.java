/*
 * Binds system messages into rows showing a title, a month-day time, a link label and a
 * description. getTime() is multiplied by 1000L before formatting, so a value of 1 is passed on as
 * 1000. Type 2012 gets the TEXT_GO label and every other type gets the alternative label. Types
 * 2010 and 2011 pass the reason and the sender's name to createHighlightSpannable, while the rest
 * show the reason as plain text.
 */
package com.melnodex.oldboy.ui.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.UserSysMessageBean;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.utils.TextSpanUtils;

import java.util.List;

/**
 * 文件名：SystemMessageAdapter
 */

public class SystemMessageAdapter extends BaseQuickAdapter<UserSysMessageBean, BaseViewHolder> {

    private static final String TEXT_GO = "立即续费 >";

    public SystemMessageAdapter(List<UserSysMessageBean> data) {
        super(R.layout.item_list_sys_msg, data);
    }

    @Override protected void convert(BaseViewHolder helper, UserSysMessageBean item, int position) {
        helper.setText(R.id.tv_title, item.getTitle())
            .setText(R.id.tv_time,
                TimeTextFormatter.getInstance().formatMonthDay(item.getTime() * 1000L));
        if (item.getType() == 2012) {
            helper.setText(R.id.tv_go, TEXT_GO);
        } else {
            helper.setText(R.id.tv_go, "查看更多 >");
        }

        // These two types read getFrom().getName(), so their messages need a non-null sender.
        if (item.getType() == 2010 || item.getType() == 2011) {
            CharSequence ss = TextSpanUtils.createHighlightSpannable(
                item.getReason(), item.getFrom().getName(),
                mContext.getResources().getColor(R.color.theme_color), Color.WHITE, false);
            helper.setText(R.id.tv_desp, ss);
        } else {
            helper.setText(R.id.tv_desp, item.getReason());
        }
    }
}
