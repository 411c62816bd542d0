/*
 * Binds repertoire CommonBeans into tiles with a rounded cover and title, and marks the "查看更多"
 * entry with more_iv. The tile width is chosen at construction, either three across or four
 * thirteenths of the screen. The one-argument constructor picks three across. convert applies the
 * width on every bind and reads item without a null check.
 */
package com.melnodex.oldboy.ui.adapter;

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

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class OperaListAdapter
        extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Tile width in pixels. It is 0 when the screen width was unknown at construction, and the
     * layout's width is then kept.
     */
    private int itemWidth;

    public OperaListAdapter(CommonBeanList data) {
        super(R.layout.item_home_repertory, data);
        if (DeviceInfo.WIDTH != 0) {
            calcItemWidth(true);
        }
    }

    public OperaListAdapter(CommonBeanList data, boolean threeItem) {
        super(R.layout.item_home_repertory, data);
        if (DeviceInfo.WIDTH != 0) {
            calcItemWidth(threeItem);
        }
    }

    /**
     * At 1080px and density 3, three across gives (1080 - 60) / 3 = 340. The other split gives
     * (1080 - 12) / 13 = 82 after truncation, then 82 * 4 = 328.
     */
    private void calcItemWidth(boolean threeItem) {
        if (threeItem) {
            itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 10) * 2) / 3;
        } else {
            itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 4)) / 13 * 4;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {
        View content = helper.getView(R.id.content_layout);
        if (itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content.getLayoutParams();
            lp.width = itemWidth;
            content.setLayoutParams(lp);
        }
        // more_iv is set both ways because holders are reused.
        if ("查看更多".equals(item.mName)) {
            helper.setVisible(R.id.more_iv, true);
        } else {
            helper.setVisible(R.id.more_iv, false);
        }
        ImageView img = helper.getView(R.id.item_img);
        ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, img, R.drawable.default_dance_square_cover);
        helper.setText(R.id.item_title, item.mName);
    }
}
