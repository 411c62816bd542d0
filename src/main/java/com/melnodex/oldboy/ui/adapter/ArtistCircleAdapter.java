/*
 * Binds CommonBean entries into fixed-width tiles of item_home_header_v3, each with a rounded
 * cover and a title. The entry titled 查看更多 also shows an extra icon. The tile width is derived
 * once from the screen width at construction and applied to every bound row.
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

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

public class ArtistCircleAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    /**
     * Stays 0 when DeviceInfo.WIDTH was 0 at construction, and then the layout's own width is
     * kept.
     */
    private int itemWidth;

    public ArtistCircleAdapter(@Nullable  List<CommonBean> data) {
        super(R.layout.item_home_header_v3, data);
        if (DeviceInfo.WIDTH != 0) {
            updateItemWidth();
        }
    }

    private void updateItemWidth() {
        // Integer division runs before the multiply. On a 1080 px screen at density 3, (1080 - 12)
        // / 17 = 62, and times 4 gives 248 px.
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 4)) / 17 * 4;
    }
    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {
        View contentLayout = helper.getView(R.id.content_layout);

        if (itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) contentLayout.getLayoutParams();
            lp.width = itemWidth;
            contentLayout.setLayoutParams(lp);
        }

        // A null item still gets the width applied but keeps the recycled row's image and text.
        if (item != null) {
            ImageView imageView = (ImageView) helper.getView(R.id.item_img);
            ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, imageView,
                    R.drawable.default_dance_square_cover);
            helper.setText(R.id.item_title, item.mName);
            // Both branches set the icon, so recycled rows reset it. setVisible false keeps the
            // icon's space.
            if ("查看更多".equals(item.mName)) {
                helper.setVisible(R.id.icon_more, true);
            } else {
                helper.setVisible(R.id.icon_more, false);
            }
        }
    }
}
