/*
 * Adapts a list of CommonBean watch-history records to list rows, each with a thumbnail, a
 * numbered title, progress, length and play count, plus share and download buttons. getView builds
 * or reuses a HistoryViewHolder and hands it to bindView, which fills the row and re-attaches
 * click handlers for the current position. A shared editMode flag switches row clicks between
 * starting playback and toggling each bean's isSelect flag. selectAll and setEditMode change that
 * state in bulk, refresh the visible rows and report counts to the HistoryEditListener, while the
 * selection accessors read isSelect straight from the beans.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.view.Gravity;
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
import com.melnodex.oldboy.ui.popup.DownEpisodesPopup;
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
 * Row data, getItem, data and longClickListener come from BaseListAdapter; selection lives in each
 * bean's isSelect field rather than in the views, so it is kept when rows are recycled.
 */
public class HistoryAdapter extends BaseListAdapter<CommonBean> {
    private LayoutInflater inflater;
    /**
     * Read by bindView and by the click handlers at click time, so a change affects rows already
     * on screen, though their select icons only change after a refresh.
     */
    private boolean editMode = false;
    /**
     * May be null; every call on it is guarded.
     */
    private HistoryEditListener editListener;
    /**
     * Used only to host the episode download popup; inflation uses MainActivity.Instance instead.
     */
    private Activity activity;

    public HistoryAdapter(Activity act) {
        super();
        activity = act;
        // Inflates from MainActivity.Instance rather than act, so that static must already be set
        // when the adapter is built.
        inflater = LayoutInflater.from(MainActivity.Instance);
    }

    /**
     * Compares a count with the list size; callers pass the selected count, so this gives the
     * all-selected flag, e.g. 4 of 4 gives true and 3 of 4 false, and an empty list with nothing
     * selected also gives true.
     */
    private boolean isLastPosition(int position) {
        return position == getData().size();
    }

