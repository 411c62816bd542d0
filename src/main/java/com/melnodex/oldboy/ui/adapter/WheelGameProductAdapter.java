/*
 * Lays out wheel-game products three to a row, forcing each cell to a fixed width computed once
 * from the screen width, and labels each cell with its coin cost and number of spins.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.live.roomutil.commondef.WheelGameProductBean;

import java.util.List;

public class WheelGameProductAdapter extends BaseQuickAdapter<WheelGameProductBean, BaseViewHolder> {

    private int itemWidth;

    public WheelGameProductAdapter(@Nullable List<WheelGameProductBean> data) {
        super(R.layout.item_wheel_game_product, data);
        calculateItemWidth();
    }

    private void calculateItemWidth() {
        // Screen width minus two 10dp margins, split three ways; if WIDTH is 1080 and dp2px(10) is
        // 30, each cell is (1080 - 60) / 3 = 340 px.
        itemWidth = (int) ((DeviceInfo.WIDTH - DensityUtils2.dp2px(10.0F) * 2.0F) / 3.0F);
    }

    @Override
    protected void convert(BaseViewHolder helper, WheelGameProductBean item, int position) {
        View container = helper.getView(R.id.content_layout);
        // A zero width leaves the layout's own width in place.
        if (itemWidth != 0) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
            params.width = itemWidth;
            container.setLayoutParams(params);
        }

        helper.setText(R.id.tv_product_price, String.format("x%d", item.xcoin));
        helper.setText(R.id.tv_product_desp, String.format("转%d次", item.chances));
    }
}
