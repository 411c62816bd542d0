/*
 * Binds shortcut tiles, each with an icon, a title and an optional iv_hot badge, and picks the
 * icon source from mType. "page_local" entries map mRid to a bundled drawable. An unmapped mRid is
 * dropped from the data by a later main-thread task, and the list is then redrawn. "page_livebc"
 * uses a fixed drawable, and every other type loads mImgUrl.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class RecommendHeaderAdapter
        extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    private int itemWidth;

    public RecommendHeaderAdapter(@Nullable List<CommonBean> data) {
        super(R.layout.item_recommend_head, data);
        if(DeviceInfo.WIDTH != 0){
            calcItemWidth();
        }
    }

    private void calcItemWidth(){
        // Four tiles sharing the screen after five 10dp gaps. At 1080px and density 3 this is
        // (1080 - 150) / 4 = 232 after truncation.
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(),10)*5)/4;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {
        View content = helper.getView(R.id.content_layout);
        if(itemWidth != 0){
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) content.getLayoutParams();
            lp.width = itemWidth;
            content.setLayoutParams(lp);
        }
        ImageView img = (ImageView) helper.getView(R.id.item_img);
        if (item != null) {
            if ("page_local".equals(item.mType)) {
                int id = item.mRid;
                // Only ids 1013 to 1019 have a drawable here; every other id falls through to the
                // -1 sentinel.
                int cursor;
                if (1015 == id) {
                    cursor = R.drawable.circle_small_video;
                } else if (1016 == id) {
                    cursor = R.drawable.circle_gcw;
                } else if (1014 == id) {
                    cursor = R.drawable.circle_download;
                } else if (1013 == id) {
                    cursor = R.drawable.circle_history;
                } else if (1017 == id) {
                    cursor = R.drawable.circle_more;
                } else if (1018 == id) {
                    cursor = R.drawable.circle_sing;
                } else if (1019 == id) {
                    cursor = R.drawable.circle_fav;
                } else {
                    cursor = -1;
                }
                if (cursor == -1) {
                    // The data may not change while the list binds, so the entry is taken out
                    // and the list told after.
                    App.getMainHandler().post(() -> {
                        // Removes the first element equal to item, then redraws the whole list.
                        mData.remove(item);
                        notifyDataSetChanged();
                    });
                    // Returning here skips the title and badge, so the holder shows reused content
                    // until the removal triggers a rebind.
                    return;
                } else {
                    img.setImageResource(cursor);
                }
            } else if("page_livebc".equals(item.mType)){
                img.setImageResource(R.drawable.circle_live);
            } else {
                ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, img, R.drawable.default_dance_square_cover);
            }
            TextView titleTv = (TextView) helper.getView(R.id.item_title);
            titleTv.setText(item.mName);

            // The badge is set both ways because holders are reused.
            if (item.isNew) {
                helper.setVisible(R.id.iv_hot, true);
            } else {
                helper.setVisible(R.id.iv_hot, false);
            }
        }
    }
}
