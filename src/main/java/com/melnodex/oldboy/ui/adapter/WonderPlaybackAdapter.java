/*
 * Binds highlight clips, showing each cover image with a dance-cover fallback plus formatted view
 * and like counts.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class WonderPlaybackAdapter extends BaseQuickAdapter<PostMediaBean, BaseViewHolder> {

    public WonderPlaybackAdapter(List<PostMediaBean> data) {
        super(R.layout.item_livebc_wonder, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostMediaBean item, int position) {
        if (item == null) {
            return;
        }
        ImageView portrait = helper.getView(R.id.iv_cover);
        // The default cover is shown when the thumbnail cannot be loaded.
        ImageLoader2.loadImage(mContext, item.getThumb(), portrait, R.drawable.default_dance_cover);

        // View and praise counts both go through CountFormatter for compact display.
        helper.setText(R.id.item_subtitle, CountFormatter.formatCount(item.getViewcnt()));
        helper.setText(R.id.praise_tv, CountFormatter.formatCount(item.getPrascnt()));
    }
}
