/*
 * Lists GiftCountBean names and colours one row with the theme colour and the rest with the normal
 * text colour. The highlighted row is the index passed to the constructor. Nothing in this class
 * changes that index afterwards.
 */
package com.melnodex.oldboy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.GiftCountBean;

import java.util.List;

public class RedSelectAdapter extends BaseQuickAdapter<GiftCountBean, BaseViewHolder> {

    private int selectedIndex;
    public RedSelectAdapter(List<GiftCountBean> data, int selectePositon) {
        super(R.layout.item_red_pocket_selector, data);
        this.selectedIndex = selectePositon;
    }
    @Override protected void convert(BaseViewHolder helper, GiftCountBean item, int position) {
        helper.setText(R.id.tv_name, item.name);
        // Both branches set a colour because rows are reused. An index that is negative or past
        // the end highlights no row.
        if (position==selectedIndex){
            helper.setTextColor(R.id.tv_name,mContext.getResources().getColor(R.color.theme_color));
        }else {
            helper.setTextColor(R.id.tv_name,mContext.getResources().getColor(R.color.text_color_v1));
        }
    }
}