    /**
     * Called on every getView, recycled views included, so every field and listener is set again
     * here; the listeners capture this call's position and item, replacing those left from the
     * row's earlier use.
     */
    private void bindView(HistoryViewHolder holder, final int position, View view) {
        final CommonBean item = getItem(position);
        // When getItem gives null the row is left untouched, so a recycled view keeps its earlier
        // content.
        if (item == null) {
            return;
        }
        AvatarLoader.load(item.mImgUrl, holder.thumbnail);
        // Numbers rows from 1: position 0 with name X shows "1. X".
        holder.title.setText(String.format("%d. %s", position + 1, item.mName));

        // Only the single-video branch below uses this value.
        int lastPostion = PlayRecordUtils.getPlayPosition(item);

        // Items with a positive epCount are series and show the last watched episode and the
        // total; other items show the saved position and their length as durations.
        if (item.epCount > 0) { //电视剧
            int lastEpisode = PlayRecordUtils.getPlayEpisode(item);
            // The stored episode value is shown plus one, so a stored 4 reads as episode 5.
            holder.playTime.setText("观看至第" + (lastEpisode + 1) + "集");
            holder.duration.setText("共" + item.epCount + "集");
        } else { //单个视频
            holder.playTime.setText("观看至" + DurationFormatter.format(lastPostion));
            holder.duration.setText(DurationFormatter.format(item.mDuration));
        }

        holder.playCount.setText(CountFormatter.format(item.mPlayCount));
        // The icon is visible only in edit mode, but its selected state always mirrors the bean so
        // it is already correct when edit mode is turned on.
        holder.selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.selectIcon.setSelected(item.isSelect);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Reads the bean at the captured position, the same one bindView drew for this
                    // row.
                    CommonBean clickItem = data.get(position);
                    // Toggles in place and updates only this row's icon; the count is then
                    // recomputed over the whole list rather than tracked step by step.
                    clickItem.isSelect = !clickItem.isSelect;
                    holder.selectIcon.setSelected(clickItem.isSelect);

                    if (editListener != null) {
                        int selectedCount = countSelected();
                        editListener.onSelectionChanged(isLastPosition(selectedCount), selectedCount);
                    }

                    // The analytics event fires only when a row becomes selected, not on
                    // deselection.
                    if(clickItem.isSelect){
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_HISTORY_ITEM_SELECT");
                    }
                } else {
                    // Outside edit mode, playback gets the clicked bean, the whole history list
                    // and this position, after isVideoPlayLoad is set to false.
                    AppState.isVideoPlayLoad = false;
                    PlayerManager.getVideoController().play(item, data, position);
                }
            }
        });
        // The long-click listener comes from BaseListAdapter and is shared by all rows.
        view.setOnLongClickListener(longClickListener);
        bindDownloadState(item, holder);
        // Share is shown only to logged-in users; its click does nothing in edit mode.
        holder.shareLayout.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        holder.shareLayout.setOnClickListener(v -> onShareClick(item, v));

    }

    /**
     * Linear scan over all beans, run after each selection toggle and on entering edit mode.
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
     * The button appears only when the bean has a non-empty mDUrl; when it is hidden no click
     * listener is set.
     */
    private void bindDownloadState(final CommonBean bean, final HistoryViewHolder holder) {
        boolean downloadable = isDownloadable(bean);
        holder.downLayout.setVisibility(downloadable ? View.VISIBLE : View.GONE);
        if (downloadable) {
            // The result of this call is treated as already added: true shows the added label and
            // disables the button.
            boolean downloaded = DownloadManager2.getInstance().isDownloadable(bean.mRid);
            // Series are never marked as added, so their button stays enabled and opens the
            // episode popup on each click.
            downloaded = bean.epCount > 0 ? false : downloaded;

            holder.downText.setText(downloaded ? "已添加" : "下载");
            holder.downLayout.setSelected(downloaded);
            holder.downLayout.setEnabled(!downloaded);
            holder.downLayout.setOnClickListener(v -> onDownloadButtonClick(bean, holder, v));
        }
    }

    /**
     * A null bean counts as not downloadable.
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
     * Edit mode blocks downloads here and again in onDownloadClick.
     */
    private void onDownloadButtonClick(final CommonBean bean, final HistoryViewHolder holder, View v) {
        if (editMode) { //编辑状态下，不响应下载事件
            return;
        }
        onDownloadClick(bean, holder);
    }

    private void onDownloadClick(final CommonBean bean, final HistoryViewHolder holder) {
        // A disabled button means this row's single video was already queued.
        if (!holder.downLayout.isEnabled() || editMode) {
            return;
        }

        // Series show a popup listing bean.mEpisodesList, anchored at the bottom centre of the
        // activity's decor view; nothing is queued here.
        if (0 < bean.epCount) {//电视剧
            DownEpisodesPopup downEpisodesPopup = new DownEpisodesPopup(activity, false, bean, bean.mEpisodesList);
            // 顶层view显示 pop
            downEpisodesPopup.showAtOffset(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {//单个视频
            // The task's parent record is built one level up from the item: its mPid becomes the
            // parent's mRid, its mPPid the parent's mPid, and its mPname the parent's name.
            CommonBean channelBean = new CommonBean();
            channelBean.mRid = bean.mPid;
            channelBean.mPid = bean.mPPid;
            channelBean.mName = bean.mPname;

            DownloadManager2.getInstance().downloadTask(channelBean, bean);

            // The button switches to the added state right away instead of waiting for a rebind;
            // the next bind recomputes it from DownloadManager2.
            holder.downText.setText("已添加");
            holder.downLayout.setSelected(true);
            holder.downLayout.setEnabled(false);
        }

    }


    /**
     * Collects mRid of each selected bean in list order; the list is empty when nothing is
     * selected.
     */
    public List<Integer> getSelectedIds(){
        List<Integer> ids = new ArrayList<>();
        for (CommonBean bean : getData()) {
            if (bean.isSelect) {
                ids.add(bean.mRid);
            }
        }
        return ids;
    }

    /**
     * Each selected id is followed by a bar, so ids 3 and 7 give "3|7|" with a trailing bar, and
     * no selection gives an empty string.
     */
    public String getSelectedIdsText(){
        StringBuilder sb = new StringBuilder();
        for (CommonBean bean : getData()) {
            if (bean.isSelect) {
                sb.append(bean.mRid);
                sb.append("|");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the bean objects themselves, so changes made to them show in the adapter's data.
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
     * Flags are set before the visible rows are refreshed so the rebinding reads them; the
     * listener gets select and either the full size or 0, without a recount.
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
     * editMode is set before the refresh so rebound rows show or hide the select icon. Entering
     * reports the existing selection; leaving clears every flag after the refresh, which is not
     * visible because the icons are then hidden, and reports zero.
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
     * Builds a holder once per inflated view and stores it as the view's tag; recycled views reuse
     * it, and bindView refills them either way.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder = null;
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned view itself.
            convertView = inflater.inflate(R.layout.item_list_history, parent, false);

            holder = new HistoryViewHolder();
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
            holder = (HistoryViewHolder) convertView.getTag();
        }

        bindView(holder, position, convertView);
        return convertView;
    }

    /**
     * onEditModeChanged is called before onSelectionChanged when edit mode changes;
     * onSelectionChanged receives whether every row is selected and the selected count.
     */
    public interface HistoryEditListener {
        public void onEditModeChanged(boolean isEditMode);

        public void onSelectionChanged(boolean isAllSelected, int selectedCount);
    }

    /**
     * Caches a row's child views found in getView so bindView avoids repeated findViewById calls.
     */
    private static class HistoryViewHolder {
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
