/*
 * Binds a video item of the multi-type list. Registered under the adapter's video view type, it
 * inflates the video row and fills in the cover, the title and a formatted play count.
 */
package com.melnodex.oldboy.ui.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

/**
 * A short video row of YoukuVideoAdapter: cover, title and play count. The autoplay setting and
 * start position are kept for a list that plays in place; rows here show no player.
 */
public class VideoProvider extends BaseItemProvider<CommonBean, BaseViewHolder> {

    private final boolean autoPlay;
    private final int startPosition;

    public VideoProvider(boolean autoPlay, int startPosition) {
        this.autoPlay = autoPlay;
        this.startPosition = startPosition;
    }

    @Override
    public int viewType() {
        return YoukuVideoAdapter.TYPE_VIDEO;
    }

    @Override
    public int layout() {
        return R.layout.item_youku_video;
    }

    @Override
    public void convert(BaseViewHolder helper, CommonBean data, int position) {
        AvatarLoader.displayCover(data.mImgUrl, helper.getView(R.id.yk_cover_iv));
        helper.setText(R.id.yk_title_tv, data.mName);
        // The raw play count goes through CountFormatter before filling the play-count string.
        // mContext is the context the base provider holds.
        helper.setText(R.id.yk_count_tv, mContext.getString(R.string.uis_play_count, CountFormatter.format(data.mPlayCount)));
    }
}
