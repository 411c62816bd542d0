/*
 * Binds live-broadcast and video entries into three-across cards of item_livebc2: rounded cover,
 * circular author avatar, title, author name and a status tip. Entries whose type is livebc get a
 * live label and an animated indicator. All other entries get a replay label, and their indicator
 * is removed. Card width comes from the screen width once, at construction.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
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

/**
 * 直播和视频多列的adapter*/
public class AttentionLivebcAndVideoAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Zero when DeviceInfo.WIDTH was 0 at construction, and then convert keeps the layout's width.
     */
    private int itemWidth;

    public AttentionLivebcAndVideoAdapter(List<CommonBean> data) {
        super(R.layout.item_livebc2, data);
        if (DeviceInfo.WIDTH != 0) {
            updateItemWidth();
        }
    }

    private void updateItemWidth() {
        // On a 1080 px screen at density 3, (1080 - 12) / 3 = 356 px per card.
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(),
                4)) / 3;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {
        // Null entries return before any binding, so the recycled card keeps its previous content.
        if(item == null) return;

        View contentLayout = helper.getView(R.id.content_layout);

        if (itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) contentLayout.getLayoutParams();
            lp.width = itemWidth;
            contentLayout.setLayoutParams(lp);
        }

        Context context = mContext;
        // 设置直播占位图
        ImageView coverView = helper.getView(R.id.iv_cover);
        ImageLoader2.loadRoundedBitmap(context, item.mImgUrl, coverView,
                R.drawable.default_dance_cover);
        // 设置头像占位图
        ImageView authorView = helper.getView(R.id.iv_author);
        ImageLoader2.loadCircle(context, item.mArtistImgUrl, authorView,
                R.drawable.icon_author);
        // 设置直播标题
        helper.setText(R.id.tv_livebc_name, item.mName);
        // 设置作者名
        helper.setText(R.id.tv_author_name, item.mArtist);

        // 设置直播状态和图片

        if ("livebc".equals(item.mType)) {
            helper.setText(R.id.tv_tip, "直播中");
            // A card last bound as a replay had its indicator set to GONE, so it is made visible
            // again here.
            helper.setVisible(R.id.iv_living, true);
            ImageLoader2.loadRes(context, R.drawable.living, (ImageView) helper.getView(R.id.iv_living));
        } else {
            // setGone with false means GONE, so replay cards give the indicator no space.
            helper.setGone(R.id.iv_living, false);

            helper.setText(R.id.tv_tip, "最新回放");
        }

    }
}
