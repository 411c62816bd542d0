/*
 * Binds finished downloads to list rows, reusing inflated rows through a holder stored as the
 * view's tag. Items with a positive epCount are shown as collections. Their status is the number
 * of download tasks DownloadManager2 holds under the item's rid. Other items show the finished
 * label and a copy button. The delete and copy buttons carry their row position as a tag and share
 * the inherited clickListener, so one listener can identify the row.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.common.util.StringUtils;

import java.util.List;

public class DownloadListAdapter extends BaseListAdapter<CommonBean> {
    public static final String STATUS_FAILED = "下载失败";
    public static final String STATUS_PAUSE = "暂停下载";
    public static final String STATUS_WAITING = "等待下载";
    public static final String STATUS_FINISH = "下载完成";
    public static final String STATUS_DOWNLOADING = "正在下载";
    private int selectedPosition = -1;

    private void bindItem(final DownloadViewHolder holder, int position) {
        // An empty or null data list leaves the row unbound.
        if (this.data != null && this.data.size() != 0) {
            CommonBean item = this.data.get(position);
            // Both branches set the copy button, episode text and shader visibility, so a recycled
            // row never keeps another item's layout.
            if (item.epCount > 0) {
                holder.copyButton.setVisibility(View.GONE);
                AvatarLoader.load(item.mImgUrl, holder.avatar);
                List tasks = DownloadManager2.getInstance().getTasksByPid(item.mRid);
                if (!CollectionUtils.isEmpty(tasks)) {
                    // For example, three tasks under this rid show "3个视频". An empty or null task
                    // list clears the status text.
                    holder.statusText.setText(tasks.size() + "个视频");
                } else {
                    holder.statusText.setText("");
                }
                holder.episodeText.setVisibility(View.VISIBLE);
                holder.shaderView.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setText(STATUS_FINISH);
                holder.copyButton.setTag(Integer.valueOf(position));
                holder.copyButton.setOnClickListener(clickListener);
                holder.copyButton.setVisibility(View.VISIBLE);
                holder.episodeText.setVisibility(View.GONE);
                holder.shaderView.setVisibility(View.GONE);
            }
            // The VIP badge shows only when the current user is not a VIP.
            holder.vipView.setVisibility(!UserManager.getInstance().isVip() ? View.VISIBLE : View.GONE);
            holder.nameText.setText(item.mName);
            holder.deleteButton.setTag(Integer.valueOf(position));
            holder.deleteButton.setContentDescription("删除");

            holder.deleteButton.setOnClickListener(clickListener);
            AvatarLoader.load(item.mImgUrl, holder.avatar);

            // Binding also writes back: an item with a non-empty mDUrl has mDownloadState set to
            // COMPELETED on the shared bean.
            if (StringUtils.isNotEmpty(item.mDUrl)) {
                item.mDownloadState = DownloadState.COMPELETED;
            }
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params declared on the XML root are not
            // applied.
            view = getInflater().inflate(R.layout.item_download_listv2, null);
            holder = new DownloadViewHolder();
            holder.nameText = view.findViewById(R.id.download_name);
            holder.deleteButton = view.findViewById(R.id.download_delete_btn);
            holder.shaderView = view.findViewById(R.id.iv_shader);
            holder.statusText = view.findViewById(R.id.download_status_text);
            holder.avatar = view.findViewById(R.id.item_avater);
            holder.copyButton = view.findViewById(R.id.usb_copy_btn);
            holder.episodeText = view.findViewById(R.id.tv_juji);
            holder.vipView = view.findViewById(R.id.iv_vip);
            view.setTag(holder);
        } else {
            holder = (DownloadViewHolder) view.getTag();
        }
        bindItem(holder, position);
        return view;
    }

    private static class DownloadViewHolder {
        private ImageView avatar;
        private TextView  nameText;
        private View      shaderView;
        private TextView  deleteButton;
        private TextView  statusText;
        private TextView  copyButton;
        private TextView  episodeText;
        private View      vipView;
    }
}
