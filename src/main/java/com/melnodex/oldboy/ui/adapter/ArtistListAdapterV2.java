/*
 * Lays out ArtistBean names as bold titles in fixed-width tiles of item_home_header_v3. The last
 * entry is drawn differently, in the theme color. The tile width is computed from the screen width
 * in the constructor.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.ArtistBean;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

public class ArtistListAdapterV2 extends BaseQuickAdapter<ArtistBean, BaseViewHolder> {
    private int itemWidth;

    public ArtistListAdapterV2(List<ArtistBean> data) {
        super(R.layout.item_home_header_v3, data);
        updateItemWidth();
    }

    private void updateItemWidth() {
        // In int arithmetic, 32 / 4 is 8 dp and 20 / 2 is 10 dp. On a 1080 px screen at density 3,
        // (1080 - 180 - 72 - 60) / 4 = 192 px.
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 60)
                - UIUtil.dip2px(App.getContext(), 32 / 4) * 3
                - UIUtil.dip2px(App.getContext(), 20 / 2) * 2)
                / 4;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArtistBean item, int position) {
        View contentLayout = helper.getView(R.id.content_layout);
        TextView title = (TextView) helper.getView(R.id.item_title);
        title.getPaint().setFakeBoldText(true);
        // The last item returns early. It gets the theme color and its name as a span, but skips
        // the width and the normal title binding below.
        if (position == getData().size() - 1) {
            title.setTextColor(App.getApp().getResources().getColor(R.color.theme_color));
            title.setText(new SpannableString(item.getName()));
            return;
        }

        if (itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) contentLayout.getLayoutParams();
            lp.width = itemWidth;
            contentLayout.setLayoutParams(lp);
        }

        if (item != null) {
            helper.setText(R.id.item_title, item.getName());
        }
    }
}
