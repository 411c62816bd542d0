/*
 * Binds watch-history beans to the same row layout as HistoryAdapter: a thumbnail, a numbered
 * title, progress, length and play count, with share and download buttons. getView builds or
 * reuses a CompactViewHolder and bindView refills it, re-attaching click handlers for the current
 * position. An editMode flag turns row clicks into isSelect toggles on the beans, reported through
 * HistoryEditListener. Outside edit mode only the first three rows start playback, with a play
 * list made of the first three beans. The download button always queues a single task and has no
 * episode popup.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.video.PlayRecordUtils;
import com.melnodex.ui.utils.ViewHelper;
import com.melnodex.ui.widget.PullAndLoadListView;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection lives in each bean's isSelect flag; data, getItem and longClickListener come from
 * BaseListAdapter.
 */
public class HistoryCompactAdapter extends BaseListAdapter<CommonBean> {
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * Read by the handlers at click time, so a change affects rows already shown.
     */
    private boolean editMode = false;
    private HistoryEditListener editListener;

    public HistoryCompactAdapter(Context ctx) {
        super();
        this.ctx = ctx;
        // Inflates from MainActivity.Instance, not ctx; that static must be set before
        // construction.
        inflater = LayoutInflater.from(MainActivity.Instance);
    }

    /**
     * True when the given count equals the list size; callers pass the selected count, so 3 of 3
     * gives true, and an empty list with none selected also gives true.
     */
    private boolean isLastPosition(int position) {
        return position == getData().size();
    }

