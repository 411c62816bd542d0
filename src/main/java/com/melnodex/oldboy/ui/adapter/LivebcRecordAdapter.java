/*
 * Binds CommonBean records into item_livebc_record rows showing the cover, name, creation date,
 * formatted play count and clock-style duration. An mType of "livebc" labels the badge "直播中" and
 * hides the four detail texts, while any other type reads "最新回放" with the details shown. Position
 * then picks the badge: row 0 shows newest_icon and hides playback_icon, and every other row does
 * the reverse.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class LivebcRecordAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public LivebcRecordAdapter(List<CommonBean> data) {
        super(R.layout.item_livebc_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int pos) {
        if (item == null) {
            return;
        }

        ImageView iv_cover = helper.getView(R.id.iv_cover);

        String imgUrl = item.mImgUrl;
        ImageLoader2.loadRoundedBitmap(mContext, imgUrl, iv_cover, R.drawable.default_dance_cover);
        helper.setText(R.id.tv_livebc_name, item.mName);
        helper.setText(R.id.tv_time, item.mCreateDate);
        helper.setText(R.id.tv_live_hot, CountFormatter.formatCount(item.mPlayCount));
        helper.setText(R.id.tv_duration, DurationFormatter.formatClock(item.mDuration));
        // Calling equals on the literal sends a null mType to the replay branch.
        if ("livebc".equals(item.mType)) {
            helper.setText(R.id.newest_icon, "直播中");
            helper.setGone(R.id.tv_livebc_name, false);
            helper.setGone(R.id.tv_time, false);
            helper.setGone(R.id.tv_live_hot, false);
            helper.setGone(R.id.tv_duration, false);
        } else {
            helper.setText(R.id.newest_icon, "最新回放");
            helper.setGone(R.id.tv_livebc_name, true);
            helper.setGone(R.id.tv_time, true);
            helper.setGone(R.id.tv_live_hot, true);
            helper.setGone(R.id.tv_duration, true);
        }

        // This runs after the type branch, so for rows other than 0 the badge text set above is
        // hidden.
        if (pos == 0) {
            helper.setGone(R.id.newest_icon, true);
            helper.setGone(R.id.playback_icon, false);
        } else {
            helper.setGone(R.id.newest_icon, false);
            helper.setGone(R.id.playback_icon, true);
        }
    }
}
