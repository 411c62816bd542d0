/*
 * Shows an episode grid for landscape playback, with each cell numbered position + 1. The cell
 * whose mRid matches PlayerManager's current bean swaps its number for a playing icon and is
 * marked selected. Download marks come from DownloadManager2: the finished mark always shows when
 * it applies. The in-progress mark shows only when the adapter was built with showDownloadStatus.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.List;

public class LandscapeXuanJiAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    // 是否需要显示下载状态，默认false
    private boolean showDownloadStatus = false;

    public LandscapeXuanJiAdapter(List<CommonBean> data) {
        super(R.layout.landscape_item_xuanji, data);

    }

    public LandscapeXuanJiAdapter(List<CommonBean> data, boolean showDownloadStatus) {
        super(R.layout.landscape_item_xuanji, data);

        this.showDownloadStatus = showDownloadStatus;
    }

    @Override
    protected void convert(BaseViewHolder holder, CommonBean item, int position) {
        if (item == null) {
            return;
        }
        TextView xuanjiText = holder.getView(R.id.tv_title);
        ImageView playingIcon = holder.getView(R.id.iv_playing);
        xuanjiText.setText(position + 1 + "");
        CommonBean curCommonBean = PlayerManager.getInstance().getCurrentBean();
        // With nothing playing, no cell is selected and every playing icon is hidden.
        if (curCommonBean == null) {
            xuanjiText.setSelected(false);
            playingIcon.setVisibility(View.GONE);
        } else {
            // The playing cell hides its number and shows the icon; every other cell shows its
            // number and hides the icon.
            xuanjiText.setSelected(curCommonBean.mRid == item.mRid);
            xuanjiText.setVisibility(curCommonBean.mRid == item.mRid ? View.GONE : View.VISIBLE);
            playingIcon.setVisibility(View.VISIBLE);
            playingIcon.setVisibility(curCommonBean.mRid == item.mRid ? View.VISIBLE : View.GONE);
            // While something plays, the icon drawable is loaded on every cell, including cells
            // where it stays hidden.
            ImageLoader2.loadDrawable(mContext, R.drawable.icon_pop_playing, playingIcon);
        }

        View contentView = holder.getView(R.id.content_layout);
        // The whole cell's selected state follows the same mRid match and is false when nothing
        // plays.
        contentView.setSelected(curCommonBean != null && curCommonBean.mRid == item.mRid);
        boolean hasDowned = DownloadManager2.getInstance().isDownloaded(item.mRid);
        // A downloaded item shows the success mark whether or not showDownloadStatus is set.
        holder.setGone(R.id.iv_down_success,hasDowned);

        if (showDownloadStatus) {
            // The downloading state is only queried for items not yet downloaded, so the two marks
            // never show together.
            if (!hasDowned) {
                boolean isDownloading = DownloadManager2.getInstance().isDownloading(item.mRid);
                holder.setGone(R.id.iv_downing, isDownloading);
            } else {
                holder.setGone(R.id.iv_downing, false);
            }
        } else {
            holder.setGone(R.id.iv_downing, false);
        }
    }
}
