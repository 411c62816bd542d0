/*
 * Binds in-progress downloads to list rows, reusing inflated rows through a holder stored as the
 * view's tag. bindItem fills the name, progress and buttons. It first marks a bean completed if
 * the bean already has mDUrl, then calls updateStatus to pick the label, mask icon, colours and
 * size text from mDownloadState. An audio item whose mRid equals selectedPosition swaps its cover
 * for a CirclePlay control. That control is also published in the public circlePlay field. Delete,
 * play and CirclePlay clicks all go to the inherited clickListener, and the delete and play
 * buttons carry position tags.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.widget.audio.CirclePlay;
import com.melnodex.oldboy.utils.netspeed.NetSpeedHelper;

import com.melnodex.common.util.StringUtils;

import java.util.List;

public class DownloadingListAdapter extends BaseListAdapter<CommonBean> {
    private static final String    failedLabel      = "下载失败";
    private static final String    pausedLabel      = "暂停下载";
    private static final String    waitingLabel     = "等待下载";
    private static final String    downloadingLabel = "正在下载";
    private static final String    finishedLabel    = "下载完成";
    public static final  int       STATE_PLAY_PREPARING = 0; // 播放准备
    public static final  int       STATE_PLAY_PLAYING   = 1; // 播放中
    public static final  int       STATE_PLAY_PAUSE     = 2; // 播放暂停
    public static final  int       STATE_PLAY_ERROR     = 3; // 播放错误
    private              int       selectedPosition     = -1;
    /**
     * activeColor is used only for the failed label; every other state uses inactiveColor.
     */
    private              int       activeColor          = Color.parseColor("#f56d01");
    private              int       inactiveColor        = Color.parseColor("#898989");
    public               CirclePlay circlePlay;
    /**
     * Created lazily on the first downloading row, then reused for all later binds.
     */
    private              NetSpeedHelper      netSpeedMeter;
    private final Context context;

    public DownloadingListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A status outside the four STATE_PLAY constants matches no case and leaves the control as it
     * was.
     */
    private void updatePlayState(DownloadingViewHolder holder, int status) {
        switch (status) {
            case STATE_PLAY_PREPARING:
                holder.circlePlay.showLoading();
                break;
            case STATE_PLAY_PLAYING:
                holder.circlePlay.play();
                break;
            case STATE_PLAY_PAUSE:
                holder.circlePlay.pause();
                break;
            case STATE_PLAY_ERROR:
                holder.circlePlay.showError();
                break;
        }
    }

    private void updateStatus(CommonBean item, DownloadingViewHolder holder) {

        // WAITING and PREPARING keep these defaults, so both show the waiting label and the wait
        // icon.
        String status = waitingLabel;
        int iconResId = R.drawable.icon_wait;
        switch (item.mDownloadState) {
            case FAILED:
                iconResId = R.drawable.icon_failed;
                status = failedLabel;
                holder.vipStatusText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                break;
            case PAUSE:
                iconResId = R.drawable.icon_start;
                status = pausedLabel;
                holder.vipStatusText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);

                break;
            case WAITING:
            case PREPARING:
                holder.vipStatusText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                break;
            case DOWNLODING:
                iconResId = R.drawable.icon_pause;
                if (netSpeedMeter == null) {
                    netSpeedMeter = new NetSpeedHelper();
                }
                // The label becomes the speed text NetSpeedHelper reports for this app's uid.
                status = netSpeedMeter.getNetSpeed(context.getApplicationInfo().uid);
                // With AppState.VIP_SPEED on, the speed shows in vipStatusText instead. statusText
                // becomes INVISIBLE rather than GONE, so it keeps its space. If the text contains
                // "(会员", everything from the first "(" to the end is coloured. For example, in
                // "abc(会员x)" the span covers indices 3 to 8.
                if (AppState.VIP_SPEED) {
                    holder.vipStatusText.setVisibility(View.VISIBLE);
                    if (status.contains("(会员")) {
                        SpannableString spannableString = new SpannableString(status);
                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), status.indexOf("("), status.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.vipStatusText.setText(spannableString);
                    } else {
                        holder.vipStatusText.setText(status);
                    }
                    holder.statusText.setVisibility(View.INVISIBLE);
                } else {
                    holder.vipStatusText.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.VISIBLE);
                }
                break;
            case COMPELETED:
                // A completed item gets icon resource 0, a reset progress bar and a hidden mask.
                iconResId = 0;
                status = finishedLabel;
                holder.progressBar.setProgress(0);
                holder.vipStatusText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                break;
            // Any other state keeps the waiting defaults and leaves both status views as the
            // recycled row had them.
            default:
                break;
        }
        holder.statusText.setTextColor(item.mDownloadState == DownloadState.FAILED ? activeColor : inactiveColor);
        holder.statusText.setText(status);
        holder.avatarMask.setVisibility(item.mDownloadState == DownloadState.COMPELETED ? View.INVISIBLE : View.VISIBLE);
        holder.avatarMask.setImageResource(iconResId);
        if (item.mDownloadState != DownloadState.COMPELETED) {
            // 单位为M
            float downloadSize = item.mDownloadSize / 1024.0f / 1024.0f;
            float fileSize = item.mFileSize / 1024.0f / 1024.0f;
            holder.sizeText.setText(String.format("%.2fM/%.2fM", downloadSize, fileSize));
            holder.progressLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the progress area's space reserved on completed rows.
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void bindItem(DownloadingViewHolder holder, int position) {
        // Empty or null data leaves the row unbound.
        if (this.data != null && this.data.size() != 0) {
            CommonBean item = this.data.get(position);
            holder.progressBar.setProgress(item.mDlProgress);
            holder.nameText.setText(item.mName);
            holder.deleteButton.setTag(Integer.valueOf(position));
            holder.deleteButton.setOnClickListener(clickListener);
            holder.deleteButton.setContentDescription("删除");
            // The play button appears once mDlProgress is above 5: a value of 6 shows it and 5
            // hides it. The VIP icon beside it shows only for users who are not VIPs.
            if (item.mDlProgress > 5) {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setTag(Integer.valueOf(position));
                holder.playButton.setOnClickListener(clickListener);
                holder.playButton.setContentDescription("播放");
                holder.vipIcon.setVisibility(UserManager.getInstance().isVip() ? View.GONE : View.VISIBLE);
            } else {
                holder.playButton.setVisibility(View.GONE);
                holder.vipIcon.setVisibility(View.GONE);
            }
            if (item.mResType == ResType.Audio) {
                holder.avatar.setImageResource(R.drawable.default_down_audio_cover);
            } else {
                AvatarLoader.load(item.mImgUrl, holder.avatar);
            }
            // Must run before updateStatus so that a bean that already has mDUrl shows as
            // completed in this same bind. The change is written onto the shared bean.
            if (StringUtils.isNotEmpty(item.mDUrl)) {
                item.mDownloadState = DownloadState.COMPELETED;
            }
            updateStatus(item, holder);
            // selectedPosition is compared with the item's mRid, not with the row position, so
            // callers store a resource id there. Only audio items can show the control.
            if (item.mResType == ResType.Audio && item.mRid == selectedPosition) {
                holder.circlePlay.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.GONE);
                // Overwritten each time a selected row binds, so it refers to the latest bound
                // selected row's control.
                circlePlay = holder.circlePlay;
                holder.circlePlay.setDuration(item.mDuration);
                holder.circlePlay.setProgress(item.mPlayProgress);
                holder.circlePlay.setOnClickListener(clickListener);
                updatePlayState(holder, item.mPlayStatus);
            } else {
                // Other rows restore the cover and hide the control, undoing what a recycled
                // selected row left behind.
                holder.avatar.setVisibility(View.VISIBLE);
                holder.circlePlay.setVisibility(View.GONE);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the value; rows reflect it on their next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadingViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params declared on the XML root are not
            // applied.
            convertView = getInflater().inflate(R.layout.item_downloading_list, null);
            holder = new DownloadingViewHolder();
            holder.nameText = convertView.findViewById(R.id.download_name);
            holder.progressBar = convertView.findViewById(R.id.download_progress);
            holder.progressLayout = convertView.findViewById(R.id.ll_download_progress);
            holder.sizeText = convertView.findViewById(R.id.tv_down_size);
            holder.deleteButton = convertView.findViewById(R.id.download_delete_btn);
            holder.playButton = convertView.findViewById(R.id.play_btn);
            holder.statusText = convertView.findViewById(R.id.download_status_text);
            holder.avatarMask = convertView.findViewById(R.id.item_avater_mask);
            holder.avatar = convertView.findViewById(R.id.item_avater);
            holder.vipIcon = convertView.findViewById(R.id.iv_vip);
            holder.circlePlay = convertView.findViewById(R.id.mCirclePlayView);
            holder.vipStatusText = convertView.findViewById(R.id.download_status_text_vip);
            convertView.setTag(holder);
        } else {
            holder = (DownloadingViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private static class DownloadingViewHolder {
        private ImageView   avatar;
        private TextView  nameText;
        private LinearLayout unusedLayout;
        private TextView  deleteButton;
        private LinearLayout  progressLayout;
        private ProgressBar progressBar;
        private TextView    statusText;
        private TextView    vipStatusText;
        private ImageView    avatarMask;
        private TextView         playButton;
        private ImageView vipIcon;
        private TextView  sizeText;
        private CirclePlay      circlePlay;
    }
}
