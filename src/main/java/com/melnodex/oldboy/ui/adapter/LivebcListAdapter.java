/*
 * Binds each RoomInfo to an item_livebc row: rounded room cover, circular streamer avatar,
 * streamer and room names, and the member count formatted for display. A room flagged has_redevlp
 * gets the red-pocket drawable in iv_living and a visible live_icon.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class LivebcListAdapter extends BaseQuickAdapter<RoomInfo, BaseViewHolder> {

    public LivebcListAdapter(List<RoomInfo> data) {
        super(R.layout.item_livebc, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomInfo item, int pos) {
        // A null entry returns before any view is touched, so the recycled row keeps what it last
        // showed.
        if (item == null) {
            return;
        }

        ImageView iv_cover = helper.getView(R.id.iv_cover);
        ImageView iv_author = helper.getView(R.id.iv_author);

        String imgUrl = item.room_pic;
        ImageLoader2.loadRoundedBitmap(mContext, imgUrl, iv_cover, R.drawable.default_dance_cover);
        String upic = item.streamer.upic;
        ImageLoader2.loadCircle(mContext, upic, iv_author, R.drawable.icon_author);
        if (item.has_redevlp) {
            ImageLoader2.loadRes(mContext, R.drawable.red_pocet_ing, (ImageView) helper.getView(R.id.iv_living));
            helper.setVisible(R.id.live_icon, true);
        } else {
            // Only live_icon is hidden here, and iv_living keeps whatever image it last loaded.
            helper.setVisible(R.id.live_icon, false);
        }
        helper.setText(R.id.tv_author_name, item.streamer.name);
        helper.setText(R.id.tv_livebc_name, item.room_name);
        helper.setText(R.id.tv_live_hot, CountFormatter.formatCount(item.member_cnt));
    }
}
