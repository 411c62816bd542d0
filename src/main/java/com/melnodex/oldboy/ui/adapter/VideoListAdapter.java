/*
 * Binds CommonBean videos to rows of a list whose parent is sourceBean, in a small or big-cover
 * layout chosen by the base class's bigCover flag. getItemView builds or reuses a VideoViewHolder,
 * and bindView fills in length or episode count, play count, praise, share, download and a
 * numbered title with a new badge. A row click first notifies the base class's item listener and
 * then starts playback of the whole item list. The download button either opens an episode popup
 * for series or queues a single task under sourceBean.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.base.adapter.BaseVideoAdapter;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.popup.DownEpisodesPopup;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.widget.NewBadgeSpan;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import com.melnodex.common.util.StringUtils;

/**
 * 视频列表适配器类
 *
 */

public class VideoListAdapter extends BaseVideoAdapter<CommonBean> {

    /**
     * Hosts the episode popup and supplies the new-badge drawable.
     */
    private Activity activity;
    /**
     * Passed to the download manager and the player; may be null, in which case bindView shows
     * praise.
     */
    private CommonBean sourceBean;

    /**
     * 构造方法
     *
     * @param activity 需要使用的上下文
     */
    public VideoListAdapter(Activity activity, CommonBean sourceBean) {
        // Ad mode follows AdManager's setting at the moment of construction.
        this(activity, sourceBean, AdManager.getInstance().isAdEnabled());
    }

