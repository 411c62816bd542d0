/*
 * Binds goods entries from a DDKGoodsBean response to item_goods_layout rows. Each row loads the
 * goods picture through AvatarLoader, with options built from the default square cover, then shows
 * the price and the goods name.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.DDKGoodsBean;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

import java.util.List;

public class GoodsAdapter extends BaseQuickAdapter<DDKGoodsBean.GoodsBasicDetailResponseBean.GoodsListBean, BaseViewHolder> {
    public GoodsAdapter(@Nullable List<DDKGoodsBean.GoodsBasicDetailResponseBean.GoodsListBean> data) {
        super(R.layout.item_goods_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DDKGoodsBean.GoodsBasicDetailResponseBean.GoodsListBean item, int position) {
        ImageView goodImg = (ImageView) helper.getView(R.id.goods_pic_iv);

        AvatarLoader.loadImage(item.getGoods_pic(), goodImg, AvatarLoader.createOptions(R.drawable.default_dance_square_cover, 10));

        // The minimum group price is divided by 100f, a float, so 1990 shows as "¥19.9" and 1000
        // shows as "¥10.0".
        helper.setText(R.id.goods_price_tv, "¥" + item.getMin_group_price() / 100f);
        helper.setText(R.id.goods_title_tv, item.getGoods_name());
    }
}
