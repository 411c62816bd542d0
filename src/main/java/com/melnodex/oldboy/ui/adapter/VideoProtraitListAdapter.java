/*
 * Binds video items into a list row showing a playing marker, an episode count or duration, the
 * play count, share and download buttons, the cover, a numbered title and a new badge. The
 * download button appears only when the item has a download URL. A tap on it opens an episode
 * picker for a series (epCount above 0). For a single video it queues a download through
 * DownloadManager2 and marks the row as added until the next bind recomputes the state.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.popup.DownEpisodesPopup;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.DurationFormatter;

import com.melnodex.common.util.StringUtils;

public class VideoProtraitListAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public Activity activity;

    public VideoProtraitListAdapter(@Nullable CommonBeanList data, Activity activity) {
        super(R.layout.item_list_video, data);
        this.activity = activity;
    }

    private void onDownloadClick(CommonBean bean, BaseViewHolder helper) {
        if (bean.epCount > 0) {
            DownEpisodesPopup down = new DownEpisodesPopup(activity,
                    false, bean, bean.mEpisodesList);
            down.showAtOffset(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            // The parent record is built by moving each id up one level: mRid takes mPid, and mPid
            // takes mPPid. Name and image come from the item's parent fields, and this record is
            // passed to downloadTask with the item.
            CommonBean dataBean = new CommonBean();
            dataBean.mRid = bean.mPid;
            dataBean.mPid = bean.mPPid;
            dataBean.mName = bean.mPname;
            dataBean.mImgUrl = bean.mPImgUrl;

            DownloadManager2.getInstance().downloadTask(dataBean, bean);
            // The added state is written only into the views. On a rebind, bindDownloadButton
            // derives it again from DownloadManager2.
            helper.setText(R.id.down_tv, "已添加");
            View downLL = helper.getView(R.id.down_ll);
            downLL.setSelected(true);
            downLL.setEnabled(false);
        }
    }

    private void bindDownloadButton(CommonBean bean, BaseViewHolder helper) {
        final boolean hasDownloadUrl = hasDownloadUrl(bean);
        TextView downTV = helper.getView(R.id.down_tv);
        View downLL = helper.getView(R.id.down_ll);
        downLL.setVisibility(hasDownloadUrl ? View.VISIBLE : View.GONE);
        if (hasDownloadUrl) {
            // When isDownloadable returns true, the button shows 已添加 and is disabled. A series is
            // forced to false so the button stays enabled and opens the episode picker.
            boolean downloadable = DownloadManager2.getInstance().isDownloadable(bean.mRid);
            if (bean.epCount > 0) {
                downloadable = false;
            }
            downTV.setText(downloadable ? "已添加" : "下载");
            downLL.setSelected(downloadable);
            downLL.setEnabled(!downloadable);
            downLL.setOnClickListener(v -> onDownloadViewClick(bean, helper, v));
        }
    }

    private boolean hasDownloadUrl(CommonBean bean) {
        if (bean != null) {
            return !StringUtils.isEmpty(bean.mDUrl);
        }
        return false;
    }

    private void onShareClick(CommonBean bean, View v) {
        ShareHelper.getInstance().shareVideo(activity, bean);
    }

    private void onDownloadViewClick(CommonBean bean, BaseViewHolder helper, View v) {
        onDownloadClick(bean, helper);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {
        if (item == null) {
            return;
        }
        // The adapter position is compared directly with the player controller's current index, so
        // the marker is correct only when this list's order matches the controller's.
        if (position == PlayerManager.getVideoController().getCurrentIndex()) {
            helper.setVisible(R.id.item_playing, true);
        } else {
            helper.setVisible(R.id.item_playing, false);
        }
        if (item.epCount > 0) {
            helper.setText(R.id.item_tracks, "共" + item.epCount + "集");
        } else {
            helper.setText(R.id.item_tracks, DurationFormatter.formatClock(item.mDuration));
        }
        helper.setText(R.id.item_subtitle, CountFormatter.formatCount(item.mPlayCount));
        helper.getView(R.id.share_ll).setOnClickListener(v -> onShareClick(item, v));
        bindDownloadButton(item, helper);
        AvatarLoader.displayCover(item.mImgUrl,
                                  (ImageView) helper.getView(R.id.item_big_img));

        // Titles are numbered from 1; position 0 with name "Foo" gives "1. Foo".
        String name = String.format("%d. %s", position + 1, item.mName);
        // A video that is not new has its badge set to GONE, so the badge takes up no space.
        if (item.isNew) {
            helper.setVisible(R.id.iv_new_video, true);
        } else {
            helper.setGone(R.id.iv_new_video, false);
        }
        helper.setText(R.id.item_title, name);
        // The first row's divider is made invisible but keeps its space.
        if (position == 0) {
            helper.setVisible(R.id.divide_line, false);
        } else {
            helper.setVisible(R.id.divide_line, true);
        }
        // The praise area is always hidden in this list.
        helper.setGone(R.id.praise_ll, false);
    }
}