    /**
     * Runs for every getView, recycled rows included, so all fields and listeners are set afresh
     * and the closures capture this position and item.
     */
    private void bindView(CompactViewHolder holder, final int position, View view) {
        final CommonBean item = getItem(position);
        if (item == null) {
            return;
        }
        AvatarLoader.load(item.mImgUrl, holder.thumbnail);
        // Numbering starts at 1: position 0 is shown as "1. " followed by the name.
        holder.title.setText(String.format("%d. %s", position + 1, item.mName));

        holder.playCount.setText(CountFormatter.format(item.mPlayCount));
        holder.selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.selectIcon.setSelected(item.isSelect);

        // Series show the total and the last watched episode plus one, so a stored 0 reads as
        // episode 1; single videos show the saved position and their length as durations.
        if (item.epCount > 0) {//电视剧
            holder.duration.setText("共" + item.epCount + "集");
            int lastEpisode = PlayRecordUtils.getPlayEpisode(item);
            holder.playTime.setText("观看至第" + (lastEpisode + 1) + "集");
        } else {//单个视频
            int lastPosition = PlayRecordUtils.getPlayPosition(item);
            holder.playTime.setText("观看至" + DurationFormatter.format(lastPosition));
            holder.duration.setText(DurationFormatter.format(item.mDuration));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Toggles the bean at the captured position, updates just this row's icon,
                    // then recounts the whole list for the listener.
                    CommonBean clickItem = data.get(position);
                    clickItem.isSelect = !clickItem.isSelect;
                    holder.selectIcon.setSelected(clickItem.isSelect);

                    if (editListener != null) {
                        int selectedCount = countSelected();
                        editListener.onSelectionChanged(isLastPosition(selectedCount), selectedCount);
                    }

                    // Analytics fire only on select, not on deselect.
                    if(clickItem.isSelect){
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_ITEM_SELECT");
                    }
                } else {
                    // Positions above 2 never start playback, as the play list below holds at most
                    // indices 0 to 2.
                    if(position > 2) {
                        return;
                    }
                    // The playlist is the first min(size, 3) beans: with 2 beans it holds both,
                    // with 10 only the first three, so the clicked position, at most 2, always
                    // falls inside it.
                    int size = data.size();
                    int mid = data.size() < 3 ? size : 3;
                    List<CommonBean> playList = new ArrayList<>();
                    for (int i = 0; i < mid; i++) {
                        playList.add(data.get(i));
                    }
                    // Playback starts with isVideoPlayLoad set to false, as in HistoryAdapter.
                    AppState.isVideoPlayLoad = false;
                    PlayerManager.getVideoController().play(item, playList, position);
                }
            }
        });
        view.setOnLongClickListener(longClickListener);
        bindDownloadState(item, holder);
        // Share is shown only for logged-in users; its clicks do nothing in edit mode.
        holder.shareLayout.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        holder.shareLayout.setOnClickListener(v -> onShareClick(item, v));
    }

    /**
     * Only the single-video path exists here, so a bean with epCount > 0 is queued as one task
     * too. The parent record moves the item's parent fields up a level: mPid to mRid, mPPid to
     * mPid, mPname to mName.
     */
    private void onDownloadClick(final CommonBean bean, final CompactViewHolder holder) {
        // Skips when the button was already set to added or edit mode is on.
        if (!holder.downLayout.isEnabled() || editMode) {
            return;
        }
        CommonBean channelBean = new CommonBean();
        channelBean.mRid = bean.mPid;
        channelBean.mPid = bean.mPPid;
        channelBean.mName = bean.mPname;

        DownloadManager2.getInstance().downloadTask(channelBean, bean);

        // Marks the button as added immediately; the next bind recomputes it from
        // DownloadManager2.
        holder.downText.setText("已添加");
        holder.downLayout.setSelected(true);
        holder.downLayout.setEnabled(false);
    }

    /**
     * Linear count over all beans, used after each toggle and on entering edit mode.
     */
    private int countSelected() {
        int selectedCount = 0;
        for (CommonBean bean : getData()) {
            if (bean.isSelect) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Shown only for beans with a non-empty mDUrl. The call's result is treated as already added
     * and forced to false for series, whose button therefore stays enabled.
     */
    private void bindDownloadState(final CommonBean bean, final CompactViewHolder holder) {
        boolean downloadable = isDownloadable(bean);
        holder.downLayout.setVisibility(downloadable ? View.VISIBLE : View.GONE);
        if (downloadable) {
            boolean downloaded = DownloadManager2.getInstance().isDownloadable(bean.mRid);
            downloaded = bean.epCount > 0 ? false : downloaded;

            holder.downText.setText(downloaded ? "已添加" : "下载");
            holder.downLayout.setSelected(downloaded);
            holder.downLayout.setEnabled(!downloaded);
            holder.downLayout.setOnClickListener(v -> onDownloadButtonClick(bean, holder, v));
        }
    }

    /**
     * Null counts as not downloadable.
     */
    private boolean isDownloadable(CommonBean bean) {
        if (bean != null) {
            return !StringUtils.isEmpty(bean.mDUrl);
        }
        return false;
    }

    private void onShareClick(CommonBean bean, View v) {
        if (!editMode) {
            ShareHelper.getInstance().shareVideo(MainActivity.Instance, bean);
        }
    }

    /**
     * Edit mode swallows download clicks before onDownloadClick, which checks it again.
     */
    private void onDownloadButtonClick(final CommonBean bean, final CompactViewHolder holder, View v) {
        if (editMode) { //编辑状态下，不响应下载事件
            return;
        }
        onDownloadClick(bean, holder);
    }

    /**
     * Returns the selected bean objects themselves, in list order.
     */
    public List<CommonBean> getSelectedBeans(){
        List<CommonBean> list = new ArrayList<>();
        for (CommonBean bean : getData()) {
            if (bean.isSelect) {
                list.add(bean);
            }
        }
        return  list;
    }


    /**
     * Sets every flag, refreshes the visible rows so their icons follow, then reports select with
     * the full size or 0 without recounting.
     */
    public void selectAll(PullAndLoadListView listView, boolean select) {
        for (CommonBean commonBean : getData()) {
            commonBean.isSelect = select;
        }
        ViewHelper.refreshVisibleItems(listView, this);
        if (editListener != null) {
            editListener.onSelectionChanged(select, select ? getData().size() : 0);
        }
    }

    /**
     * editMode must be set before the refresh so rebound rows show or hide the select icon.
     * Entering reports the current selection; leaving clears all flags and reports zero.
     */
    public void setEditMode(PullAndLoadListView listView, boolean isEdit) {
        this.editMode = isEdit;
        ViewHelper.refreshVisibleItems(listView, this);
        if(editListener != null) {
            editListener.onEditModeChanged(isEdit);
        }
        if(isEdit) {
            if(editListener != null) {
                int selectedCount = countSelected();
                editListener.onSelectionChanged(isLastPosition(selectedCount), selectedCount);
            }
        } else {
            for(CommonBean bean : getData()) {
                bean.isSelect = false;
            }
            if(editListener != null) {
                editListener.onSelectionChanged(false, 0);
            }
        }
    }

    public void setEditListener(HistoryEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Creates a CompactViewHolder only for new views and stores it as the tag; recycled views get
     * their tag back and are refilled by bindView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompactViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_history, parent, false);

            holder = new CompactViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_author);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.playCount = (TextView) convertView.findViewById(R.id.item_subtitle);
            holder.playTime = (TextView) convertView.findViewById(R.id.item_play_time);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_ll);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_iv);
            holder.duration = (TextView) convertView.findViewById(R.id.item_duration);
            holder.shareText = (TextView) convertView.findViewById(R.id.share_tv);

            holder.downLayout = (LinearLayout) convertView.findViewById(R.id.down_ll);
            holder.downText = (TextView) convertView.findViewById(R.id.down_tv);

            convertView.setTag(holder);
        } else {
            holder = (CompactViewHolder) convertView.getTag();
        }

        bindView(holder, position, convertView);
        return convertView;
    }

    /**
     * A separate type from HistoryAdapter's interface of the same name, so a listener must
     * implement this one to receive this adapter's events.
     */
    public interface HistoryEditListener {
        public void onEditModeChanged(boolean isEditMode);

        public void onSelectionChanged(boolean isAllSelected, int selectedCount);
    }

    /**
     * Child views looked up once per inflated row.
     */
    private static class CompactViewHolder {
        private ImageView thumbnail;
        private TextView title;
        private TextView playCount;
        private TextView duration;
        private TextView shareText;
        private TextView downText;

        private TextView playTime;
        private LinearLayout shareLayout;
        private LinearLayout downLayout;

        private ImageView selectIcon;
    }

}
