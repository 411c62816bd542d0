/*
 * Binds rows of a video list, showing episode count or duration, play count, cover, title, a share
 * action and a download button. The download button is shown only when the item has a download
 * URL. Its enabled flag doubles as the "already queued" state, so one click queues the item and
 * then locks the button until the row is rebound.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.DurationFormatter;

import com.melnodex.common.util.StringUtils;

import java.util.List;

public class WebUploaderListAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    public WebUploaderListAdapter(@Nullable List<CommonBean> data) {
        super(R.layout.item_list_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {

        if (item == null) {
            return;
        }
        // Items with episodes show a count instead of a duration, for example epCount 12 gives
        // "共12集".
        if (item.epCount > 0) {
            helper.setText(R.id.item_duration, "共" + item.epCount + "集");
        } else {
            helper.setText(R.id.item_duration, DurationFormatter.formatDuration(item.mDuration));
        }

        helper.setText(R.id.item_subtitle, CountFormatter.formatCount(item.mPlayCount));
        View view = helper.getView(R.id.share_ll);
        // The activity is looked up at click time, and nothing is shared if none is current.
        view.setOnClickListener(v -> {
            Activity activity = App.getContext().getCurrentActivity();
            if (activity != null) {
                ShareHelper.getInstance().shareVideo(activity, item);
            }
        });

        bindDownloadState(item, helper);

        AvatarLoader.loadAvatar(item.mImgUrl, (ImageView) helper.getView(R.id.item_author));
        helper.setText(R.id.item_title, item.mName);
    }

    private void bindDownloadState(CommonBean itemData, BaseViewHolder helper) {
        boolean downloadable = isDownloadable(itemData);

        View downloadLayout = helper.getView(R.id.down_ll);
        // Without a download URL the button is GONE and no click listener is attached.
        downloadLayout.setVisibility(downloadable ? View.VISIBLE : View.GONE);
        if (downloadable) {
            // Here true means the item is already added: the label reads "已添加" and the button is
            // selected and disabled.
            boolean isDownloadable = DownloadManager2.getInstance().isDownloadable(itemData.mRid);
            // Items with episodes are never shown as added, so their button stays enabled.
            if (itemData.epCount > 0) {
                isDownloadable = false;
            }
            helper.setText(R.id.down_tv, isDownloadable ? "已添加" : "下载");

            downloadLayout.setSelected(isDownloadable);
            downloadLayout.setEnabled(!isDownloadable);

            downloadLayout.setOnClickListener(view -> onDownloadClick(itemData, helper, view));
        }
    }

    private void onDownloadClick(CommonBean itemData, BaseViewHolder helper, View view) {
        addToDownloads(itemData, helper);
    }

    /**
     * Returns false for a null item or an empty mDUrl.
     */
    private boolean isDownloadable(CommonBean itemData) {
        boolean downloadable = false;
        if (itemData != null) {
            downloadable = !StringUtils.isEmpty(itemData.mDUrl);
        }
        return downloadable;
    }

    private void addToDownloads(CommonBean itemData, BaseViewHolder helper) {
        View downloadLayout = helper.getView(R.id.down_ll);
        // A disabled button means the item is already queued, so repeat clicks enqueue nothing.
        if (downloadLayout.isEnabled()) {
            // Builds the parent entry from the item's mPid, mPPid and mPname and passes it to
            // downloadTask alongside the item.
            CommonBean directoryBean = new CommonBean();
            directoryBean.mRid = itemData.mPid;
            directoryBean.mPid = itemData.mPPid;
            directoryBean.mName = itemData.mPname;
            DownloadManager2.getInstance().downloadTask(directoryBean, itemData);
            helper.setText(R.id.down_tv, "已添加");
            downloadLayout.setSelected(true);
            downloadLayout.setEnabled(false);
        }
    }
}
