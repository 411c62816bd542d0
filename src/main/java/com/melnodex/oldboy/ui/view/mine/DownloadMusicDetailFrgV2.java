/*
 * Shows the user's downloaded and in-progress items, lets them pause, resume, delete and play
 * them, and keeps each row in step with download and player events. createContentView2 inflates
 * the layout, wires the list and registers a download observer and a player listener, which
 * onDestroyView detaches again. initData fills allBeans from DownloadManager, copies the completed
 * entries into completedBeans (the audio playlist), and builds the footer with the pause-all and
 * delete-all controls at most once per fragment instance. Row clicks branch on each item's
 * download state, and several actions check storage access first; without it they may open a
 * ConfirmDialog whose listener carries the pending action.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.media.PlayerEvents.PlayerListener;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DownloadAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.widget.audio.CirclePlay;
import com.melnodex.oldboy.utils.AppUtils;
import com.melnodex.ui.utils.ClickFilter;
import com.melnodex.ui.utils.ListViewUtils;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class DownloadMusicDetailFrgV2 extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created in initListView; initData returns early while adapter is still null, so data is
     * never loaded before the view exists.
     */
    ListView listView = null;
    DownloadAdapter adapter = null;
    private View rootView = null;
    /**
     * Stays null until the footer is set up inside the posted runnable, which is why every label
     * update checks it first.
     */
    private DuoMaskButton pauseAllButton = null;
    /**
     * Every item returned by DownloadManager, in row order; adapter.setData receives this same
     * list, so an index here is also the row position used by refreshItem and onItemClick.
     */
    CommonBeanList allBeans = new CommonBeanList();
    /**
     * Set once the footer has been built, so later initData calls do not append a second footer.
     */
    private boolean footerInitialized = false;
    /**
     * Only the items whose state is COMPELETED; it serves as the audio playlist, so playback
     * positions index into this list rather than into allBeans.
     */
    private List<CommonBean> completedBeans = new ArrayList<>();
    private TextView storagePathView;
    private static final String TAG = "DownloadMusicDetailFrgV2";

    @Override
    protected String getTitle() {
        return "";
    }


    private void initListView(View view) {
        View deleteAllButton = view.findViewById(R.id.download_delete_all_btn);
        deleteAllButton.setOnClickListener(this);
        adapter = new DownloadAdapter();
        adapter.setClickListener(this);
        listView = (ListView) view.findViewById(R.id.download_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Linear scan returning the index of the first bean with the given rid, or -1; for rids [5, 9,
     * 9] and 9 it returns 1.
     */
    final int findPositionByRid(int Rid) {
        for (int id = 0; id < allBeans.size(); id++) {
            CommonBean e = allBeans.get(id);
            if (e.mRid == Rid)
                return id;
        }
        return -1;
    }

    /**
     * 删除单个
     *
     * @param bean
     */
    private void confirmDelete(final CommonBean bean) {
        // Only the confirm button calls removeBean; the cancel button has a null listener and just
        // closes the dialog.
        DuoDialogBuilder.create(getAct(), R.id.common_dialog).show("提示", "确定要删除吗？", new DialogButton[]{new DialogButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBean(bean);
            }
        }), new DialogButton("取消", null)});

    }

    /**
     * 删除全部
     */
    public void confirmDeleteAll() {
        // The confirm action is a DeleteAllConfirmListener holding this fragment.
        DuoDialogBuilder.create(getAct(), R.id.common_dialog).show("提示", "确定要全部删除吗？", new DialogButton[]{new DialogButton("确定",
                new DeleteAllConfirmListener(this)), new DialogButton("取消", null)});
    }

    /**
     * Events that arrive after the fragment has lost its host are ignored; only results -13 and
     * -100 trigger retry(), and any other code does nothing.
     */
    public void onDownloadEvent(int result) {
        if (getHost() == null)
            return;
        switch (result) {
            case -13:
            case -100:
                retry();
                break;
        }
    }


    @Override
    protected View createContentView2(ViewGroup containerView) {
        rootView = getInflater().inflate(R.layout.fragment_download, containerView, false);
        setState(STATE_SUCCESS);
        initListView(rootView);
        // Registered together with the view, so onDestroyView can pair each attach and addListener
        // with a detach and removeListener.
        MessageManager.getInstance().attach(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        AudioPlayerImpl.getInstance().addListener(playerListener);
        return rootView;
    }

    protected void onFirstShow() {
    }


    @Override
    public final void initData() {
        if (getHost() == null || adapter == null) {
            return;
        }

        // The same -13 argument is passed to pauseAll and startAll, so all three calls work on the
        // same set of downloads.
        List<CommonBean> beans = DownloadManager.getInstance().getBeans(-13);
        if (beans != null && beans.size() > 0) {
            // Both lists are cleared before refilling, so repeated initData calls do not duplicate
            // rows or playlist entries.
            allBeans.clear();
            completedBeans.clear();
            for (CommonBean tmp : beans) {
                tmp.mFrPath = "下载";//记录来源页面.
                allBeans.add(tmp);
                if (tmp.mDownloadState == DownloadState.COMPELETED) {
                    completedBeans.add(tmp);
                }
            }


            adapter.setData(allBeans);
            setState(STATE_SUCCESS);

            if (footerInitialized) {
                return;
            }
            // Posted so the ListView has finished its layout and the first and last visible
            // positions are valid. For example, if rows 0 to 7 are visible, fillSize is 7: with 10
            // items 9 > 7, so the list overflows and the footer is appended to the list; with 6
            // items 5 <= 7, so the layout's fixed footer is shown instead.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    int lastIndex = listView.getLastVisiblePosition();
                    int firstIndex = listView.getFirstVisiblePosition();
                    int fillSize = lastIndex - firstIndex;
                    if ((adapter.getCount() - 1) > fillSize) {
                        addListFooter();
                    } else {
                        bindFooterViews();
                    }
                    footerInitialized = true;
                    if (pauseAllButton != null) {
                        // Repeated inside the runnable because pauseAllButton only exists once the
                        // footer has been built; the later update outside covers subsequent calls.
                        String pauseAllBtnTxt = isAnyDownloading() ? "全部暂停" : "全部开始";
                        pauseAllButton.setText(pauseAllBtnTxt);
                    }
                }
            });

        } else {
            setState(STATE_EMPTY);
        }
        if (pauseAllButton != null) {
            String pauseAllBtnTxt = isAnyDownloading() ? "全部暂停" : "全部开始";
            pauseAllButton.setText(pauseAllBtnTxt);
        }

        // The playing row is marked only while the player is active and CURRENT_AUDIO_PLAY_PAGE
        // equals -2; the bean gets play status 1, the player's current position as its progress,
        // and the list scrolls to it.
        if (AudioPlayerImpl.getInstance().isPlaying()
                && DeviceInfo.CURRENT_AUDIO_PLAY_PAGE == -2) {
            int currentIndex = findAllPositionByRid(PlayerManager.audio().getCurrentBean().mRid);
            // The player's current item is located in allBeans by rid. When it is not found,
            // the playing marker and the seek to that row are skipped.
            if (currentIndex < 0) {
                return;
            }
            int audioId = PlayerManager.audio().getCurrentBean().mRid;
            int currentProgress = AudioPlayerImpl.getInstance().getCurrentPosition();
            CommonBean item = allBeans.get(currentIndex);
            item.mPlayStatus = 1;
            long playProgress = item.mPlayProgress = currentProgress;

            CirclePlay circlePlay = adapter.circlePlay;
            if (circlePlay != null) {
                circlePlay.setProgress(playProgress);
            }
            adapter.setPlayingRid(audioId);
            listView.setSelection(currentIndex);
        }
    }


    /**
     * Inflates a separate footer layout with no parent and adds it to the list. Delete-all is
     * shown only when every item is completed; for 4 items with 4 completed it is delete-all, and
     * with 3 completed it is pause-all.
     */
    private void addListFooter() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View footView = inflater.inflate(R.layout.download_page_footer, null, false);
        Button deleteAllButton = (Button) footView.findViewById(R.id.delete_all_btn);
        deleteAllButton.setOnClickListener(this);
        storagePathView = (TextView) footView.findViewById(R.id.tv_video_path);
        pauseAllButton = (DuoMaskButton) footView.findViewById(R.id.download_pause_all_btn);
        pauseAllButton.setOnClickListener(this);
        if (allBeans.size() == completedBeans.size()) {
            deleteAllButton.setVisibility(View.VISIBLE);
            pauseAllButton.setVisibility(View.GONE);
        } else {
            deleteAllButton.setVisibility(View.GONE);
            pauseAllButton.setVisibility(View.VISIBLE);
        }
        // The path depends on storage access, and the "/storage/emulated/0" prefix is replaced by
        // a phone-storage label for display.
        String downloadPath = AppUtils.hasStorageAccess() ? StoragePaths.BasePath + StoragePaths.HOME_PATH + "/download/"
                :  StoragePaths.BaseSDFilesPath + "/download/";
        downloadPath = downloadPath.replace("/storage/emulated/0", "手机存储");
        storagePathView.setText("存储位置：" + downloadPath);
        listView.addFooterView(footView);

    }

    /**
     * Uses the footer views already present in rootView instead of adding a list footer, and makes
     * ll_footer_view visible; the button visibility rule and path text match addListFooter.
     */
    private void bindFooterViews() {
        pauseAllButton = (DuoMaskButton) rootView.findViewById(R.id.download_pause_all_btn);
        pauseAllButton.setOnClickListener(this);

        LinearLayout footView = (LinearLayout) rootView.findViewById(R.id.ll_footer_view);
        footView.setVisibility(View.VISIBLE);
        Button deleteAllButton = (Button) rootView.findViewById(R.id.delete_all_btn);
        deleteAllButton.setOnClickListener(this);
        storagePathView = (TextView) rootView.findViewById(R.id.tv_video_path);
        if (allBeans.size() == completedBeans.size()) {
            deleteAllButton.setVisibility(View.VISIBLE);
            pauseAllButton.setVisibility(View.GONE);
        } else {
            deleteAllButton.setVisibility(View.GONE);
            pauseAllButton.setVisibility(View.VISIBLE);
        }
        String downloadPath = AppUtils.hasStorageAccess() ? StoragePaths.BasePath + StoragePaths.HOME_PATH + "/download/"
                :  StoragePaths.BaseSDFilesPath + "/download/";
        downloadPath = downloadPath.replace("/storage/emulated/0", "手机存储");
        storagePathView.setText("存储位置：" + downloadPath);

    }

    /**
     * Returns true at the first bean whose isDownloading() is true, and false for an empty list.
     */
    public Boolean isAnyDownloading() {
        if (allBeans == null || allBeans.size() == 0) {
            return false;
        }
        for (CommonBean tmp : allBeans) {
            if (tmp.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Receives clicks both from adapter rows, registered through setClickListener, and from
        // the header and footer buttons.
        switch (v.getId()) {
            case R.id.mCirclePlayView:
                PlayerManager.audio().togglePlay();
                break;
            case R.id.download_delete_btn: {
                // The delete button's tag carries its row position as an Integer; if the adapter
                // has no item there, nothing happens.
                Integer position = (Integer) v.getTag();
                CommonBean tmp = adapter.getItem(position);
                if (tmp == null)
                    return;
                confirmDelete(tmp);
                break;
            }
            // Both delete-all buttons, the one wired in initListView and the footer one, take the
            // same path.
            case R.id.download_delete_all_btn:
            case R.id.delete_all_btn:
                AnalyticsManager.Ins_Analytics.sendEvent("event_click_delete_all");
                confirmDeleteAll();
                break;
            case R.id.download_pause_all_btn:
                // With storage access the toggle runs at once; otherwise a ConfirmDialog is shown
                // and PauseAllDialogListener handles the answer.
                if (AppUtils.hasStorageAccess()) {
                    togglePauseAll();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(getAct(), false);
                    dialog.show();
                    dialog.setListener(new PauseAllDialogListener(this));
                }

                break;

        }
    }

    private PlayerListener playerListener = new MusicPlayStateListener(this);

    /**
     * Copies the sizes and progress into the matching bean in allBeans, marks it DOWNLODING and
     * redraws only that row; beans with an unknown rid are ignored.
     */
    public void updateProgress(CommonBean bean, int progress) {
        if (bean == null || getHost() == null || allBeans == null) {
            return;
        }
        int position = findAllPositionByRid(bean.mRid);
        if (position == -1) {
            return;
        } else {
            CommonBean existBean = allBeans.get(position);
            existBean.mFileSize = bean.mFileSize;
            existBean.mDownloadSize = bean.mDownloadSize;
            existBean.mDlProgress = progress;
            existBean.mDownloadState = DownloadState.DOWNLODING;
            ListViewUtils.refreshItem(listView, adapter, position);
        }
    }

    /**
     * Removes the bean from the playlist, deletes its download by pid and rid, stops audio
     * playback and clears the playing rid in both the adapter and PlayerManager, then drops the
     * row. Any deletion stops playback, even of a different item. An exception is only printed, so
     * the steps after the failing one are skipped.
     */
    void removeBean(final CommonBean bean) {
        if (bean == null) {
            return;
        }
        try {
            completedBeans.remove(bean);
            DownloadManager.getInstance().delete(bean.mPid, bean.mRid);
            PlayerManager.audio().stop();
            adapter.setPlayingRid(-1);
            PlayerManager.setCurrentRid(-1);
            if (adapter.removeItem(bean)) {
                adapter.refresh();
            }
            if (allBeans != null) {
                allBeans.remove(bean);
            }
            if (adapter.getCount() == 0) {
                setState(STATE_EMPTY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the new state into the matching bean. On COMPELETED it also copies the file size,
     * sets progress to 100 and inserts the bean into completedBeans at pos, or appends it when pos
     * is past the end: with 2 completed beans, pos 5 appends and pos 1 inserts at index 1. An
     * unknown rid changes nothing.
     */
    public void onStateChanged(final CommonBean bean, final DownloadState finalState) {
        AppLog.debug("dltrace", bean.mName + "::" + finalState);
        if (allBeans != null) {
            int pos = findAllPositionByRid(bean.mRid);
            if (pos != -1) {
                CommonBean tmp = allBeans.get(pos);
                tmp.mDownloadState = finalState;
                if (finalState == DownloadState.COMPELETED) {
                    tmp.mFileSize = bean.mFileSize;
                    tmp.mDlProgress = 100;
                    if (pos > completedBeans.size() - 1) {
                        completedBeans.add(tmp);
                    } else {
                        completedBeans.add(pos, tmp);
                    }
                }
                ListViewUtils.refreshItem(listView, adapter, pos);
                if (pauseAllButton != null) {
                    String pauseAllBtnTxt = isAnyDownloading() ? "全部暂停" : "全部开始";
                    pauseAllButton.setText(pauseAllBtnTxt);
                }
            }
        }

    }

    /**
     * The bean is marked WAITING locally right after resume, so the row shows the new state before
     * the next state event arrives.
     */
    public void restartDownload(CommonBean bean, int position) {
        DownloadManager.getInstance().resume(bean.mRid);
        bean.mDownloadState = DownloadState.WAITING;
        ListViewUtils.refreshItem(listView, adapter, position);
        if (pauseAllButton != null) {
            String pauseAllBtnTxt = isAnyDownloading() ? "全部暂停" : "全部开始";
            pauseAllButton.setText(pauseAllBtnTxt);
        }
    }

    private final int findCompletedIndex(final int mRid) {
        // Gives the bean's index within completedBeans, which playAudio passes as the playlist
        // position.
        return CollectionUtils.indexOf(completedBeans, new CompletedRidMatcher(this, mRid));
    }

    private int findAllPositionByRid(int rid) {
        // Callers treat a negative result as not found: updateProgress and onStateChanged compare
        // against -1, and initData checks for < 0.
        return CollectionUtils.indexOf(allBeans, new BeanRidMatcher(this, rid));
    }

    private DownloadObserver downloadObserver = new MusicDownloadObserver(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The download observer and the player listener added in onCreateView are detached here.
        MessageManager.getInstance().detach(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        AudioPlayerImpl.getInstance().removeListener(playerListener);
    }

    /**
     * If anything is downloading, everything is paused. Otherwise startAll runs as soon as any
     * bean is not yet completed, and it returns without updating the label. When all are complete
     * a toast is shown instead. An empty list returns before any label update.
     */
    public void togglePauseAll() {
        AnalyticsManager.Ins_Analytics.sendEvent("event_click_pause_start", pauseAllButton.getText().toString());
        if (isAnyDownloading()) {
            DownloadManager.getInstance().pauseAll(-13);
        } else {
            if (allBeans == null || allBeans.size() == 0) {
                return;
            }
            for (CommonBean bean : allBeans) {
                if (bean.mDownloadState != DownloadState.COMPELETED) {
                    DownloadManager.getInstance().startAll(-13);
                    return;
                }
            }
            ToastUtils.showMessage("舞曲已全部下载完");
        }
        if (pauseAllButton != null) {
            String pauseAllBtnTxt = isAnyDownloading() ? "全部暂停" : "全部开始";
            pauseAllButton.setText(pauseAllBtnTxt);
        }
    }

    /**
     * Video plays with the whole allBeans list as its playlist and the row position. Without
     * storage access, only items that do not need it play directly; the others go through a
     * ConfirmDialog whose listener keeps the bean and position.
     */
    private void playVideo(CommonBean bean, int position) {
        if (AppUtils.hasStorageAccess()) {
            AppState.isVideoPlayLoad = false;
            // The row position is passed with the full list allBeans as the playlist, as in the
            // branch without storage access.
            PlayerManager.video().play(bean, allBeans, position);
        } else {
            if (!DownloadManager.getInstance().needsStorageAccess(bean.mRid)) {
                AppState.isVideoPlayLoad = false;
                PlayerManager.video().play(bean, allBeans, position);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(getAct(), false);
                dialog.show();
                dialog.setListener(new PlayVideoDialogListener(this, bean, position));
            }
        }

    }

    /**
     * Resumes FAILED or PAUSE rows, using the same storage-access gate as playback, with
     * ResumeDialogListener for the dialog case.
     */
    public void onItemAction(CommonBean bean, int position) {
        if (AppUtils.hasStorageAccess()) {
            restartDownload(bean, position);
        } else {
            boolean isVip = DownloadManager.getInstance().needsStorageAccess(bean.mRid);
            if (isVip) {
                ConfirmDialog dialog = new ConfirmDialog(getAct(), false);
                dialog.show();
                dialog.setListener(new ResumeDialogListener(this, bean, position));
            } else {
                restartDownload(bean, position);
            }
        }

    }


    /**
     * Returns the field itself, so callers see later additions and removals.
     */
    public List<CommonBean> getCompletedBeans() {
        return completedBeans;
    }

    /**
     * The playlist position is the bean's index in completedBeans, not its row index. For rows [A
     * downloading, B completed, C completed], clicking C at row 2 plays completed index 1.
     */
    private void playAudio(CommonBean bean, int position) {
        final int currentRid = bean.mRid;
        int completedPosition = findCompletedIndex(currentRid);
        if (AppUtils.hasStorageAccess()) {
            PlayerManager.audio().play(null, getCompletedBeans(), completedPosition);
        } else {
            if (!DownloadManager.getInstance().needsStorageAccess(bean.mRid)) {
                // The index within the completedBeans playlist is passed here as well.
                PlayerManager.audio().play(null, getCompletedBeans(), completedPosition);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(getAct(), false);
                dialog.show();
                dialog.setListener(new PlayAudioDialogListener(this, completedPosition));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Positions at or beyond allBeans.size() come from a footer added with addFooterView and
        // are ignored.
        if (allBeans.size() <= i) {
            return;
        }
        CommonBean bean;
        bean = allBeans.get(i);
        if (bean == null)
            return;
        DownloadState downloadState = bean.mDownloadState;
        // Clicks closer together than 200 ms under this key are dropped, so a double tap cannot
        // pause and then resume a row.
        if (ClickFilter.canClick("DownloadController_OnItemClick", 200L)) {
            // FAILED and PAUSE rows resume, rows that are waiting, preparing or downloading pause
            // and are marked PAUSE locally, and COMPELETED rows play if their file is intact.
            switch (downloadState) {
                case FAILED:
                case PAUSE:
                    onItemAction(bean, i);
                    break;
                case WAITING:
                case PREPARING:
                case DOWNLODING:
                    DownloadManager.getInstance().pause(bean.mRid);
                    bean.mDownloadState = DownloadState.PAUSE;
                    ListViewUtils.refreshItem(listView, adapter, i);
                    if (pauseAllButton != null) {
                        String pauseAllBtnTxt = isAnyDownloading() ? "全部暂停" : "全部开始";
                        pauseAllButton.setText(pauseAllBtnTxt);
                    }
                    break;
                case COMPELETED:
                    //是否完整
                    boolean isFileCompleted = DownloadManager.getInstance().isFileComplete(bean.mRid);
                    if (isFileCompleted) {
                        if (ResType.Audio == bean.mResType) {
                            // Tapping the row that is already playing toggles play and pause
                            // instead of restarting it, and skips the analytics event.
                            if (adapter.getPlayingRid() == allBeans.get(i).mRid) {
                                PlayerManager.audio().togglePlay();
                                return;
                            }
                            playAudio(bean, i);
                            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WUQU_PLAY");
                        } else if (ResType.Video == bean.mResType) {
                            playVideo(bean, i);
                        }
                    } else {
                        // The file on disk is incomplete, so it cannot be played and must be
                        // downloaded again.
                        ToastUtils.showError("文件出错，请重新下载");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有下载舞曲";
    }

}
