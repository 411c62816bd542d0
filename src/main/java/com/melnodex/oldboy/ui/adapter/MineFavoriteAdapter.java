/*
 * Binds favourite CommonBeans into equally sized tiles, each with a rounded cover image and a
 * title. A "查看更多" entry swaps the image for more_iv. The tile width is computed once from the
 * screen width in the constructor and applied in convert on every bind.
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

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class MineFavoriteAdapter
        extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Tile width in pixels. It is 0 when DeviceInfo.WIDTH was 0 at construction, and convert then
     * keeps the layout's width.
     */
    private int itemWidth;

    public MineFavoriteAdapter(@Nullable CommonBeanList data) {
        super(R.layout.item_mine_favorite, data);
        if (DeviceInfo.WIDTH != 0) {
            calcItemWidth();
        }
    }


    /**
     * (width - 2 × 15dp - 10dp) / 5 * 2, with the divide truncating first. At 1080px and density 3
     * a tile is 960 / 5 * 2 = 384px.
     */
    private void calcItemWidth() {
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 15) * 2 - UIUtil.dip2px(App.getContext(), 10)) / 5 * 2;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {
        View content = helper.getView(R.id.content_layout);
        if(itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content.getLayoutParams();
            lp.width = itemWidth;
            content.setLayoutParams(lp);
        }
        if (item != null) {
            if("查看更多".equals(item.mName)){
                helper.setVisible(R.id.more_iv,true);
                helper.setVisible(R.id.item_tracks,false);
                helper.setVisible(R.id.item_img,false);
            }else{
                helper.setVisible(R.id.more_iv,false);
                helper.setVisible(R.id.item_tracks,true);
                helper.setVisible(R.id.item_img,true);
            }
            // This runs after both branches, so item_tracks ends up hidden for every item,
            // whatever the branch set.
            helper.setVisible(R.id.item_tracks,false);
            ImageView img = helper.getView(R.id.item_img);
            // The cover loads for every item, including the "查看更多" entry, whose image view the
            // branch above hides.
            ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, img, R.drawable.default_dance_square_cover);
            helper.setText(R.id.item_title,item.mName);
        }
    }
}
