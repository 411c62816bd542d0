/*
 * Binds CommonBean entries to item_home_header_v3 cards with an image and a title. The more icon
 * shows only on the entry named "查看更多". Each card gets a width computed once at construction from
 * DeviceInfo.WIDTH.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class HomeHeaderV2Adapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Stays 0 when the screen width was 0 at construction, in which case convert leaves the
     * inflated width unchanged.
     */
    private int itemWidth;

    public HomeHeaderV2Adapter(@Nullable List<CommonBean> csYcjx) {
        super(R.layout.item_home_header_v3, csYcjx);
        if (DeviceInfo.WIDTH != 0) {
            computeItemWidth();
        }
    }

    private void computeItemWidth() {
        // Takes 4dp off the screen width and gives each card 4/17 of the rest, dividing first. A
        // 1080px screen where 4dp is 12px gives 1068/17 = 62, times 4 = 248.
        itemWidth = (DeviceInfo.WIDTH - net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(App.getContext(), 4.0)) / 17 * 4;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean ycjxBean, int position) {
        View contentView = helper.getView(R.id.content_layout);
        if (itemWidth != 0) {
            // The cast relies on content_layout being the row's root, since its params must be
            // RecyclerView.LayoutParams.
            RecyclerView.LayoutParams contentLayoutParams = (RecyclerView.LayoutParams)contentView.getLayoutParams();
            contentLayoutParams.width = itemWidth;
            contentView.setLayoutParams(contentLayoutParams);
        }
        if (ycjxBean != null) {

            ImageView item_img = helper.getView(R.id.item_img);
            ImageLoader2.loadImage(App.getContext(), ycjxBean.mImgUrl, item_img, R.drawable.default_dance_square_cover);
            helper.setText(R.id.item_title, ycjxBean.mName);
            if ("查看更多".equals(ycjxBean.mName)) {
                helper.setVisible(R.id.icon_more, true);
            } else {
                helper.setVisible(R.id.icon_more, false);

            }

        }
    }
}
