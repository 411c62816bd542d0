/*
 * Draws an episode picker grid in which each cell shows its 1-based episode number. The episode
 * that PlayerManager is currently playing swaps its number for an animated playing icon unless
 * that indicator is turned off. When enabled, download status is shown as a completed icon or an
 * in-progress icon, both read from DownloadManager2.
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

public class XuanJiAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * Off by default; when false, only the download-completed icon can appear.
     */
    private boolean showDownloadStatus = false;
    /**
     * When true, every cell shows its number even while an episode is playing.
     */
    private boolean playingIndicatorDisabled = false;

    public XuanJiAdapter(List<CommonBean> data) {
        super(R.layout.item_xuanji, data);
    }

    public XuanJiAdapter(List<CommonBean> data, boolean showDownloadStatus) {
        super(R.layout.item_xuanji, data);
        this.showDownloadStatus = showDownloadStatus;
    }

    public XuanJiAdapter(List<CommonBean> data, boolean showDownloadStatus, boolean playingIndicatorDisabled) {
        super(R.layout.item_xuanji, data);
        this.showDownloadStatus = showDownloadStatus;
        this.playingIndicatorDisabled = playingIndicatorDisabled;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {
        if (item == null) {
            return;
        }

        TextView titleTv = (TextView) helper.getView(R.id.tv_title);
        ImageView playingIcon = (ImageView) helper.getView(R.id.iv_playing);
        // Position 0 shows "1".
        titleTv.setText(position + 1 + "");

        CommonBean playingTask = PlayerManager.getInstance().getCurrentBean();
        // The current episode is matched to this cell by mRid; the matching cell hides its number
        // and shows the playing icon.
        if (playingTask != null && !playingIndicatorDisabled) {
            titleTv.setSelected(playingTask.mRid == item.mRid);
            titleTv.setVisibility(playingTask.mRid == item.mRid ? View.GONE : View.VISIBLE);
            playingIcon.setVisibility(playingTask.mRid == item.mRid ? View.VISIBLE : View.GONE);
            ImageLoader2.loadDrawableRes(mContext, R.drawable.icon_pop_playing, playingIcon);
        } else {
            titleTv.setSelected(false);
            playingIcon.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
        }

        // The completed icon follows isCompleted whether or not showDownloadStatus is set.
        boolean downloadComplete = DownloadManager2.getInstance().isCompleted(item.mRid);
        helper.setGone(R.id.iv_down_success, downloadComplete);
        if (showDownloadStatus) {
            if (!downloadComplete) {
                // The in-progress icon shows only when showDownloadStatus is on, the download is
                // not complete and isDownloadable is true for this mRid.
                helper.setGone(R.id.iv_downing, DownloadManager2.getInstance().isDownloadable(item.mRid));
            } else {
                helper.setGone(R.id.iv_downing, false);
            }
        } else {
            helper.setGone(R.id.iv_downing, false);
        }
    }
}
