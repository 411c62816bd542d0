/*
 * Shows CommonBean rows as small two-column cards, sized from the screen width when it is known at
 * construction. Each card shows an episode count or duration, a cover, a new badge and a title.
 * While listening is enabled, a listen button starts the video controller on mData at the tapped
 * position, and its icon reflects whether this item is the one playing.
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
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.List;

public class VideoRvListSmallAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    /**
     * Stays 0 when DeviceInfo.WIDTH was 0 at construction, and then convert leaves the layout
     * width alone.
     */
    private int itemWidth;

    public VideoRvListSmallAdapter(@Nullable List<CommonBean> mData) {
        super(R.layout.item_list_video_v2_small, mData);
        if (DeviceInfo.WIDTH != 0)
            updateItemWidth();
    }

    private void updateItemWidth() {
        // Screen width minus two 15dp side margins and one 10dp gap, halved. For example, width
        // 1080 with 15dp = 45px and 10dp = 30px gives (1080 - 90 - 30) / 2 = 480.
        itemWidth = (DeviceInfo.WIDTH - UIUtil.dip2px(App.getContext(), 15.0) * 2 - UIUtil.dip2px(App.getContext(), 10.0)) / 2;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int pos) {
        if (item == null) {
            return;
        }

        View itemLayout = helper.getView(R.id.item_layout);
        // The cast expects the card root to be a direct RecyclerView child.
        if (itemWidth != 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemLayout.getLayoutParams();
            lp.width = itemWidth;
            itemLayout.setLayoutParams(lp);
        }
        if (item.epCount > 0) {
            helper.setText(R.id.item_tracks, "\u5171" + item.epCount + "\u96c6");
        } else {
            helper.setText(R.id.item_tracks, DurationFormatter.formatClock(item.mDuration));
        }
        if (AdManager.getInstance().isListenEnabled()) {
            helper.setVisible(R.id.iv_list_listen, true);

            if (PlayerManager.getVideoController().getCurrentRid() == item.mRid
                    && PlayerManager.getVideoController().isPlaying()) {
                helper.setImageResource(R.id.iv_list_listen, R.drawable.icon_listening_list);
            } else {
                helper.setImageResource(R.id.iv_list_listen, R.drawable.icon_listen_list);
            }

            // The bind-time position indexes mData directly, with no live-row shift.
            int[] positionHolder = new int[]{pos};
            helper.getView(R.id.iv_list_listen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerManager.getVideoController().play(null, mData, positionHolder[0], true);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_video_list_click_listen");
                }
            });

        } else {
            helper.setVisible(R.id.iv_list_listen, false);
        }
        ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, (ImageView) helper.getView(R.id.item_big_img),
                R.drawable.default_dance_square_cover);
        if (item.isNew) {
            helper.setVisible(R.id.iv_new_icon, true);
        } else {
            helper.setVisible(R.id.iv_new_icon, false);
        }
        helper.setText(R.id.item_title, item.mName);
    }
}
