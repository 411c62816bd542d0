/*
 * Binds lottery prizes into tiles, each with a picture loaded through ImageLoader2.load3 and a
 * name-and-count label. The tile width comes from a fixed 300dp span rather than the screen width.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.LotteryPrizeInfo;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class PrizeInfoAdapter
        extends BaseQuickAdapter<LotteryPrizeInfo, BaseViewHolder> {

    private int itemWidth;

    public PrizeInfoAdapter(@Nullable List<LotteryPrizeInfo> data) {
        super(R.layout.item_prize, data);
        calcItemWidth();
    }

    private void calcItemWidth() {
        // (300dp - 2 × 10dp) / 3 is computed in floats and then truncated. At density 3 this is
        // (900 - 60) / 3 = 280px.
        itemWidth = (int) ((DensityUtils2.dpToPx(300.0F) - DensityUtils2.dpToPx(10.0F) * 2.0F) / 3.0F);
    }

    @Override
    protected void convert(BaseViewHolder helper, LotteryPrizeInfo item, int position) {
        View content = helper.getView(R.id.content_layout);
        if(itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content.getLayoutParams();
            lp.width = itemWidth;
            content.setLayoutParams(lp);
        }
        ImageLoader2.load3(item.pic,helper.getView(R.id.iv_prize_pic));
        TextView tvDesp = helper.getView(R.id.tv_prize_desp);
        // The name is placed directly before "x" and the count, so "Cup" with 2 gives "Cupx2".
        tvDesp.setText(String.format("%sx%d",item.name,item.count));
    }
}
