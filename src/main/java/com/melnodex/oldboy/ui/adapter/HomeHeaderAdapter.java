/*
 * Binds CommonBean entries to home header cards, each with an image and a title. The entry named
 * "查看更多" also shows a more icon. The card width is computed once in the constructor from
 * DeviceInfo.WIDTH, and convert applies it to every bound card.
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
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

public class HomeHeaderAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    /**
     * Card width in pixels. It stays 0 when DeviceInfo.WIDTH was 0 at construction, and convert
     * then keeps the layout's own width.
     */
    private int itemWidth;

    public HomeHeaderAdapter(@Nullable CommonBeanList csYcjx) {
        super(R.layout.item_home_header_v2, csYcjx);
        if (DeviceInfo.WIDTH != 0) {
            computeItemWidth();
        }
    }

    private void computeItemWidth() {
        // Takes five 10dp gaps off the screen width and gives each card 4/13 of the rest. The
        // integer division comes before the multiplication: a 1080px screen at 30px per 10dp gives
        // (1080-90-60)/13 = 71, times 4 = 284.
        itemWidth = (DeviceInfo.WIDTH - net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(App.getContext(), 10.0) * 3
                - net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(App.getContext(), 10.0) * 2) / 13 * 4;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean ycjxBean, int position) {
        View contentView = helper.getView(R.id.content_layout);
        if (itemWidth != 0) {
            // The cast works only while content_layout is the item's root view, whose layout
            // params come from the RecyclerView.
            RecyclerView.LayoutParams contentLayoutParams = (RecyclerView.LayoutParams)contentView.getLayoutParams();
            contentLayoutParams.width = itemWidth;
            contentView.setLayoutParams(contentLayoutParams);
        }
        if (ycjxBean != null) {
            if ("查看更多".equals(ycjxBean.mName)) {
                helper.setVisible(R.id.more_iv, true);
            }else {
                helper.setVisible(R.id.more_iv, false);
            }
            // The tracks view is hidden on every card.
            helper.setVisible(R.id.item_tracks, false);

            ImageView item_img = helper.getView(R.id.item_img);
            ImageLoader2.loadImage(App.getContext(), ycjxBean.mImgUrl, item_img, R.drawable.default_dance_square_cover);
            helper.setText(R.id.item_title, ycjxBean.mName);

        }
    }
}
