/*
 * Shows accompaniment search results as cards with a duration, a cover and a name, sized so three
 * fit across the screen. The card width is computed once in the constructor from DeviceInfo.WIDTH
 * and applied on each bind. If the width was 0 at construction, itemWidth stays 0 and every card
 * keeps its layout width.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

/**
 * 搜索结果伴奏 列表
 */

public class SearchResultBzListAdapter extends BaseQuickAdapter<BanzouBean, BaseViewHolder> {


    public SearchResultBzListAdapter(@Nullable List<BanzouBean> data) {
        super(R.layout.item_search_result_bz, data);
        // When DeviceInfo.WIDTH is 0 the calculation is skipped, so itemWidth stays 0 and convert
        // leaves the width alone.
        if(DeviceInfo.WIDTH != 0){
            calculateItemWidth();
        }
    }

    private  int itemWidth;
    /**
     * Subtracts three 10dp gaps from the screen width and splits the rest three ways. For example,
     * at 1080px wide and 3x density the gaps total 90px, giving (1080-90)/3 = 330px per card.
     */
    private void calculateItemWidth() {
        int marginTop = UIUtil.dip2px(App.getContext(), 10.0);
        int totalMargin = marginTop*3;
        itemWidth = (DeviceInfo.WIDTH-totalMargin)/3;
    }
    @Override
    protected void convert(BaseViewHolder helper, BanzouBean item, int position) {
        // A null item returns before any view is touched, so the recycled row keeps what it last
        // showed.
        if (item == null) {
            return;
        }
        //每行3个封面
        View contentView = helper.getView(R.id.content_layout);
        if (itemWidth!=0){
            // The cast requires the content view's parameters to be RecyclerView.LayoutParams,
            // which holds when content_layout is the item's root view.
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) contentView.getLayoutParams();
            lp.width=itemWidth;
            contentView.setLayoutParams(lp);
        }
        helper.setText(R.id.item_tracks, DurationFormatter.formatDuration(item.getDuration()));
        ImageView pic = helper.getView(R.id.item_img);
        ImageLoader2.loadImage(App.getContext(), item.getPic(), pic, R.drawable.bz_default1);
        helper.setText(R.id.item_title, item.getName());
    }
}
