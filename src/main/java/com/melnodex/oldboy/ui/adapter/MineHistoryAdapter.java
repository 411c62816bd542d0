/*
 * Binds watch-history CommonBeans into tiles showing the cover, the title and how far playback
 * got, read from PlayRecordUtils at bind time. Items with episodes report the episode reached, and
 * others report a position formatted as a clock. The tile width is computed once from the screen
 * width and applied on every bind.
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
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.video.PlayRecordUtils;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class MineHistoryAdapter
        extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Tile width in pixels. It stays 0 when the screen width was unknown at construction, and the
     * layout's width is then kept.
     */
    private int itemWidth;

    public MineHistoryAdapter(@Nullable CommonBeanList data) {
        super(R.layout.item_mine_history, data);
        if (DeviceInfo.WIDTH != 0) {
            calcItemWidth();
        }
    }


    private void calcItemWidth() {
        // Same split as the other mine lists: at 1080px and density 3, (1080 - 90 - 30) / 5 * 2 =
        // 384px.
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
            // Here the "查看更多" test reads mType. A matching entry shows more_iv and hides the
            // progress text.
            if("查看更多".equals(item.mType)){
                helper.setVisible(R.id.more_iv,true);
                helper.setVisible(R.id.item_tracks,false);
            }else{
                helper.setVisible(R.id.more_iv,false);
                helper.setVisible(R.id.item_tracks,true);
            }
            helper.setVisible(R.id.item_img,true);
            if (item.epCount > 0) {
                // The stored episode has one added before display, so a value of 2 reads "观看至第3集".
                helper.setText(R.id.item_tracks, "观看至第" + (PlayRecordUtils.getPlayEpisode(item) + 1) + "集");
            } else {
                // Items without episodes show the saved play position, formatted by
                // DurationFormatter.formatClock.
                helper.setText(R.id.item_tracks, "观看至" + DurationFormatter.formatClock(PlayRecordUtils.getPlayPosition(item)));
            }
            ImageView img = helper.getView(R.id.item_img);
            ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, img, R.drawable.default_dance_square_cover);
            helper.setText(R.id.item_title,item.mName);
        }
    }
}