    public VideoListAdapter(Activity act, CommonBean sourceBean, boolean isAdMode) {
        super(isAdMode);
        activity = act;
        this.sourceBean = sourceBean;
    }

    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder = null;
        if (convertView == null) {
            holder = new VideoViewHolder();
            // The holder only has the views of the layout it was inflated with, so bindView's
            // bigCover branch has to match that layout.
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_big_img);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.playCount = (TextView) convertView.findViewById(R.id.item_subtitle);
            // 视频 集数
            holder.tracks = (TextView) convertView.findViewById(R.id.item_tracks);
            // 分享view
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_ll);
            holder.shareText = (TextView) convertView.findViewById(R.id.share_tv);

            // 下载
            holder.downLayout = (LinearLayout) convertView.findViewById(R.id.down_ll);
            holder.downText = (TextView) convertView.findViewById(R.id.down_tv);

            //赞
            holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praise_ll);
            holder.praiseText = (TextView) convertView.findViewById(R.id.praise_tv);

            // newBadge is only looked up in the small layout; in big-cover rows it stays null and
            // the badge is drawn into the title instead.
            if (!bigCover) {
                holder.newBadge = (ImageView) convertView.findViewById(R.id.iv_new_video);
            }

            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        bindView(convertView, holder, position);
        return convertView;
    }

    /**
     * Runs for each getView, recycled views included, so every label and listener is set again for
     * this position.
     */
    private void bindView(View view, VideoViewHolder holder, final int position) {
        final CommonBean item = getItem(position);
        if (item == null) {
            return;
        }

        //集数与时长
        if (item.epCount > 0) {
            holder.tracks.setText("共" + item.epCount + "集");
        } else {
            holder.tracks.setText(DurationFormatter.format(item.mDuration));
        }

        // 播放次数
        holder.playCount.setText(CountFormatter.format(item.mPlayCount));

        //赞
        if(sourceBean != null && sourceBean.mRid == -10) {
            holder.praiseLayout.setVisibility(View.GONE);
        } else {
            holder.praiseLayout.setVisibility(View.VISIBLE);
            bindPraise(item, holder);
        }

        //分享
        holder.shareLayout.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        // Share is shown only for logged-in users, and unlike the history adapters there is no
        // edit-mode check.
        holder.shareLayout.setOnClickListener(v -> ShareHelper.getInstance().shareVideo(MainActivity.Instance, item));

        //下载
        bindDownloadState(item, holder);

        view.setOnClickListener(v -> onItemClick(position, v));

        // Big-cover rows use a placeholder drawable while loading and put the new badge inline in
        // the title.
        if (bigCover) {
            AvatarLoader.load(item.mImgUrl, holder.thumbnail,
                    AvatarLoader.placeholder(R.drawable.default_dance_cover));
            String titleText = String.format("%d. %s", position + 1, item.mName);
            if (item.isNew) {
                // Two spaces are prepended and the span replaces only the first, index 0 to 1,
                // with the drawable, while the second keeps a gap; item 0 named X reads as badge,
                // space, "1. X".
                SpannableString spanName = new SpannableString("  " + titleText);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_new_video_big);
                // Bounds are set to the intrinsic size so the span has a size to measure and draw.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                spanName.setSpan(new NewBadgeSpan(drawable), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.title.setText(spanName);
            } else {
                holder.title.setText(titleText);
            }
        } else {
            AvatarLoader.load(item.mImgUrl, holder.thumbnail);
            holder.title.setText(String.format("%d. %s", position + 1, item.mName));
            // In the small layout the separate badge view is toggled; it exists because
            // getItemView found it while bigCover was false.
            holder.newBadge.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * There is no enabled or edit check here; a disabled button receives no clicks. Series open a
     * popup over mEpisodesList at the bottom centre of the decor view, while single videos are
     * queued with sourceBean as parent and the button switches to added at once.
     */
    private void onDownloadClick(final CommonBean bean, final VideoViewHolder holder) {
        if (0 < bean.epCount) {//电视剧
            DownEpisodesPopup downEpisodesPopup = new DownEpisodesPopup(activity, false, bean, bean.mEpisodesList);
            // 顶层view显示 pop
            downEpisodesPopup.showAtOffset(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {//单个视频
            DownloadManager2.getInstance().downloadTask(sourceBean, bean);

            holder.downText.setText("已添加");
            holder.downLayout.setSelected(true);
            holder.downLayout.setEnabled(false);
        }

    }

    /**
     * Big-cover layout when bigCover is set, otherwise the standard one.
     */
    private int getLayoutId() {
        return bigCover ? R.layout.item_list_video_big : R.layout.item_list_video;
    }

    private void bindDownloadState(final CommonBean bean, final VideoViewHolder holder) {
        boolean downloadable = isDownloadable(bean);
        holder.downLayout.setVisibility(downloadable ? View.VISIBLE : View.GONE);
        if (downloadable) {
            // The result is treated as already added, setting the added label and disabling the
            // button; series are forced to false so their button always opens the popup.
            boolean downloaded = DownloadManager2.getInstance().isDownloadable(bean.mRid);
            downloaded = bean.epCount > 0 ? false : downloaded;

            holder.downText.setText(downloaded ? "已添加" : "下载");
            holder.downLayout.setSelected(downloaded);
            holder.downLayout.setEnabled(!downloaded);
            holder.downLayout.setOnClickListener(v -> onDownloadButtonClick(bean, holder, v));
        }
    }
    private void bindPraise(final CommonBean bean, final VideoViewHolder holder) {
        // The praise state is looked up by the item's mRid on each bind.
        boolean praised = PraiseController.hasPraised(2, bean.mRid);

        // When the item is marked praised but its count is still 0, the label shows "1"; in every
        // other case it shows the formatted count.
        holder.praiseText.setText(praised && bean.mPraiseCount == 0 ? "1" : CountFormatter.format(bean.mPraiseCount));
        holder.praiseLayout.setSelected(praised);
        holder.praiseLayout.setOnClickListener(v -> {
            // Logged-out users get an analytics event and are sent to the login flow, and nothing
            // is collected.
            if (!UserManager.getInstance().isLoggedIn()) {
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "收藏");
                PhoneLoginUtils.getInstance().login(10004);
                return;
            }
            if (bean == null) {
                return;
            }
            if (holder.praiseLayout == null) {
                return;
            }

            // The label and selected state are not changed here; they follow on the next bind.
            PraiseController.collectVideo(bean.mRid, -1, ResType.Video);
        });
    }

    /**
     * Null counts as not downloadable; otherwise a non-empty mDUrl is required.
     */
    private boolean isDownloadable(CommonBean bean) {
        if (bean != null) {
            return !StringUtils.isEmpty(bean.mDUrl);
        }
        return false;
    }

    /**
     * item 点击的时候，播放视频
     *
     * @param position 播放位置。
     */
    private void onItemClick(int position, View v) {
        // The base class's listener, if set, is told first; playback starts whether or not it
        // exists.
        if (listener != null) {
            listener.onItemClick(v, getItem(position), position);
        }
        playVideo(sourceBean, position);
    }

    private void onDownloadButtonClick(final CommonBean bean, final VideoViewHolder holder, View v) {
        onDownloadClick(bean, holder);
    }

    /**
     * 播放视频
     *
     * @param item     播放单元
     * @param position 播放位置。
     */
    private void playVideo(CommonBean item, int position) {
        // Sets isVideoPlayLoad to true, where the history adapters set it to false, then hands the
        // player sourceBean, the base class's items and the clicked position.
        AppState.isVideoPlayLoad = true;
        PlayerManager.getVideoController().play(item, items, position);
    }

    /**
     * Holds one row's child views; newBadge is null for big-cover rows.
     */
    private static class VideoViewHolder {
        private ImageView thumbnail;
        private ImageView newBadge;

        private TextView playCount;
        //集数或时长
        private TextView tracks;
        private TextView title;
        private TextView shareText;
        private TextView downText;
        private TextView praiseText;

        private LinearLayout shareLayout;
        private LinearLayout downLayout;
        private LinearLayout praiseLayout;
    }
}
