/*
 * Binds RepertoryBean names into bold title tiles. The last position is a special entry drawn in
 * the theme colour at its layout width. The tile width is computed in the constructor without
 * checking DeviceInfo.WIDTH.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.RepertoryBean;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class OperaListAdapterV2
        extends BaseQuickAdapter<RepertoryBean, BaseViewHolder> {

    private int itemWidth;

    private LayoutInflater inflater;

    public OperaListAdapterV2(List<RepertoryBean> data) {
        super(R.layout.item_home_header_v3, data);
        calcItemWidth();
    }


    /**
     * Screen width minus 60dp, three 8dp gaps and 10dp on each side, shared by four tiles. At
     * 1080px and density 3 this is (1080 - 180 - 72 - 60) / 4 = 192.
     */
    private void calcItemWidth() {
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 60) - UIUtil.dip2px(App.getContext(), 8) * 3 - UIUtil.dip2px(App
                .getContext(), 10) * 2) / 4;
    }

    @Override
    protected void convert(BaseViewHolder helper, RepertoryBean item, int position) {
        View content = helper.getView(R.id.content_layout);
        TextView tvTitle = helper.getView(R.id.item_title);
        tvTitle.getPaint().setFakeBoldText(true);
        // Compared against the current data size, so appending items moves the special styling to
        // the new last entry. That entry keeps its layout width and shows its name in the theme
        // colour.
        if (position == getData().size() - 1) {
            tvTitle.setTextColor(App.getApp().getResources().getColor(R.color.theme_color));
            tvTitle.setText(new SpannableString(item.getName()));
        } else {
            if (itemWidth != 0) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content.getLayoutParams();
                lp.width = itemWidth;
                content.setLayoutParams(lp);
            }
            // A null item skips setText, so the holder keeps its previous text.
            if (item != null) {
                tvTitle.setText(item.getName());
            }
        }
    }


}
