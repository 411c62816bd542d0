/*
 * Shows the items of one downloaded album (mResBean) as a list and keeps each row in step with
 * download and playback callbacks. It also lets the user pause, resume, delete, play or copy items
 * to a USB drive. createContentView2 inflates and binds the views and registers the download
 * observer and player listener, and onDestroyView unregisters both. initData fills mDownloadList
 * from DownloadManager and hands that same list to the adapter. Callbacks find a row by rid and
 * redraw only that row. USB events arrive through onMessageEvent on the main thread. Pause-all,
 * retry, copy and play ask for confirmation through ConfirmDialog, unless AppUtils.isPrivileged()
 * is true or needsCheck returns false.
 */
package com.melnodex.oldboy.ui.view.mine;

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
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.media.EmptyPlayerListener;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.device.usb.NoUsbDialog;
import com.melnodex.oldboy.device.usb.UsbCopyDialog;
import com.melnodex.oldboy.device.usb.UsbCopyManager;
import com.melnodex.oldboy.device.usb.UsbInfo;
import com.melnodex.oldboy.download.DownloadManager;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.UsbCopyDialogEvent;
import com.melnodex.oldboy.event.model.UsbCopyStateEvent;
import com.melnodex.oldboy.event.model.UsbEvent;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.PlayerEvents.PlayerListener;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DownloadAdapter2;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.utils.AppUtils;
import com.melnodex.ui.utils.ClickFilter;
import com.melnodex.ui.utils.ListViewUtils;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogBuilder;
import com.melnodex.common.util.FileUtils;
import com.melnodex.common.util.UrlUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专辑下载详情界面，管理专辑内的下载项
 */
public class DownloadDetailV2Frg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DownloadDetailV2Frg";
    private View mRootView = null;
    ListView mListView = null;
    DownloadAdapter2 mAdapter = null;

    private DuoMaskButton mPauseAllBtn = null;
    /**
     * Never null. It is the row source for the adapter, the index space for onItemClick, and the
     * queue passed to the audio and video players.
     */
    CommonBeanList mDownloadList = new CommonBeanList();
    /**
     * Created lazily in showUsbDialog and reused. It is dismissed and dropped when a UsbEvent with
     * count 0 arrives while it is showing.
     */
    private NoUsbDialog mUsbDialog;
    /**
     * Built once with the builder in showUsbCopyDialog. Later copies reuse it and reset its name,
     * total and progress.
     */
    private UsbCopyDialog mCopyDialog;

    private LinearLayout mUsbTipLayout;
    private TextView mUsbZoomText;
    private Button mUsbCloseBtn;

    /**
     * Registered on AudioPlayerImpl in createContentView2. Of its overrides, only onItemStarted
     * changes state here.
     */
    private PlayerListener mPlayerListener = new EmptyPlayerListener() {
        // no player event of this name; kept, unused
        public void onPlayerStatusChanged(int state) {
        }

        // no player event of this name; kept, unused
        public void onMusicDurationChanged(long duration) {
        }

        // no player event of this name; kept, unused
        public void onMusicPositionChanged(long position) {
        }

        // no player event of this name; kept, unused
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onItemStarted(boolean isAutoPlay, CommonBean data) {
            // If the started bean's rid is not in this album, index is -1 and is passed on to
            // setCurrentIndex unchanged.
            int index = indexOfRid(data.mRid);
            mAdapter.setPlayingRid(data.mRid);
            PlayerManager.setCurrentIndex(index);
            mAdapter.refresh();
        }

    };
    /**
     * Registered under MessageID.OBSERVER_DOWNLOAD. Its callbacks forward to the public update
     * methods below.
     */
    private DownloadObserver mDownloadObserver = new DownloadListener2() {
        // no download event of this name; kept, unused
        public void onDeleteRid(final CommonBean singerInfoBean) {
            onRidDeleted(singerInfoBean.mRid);
        }

        @Override
        public void onAlbumRemoved(int reqRid) {
            // Receives an album rid, so onRidDeleted closes this page only when it is the album
            // being shown.
            onRidDeleted(reqRid);
        }

        @Override
        public void onStateChanged(final CommonBean downloadedItem, final DownloadState state) {
            updateDownloadState(downloadedItem, state);
        }

        @Override
        public void onProgress(CommonBean bean, int progress) {
            updateProgress(bean, progress);
        }
    };

    public void onRidDeleted(int rid) {
        // Leaves the page when the deleted rid is this album's rid. A rid of -100 also leaves,
        // whatever album is shown.
        if (mResBean != null && (mResBean.mRid == rid || rid == -100)) {
            // 删除了自己，返回
            onLeftBtnClick();
        }
    }

    /**
     * Copies the reported sizes and percentage into the bean already held by mDownloadList instead
     * of replacing it, so the adapter's row object sees the change. Any progress report marks the
     * row DOWNLODING, whatever its earlier state.
     */
    public void updateProgress(CommonBean bean, int progress) {
        if (bean == null) {
            return;
        }
        if (mResBean == null) {
            return;
        }
        if (mDownloadList == null) {
            return;
        }
        // Returns early when the bean belongs to another album, because its rid is not found (-1).
        int index = findPositionByRid(bean.mRid);
        if (index == -1) {
            return;
        }
        final CommonBean item = mDownloadList.get(index);
        item.mFileSize = bean.mFileSize;
        item.mDownloadSize = bean.mDownloadSize;
        item.mDlProgress = progress;
        item.mDownloadState = DownloadState.DOWNLODING;
        // Redraws only the changed row, not the whole list.
        ListViewUtils.updateItem(mListView, mAdapter, index);
    }

    /**
     * Updates one row's state. The file size and a 100 progress are written only on COMPELETED;
     * other states keep the last reported progress.
     */
    public void updateDownloadState(final CommonBean bean, final DownloadState state) {
        AppLog.debug("devlog", bean.mName + "::" + state);
        if (mDownloadList == null) {
            return;
        }

        int index = findPositionByRid(bean.mRid);
        if (index == -1) {
            return;
        }

        final CommonBean item = mDownloadList.get(index);
        item.mDownloadState = state;
        if (state == DownloadState.COMPELETED) {
            item.mFileSize = bean.mFileSize;
            item.mDlProgress = 100;
        }
        ListViewUtils.updateItem(mListView, mAdapter, index);
        // Relabels the pause-all button from the whole list. If one item pauses while another
        // still downloads, L() stays true and the label stays "全部暂停".
        if (mPauseAllBtn != null) {
            mPauseAllBtn.setText(L() ? "全部暂停" : "全部开始");
        }
    }

    @Override
    protected View createContentView2(final ViewGroup root) {
        mRootView = getInflater().inflate(R.layout.fragment_download, root, false);
        // Marks the page successful before any data loads. initData may later switch it to
        // STATE_EMPTY.
        setState(STATE_SUCCESS);
        bindViews(mRootView);
        // Pairs with the unregister calls in onDestroyView. Without them, callbacks would keep
        // reaching this fragment's views after they are destroyed.
        MessageManager.getInstance().register(MessageID.OBSERVER_DOWNLOAD, mDownloadObserver);
        AudioPlayerImpl.getInstance().addListener(mPlayerListener);
        // Must run after bindViews, because it writes to mUsbTipLayout and mUsbZoomText.
        updateUsbState();
        return mRootView;
    }

    private void bindViews(View rootView) {
        // The pause-all button may be missing from the layout, hence the null checks wherever it
        // is used. The delete-all and close buttons are used without checks, so the layout must
        // contain them.
        mPauseAllBtn = (DuoMaskButton) rootView.findViewById(R.id.download_pause_all_btn);
        if (mPauseAllBtn != null) {
            mPauseAllBtn.setOnClickListener(this);
        }
        rootView.findViewById(R.id.download_delete_all_btn).setOnClickListener(this);
        mUsbTipLayout = (LinearLayout) rootView.findViewById(R.id.ry_usb_tip);
        mUsbZoomText = (TextView) rootView.findViewById(R.id.tv_usb_zoom);
        mUsbCloseBtn = (Button) rootView.findViewById(R.id.usb_copy_close_btn);
        mUsbCloseBtn.setOnClickListener(this);
        mAdapter = new DownloadAdapter2();
        // Row buttons such as delete and copy route to onClick, which reads the row position from
        // the view's tag.
        mAdapter.setClickListener(this);
        mListView = (ListView) rootView.findViewById(R.id.download_lv);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public List<CommonBean> getDownloadList() {
        return mDownloadList;
    }

    /**
     * Returns true as soon as one item reports isDownloading(). A null or empty list gives false.
     * The result decides both the pause-all label and whether toggleAllDownloads pauses or starts.
     */
    public Boolean L() {
        boolean isDownloading = false;

        if (mDownloadList != null) {
            if (mDownloadList.size() != 0) {
                Iterator<CommonBean> it = mDownloadList.iterator();
                while (it.hasNext()) {
                    CommonBean bean = it.next();
                    if (bean.isDownloading()) {
                        isDownloading = true;
                        break;
                    }
                }
            }
        }

        return isDownloading;
    }

    /**
     * Pauses the whole album if anything is downloading. Otherwise it calls startAll once, at the
     * first item that is not COMPELETED. For example, states [COMPELETED, PAUSE] call startAll,
     * while [COMPELETED, COMPELETED] only show the "已全部下载完" toast. An empty list does nothing.
     */
    public void toggleAllDownloads() {
        if (L()) {
            DownloadManager.getInstance().pauseAll(mResBean.mRid);
        } else {
            if (mDownloadList != null) {
                if (mDownloadList.size() == 0) {
                    return;
                }
                Iterator<CommonBean> it = mDownloadList.iterator();

                boolean hasPauseItem = false;
                while (it.hasNext()) {
                    CommonBean bean = it.next();
                    if (bean.mDownloadState != DownloadState.COMPELETED) {
                        DownloadManager.getInstance().startAll(mResBean.mRid);
                        hasPauseItem = true;
                        break;
                    }
                }
                if (!hasPauseItem) {
                    ToastUtils.showShort("已全部下载完");
                }
            }
        }
    }

    @Override
    public final void initData() {
        if (mResBean != null && mAdapter != null) {
            final List<CommonBean> list = DownloadManager.getInstance().getAlbumItems(mResBean.mRid);
            // A null result shows the empty page. A non-null but empty list still sets
            // STATE_SUCCESS with no rows.
            if (list != null) {
                mDownloadList.clear();
                for (CommonBean bean : list) {
                    // Stamps the album's path, name and rid onto each item as its parent fields
                    // before the item is listed and later handed to the players.
                    bean.mFrPath = mResBean.mFrPath;
                    bean.mPname = mResBean.mName;
                    bean.mPid = mResBean.mRid;
                    mDownloadList.add(bean);
                }
                mAdapter.setData(mDownloadList);
                setState(STATE_SUCCESS);
            } else {
                setState(STATE_EMPTY);
            }

            if (mPauseAllBtn != null) {
                mPauseAllBtn.setText(L() ? "全部暂停" : "全部开始");
            }
        }
    }


    protected void onRefresh() {

    }

    @Override
    protected String getTitle() {
        // Returns an empty title when no album is set.
        return mResBean != null ? mResBean.mName : "";
    }

    @Override
    protected String getEmptyText() {
        return "这个专辑是空的";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Row buttons carry their row position as an Integer tag, which indexes the adapter.
            case R.id.download_delete_btn:
                final Object tag = v.getTag();
                final int tag_pos = (Integer) tag;
                CommonBean data = mAdapter.getItem(tag_pos);
                if (data != null) {
                    confirmDeleteItem(data);
                }
                break;
            case R.id.download_pause_all_btn: {
                // Privileged users toggle at once. Everyone else gets a ConfirmDialog, and the
                // toggle runs only from its sure callback.
                if (AppUtils.isPrivileged()) {
                    toggleAllDownloads();
                    return;
                }
                ConfirmDialog loading = new ConfirmDialog(getAct(), false);
                loading.show();
                loading.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        toggleAllDownloads();
                    }
                });
                break;
            }
            case R.id.mCirclePlayView: {
                PlayerManager.getAudio().togglePlayPause();
                break;
            }
            case R.id.usb_copy_btn: {
                AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "点击");
                // ClickFilter rejects taps that come too soon after an earlier one under the same
                // key. Rejected taps are logged as a separate analytics event and copy nothing.
                if (ClickFilter.canClick("DownloadController_copy_Btn", 300)) {
                    final CommonBean copyBean = mAdapter.getItem((Integer) v.getTag());
                    if (copyBean != null) {
                        checkAndCopy(copyBean);
                    }
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "点击_频繁");
                }
                break;
            }
            case R.id.download_delete_all_btn: {
                confirmDeleteAll();
                break;
            }
            case R.id.usb_copy_close_btn: {
                UsbCopyManager.getInstance().close();
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the two listeners registered in createContentView2.
        MessageManager.getInstance().unregister(MessageID.OBSERVER_DOWNLOAD, mDownloadObserver);
        AudioPlayerImpl.getInstance().removeListener(mPlayerListener);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long at) {
        // Ignores positions past the end of mDownloadList.
        if (mDownloadList.size() <= index) {
            return;
        }

        final CommonBean data = mDownloadList.get(index);
        if (data == null) {
            return;
        }
        final DownloadState state = data.mDownloadState;
        // A throttled tap does nothing, even though the state has already been read.
        if (!ClickFilter.canClick("DownloadController_OnItemClick", 200)) {
            return;
        }
        switch (state) {
            case FAILED:
            case PAUSE:
                retryDownload(data, index);
                break;

            // Active rows are paused and marked PAUSE locally at once. A later state callback may
            // overwrite this.
            case DOWNLODING:
            case PREPARING:
            case WAITING:
                DownloadManager.getInstance().pause(data.mRid);
                data.mDownloadState = DownloadState.PAUSE;
                ListViewUtils.updateItem(mListView, mAdapter, index);
                break;
            case COMPELETED:
                // A completed item whose file fails isFileValid is not played, and the user is
                // told to download it again.
                if (!DownloadManager.getInstance().isFileValid(data.mRid)) {
                    ToastUtils.showLong("文件出错，请重新下载");
                    return;
                }
                if (data.mResType == ResType.Audio) {
                    // Tapping the item that is already playing toggles play and pause instead of
                    // restarting it.
                    if (mAdapter.getPlayingRid() == mDownloadList.get(index).mRid) {
                        PlayerManager.getAudio().togglePlayPause();
                        return;
                    }
                    playAudioItem(data, index);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WUQU_PLAY");
                } else if (data.mResType == ResType.Video) {
                    playVideoItem(data, index);
                }
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // For UsbEvent, count -1 hides the tip bar. Count 0 also dismisses a showing no-USB dialog
        // before refreshing the tip. Count 1 only refreshes. Any other count is ignored.
        if (event instanceof UsbEvent) {
            int state = ((UsbEvent) event).getCount();
            if (state == -1) {
                hideUsbTipLayout();
            } else {
                switch (state) {
                    case 0:
                        if (mUsbDialog != null && mUsbDialog.isShowing()) {
                            mUsbDialog.dismiss();
                            mUsbDialog = null;
                        }
                        updateUsbState();
                        break;
                    case 1:
                        updateUsbState();
                        break;
                    default:
                        return;
                }
            }
        } else if (event instanceof UsbCopyStateEvent) {
            final UsbCopyStateEvent stateEvent = (UsbCopyStateEvent) event;
            int state = stateEvent.getState();
            // A copy state of -1 opens the progress dialog for the given UsbInfo. States 0 and 1
            // both close it and refresh the free-space tip.
            if (state == -1) {
                showUsbCopyDialog(stateEvent.getUsbInfo());
            } else {
                switch (state) {
                    case 0:
                        dismissCopyDialog();
                        updateUsbState();
                        break;
                    case 1:
                        dismissCopyDialog();
                        updateUsbState();
                        break;
                }
            }
        } else if (event instanceof UsbCopyDialogEvent) {
            final UsbCopyDialogEvent dialogEvent = (UsbCopyDialogEvent) event;
            int mCurrent = dialogEvent.getCurrent();
            int mTotal = dialogEvent.getTotal();
            // Progress is applied only while the dialog is showing. Events that arrive otherwise
            // are dropped.
            if (mCopyDialog != null && mCopyDialog.isShowing()) {
                mCopyDialog.setProgress(mCurrent);
                mCopyDialog.setTotalCount(mTotal);
            }
        }
    }

    /**
     * 检查是否可拷贝，可拷贝则执行拷贝
     */
    private void checkAndCopy(final CommonBean bean) {
        // Checks run in order: video URLs are refused, then files not yet downloaded, then
        // privileged users copy at once, then needsCheck decides whether to confirm first. Each
        // refusal shows a toast and logs an analytics reason.
        if (bean == null) {
            return;
        }
        if (UrlUtils.isVideoUrl(bean.mDUrl)) {
            ToastUtils.showShort("该视频暂不支持拷贝");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "视频不支持拷贝");
            return;
        }
        if (!DownloadManager.getInstance().isDownloaded(bean.mRid)) {
            ToastUtils.showShort("文件还未下载完");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "视频没下载完");
            return;
        }

        if (AppUtils.isPrivileged()) {
            copyToUsb(bean);
            return;
        }

        if (DownloadManager.getInstance().needsCheck(bean.mRid)) {
            final ConfirmDialog loading = new ConfirmDialog(getAct(), false);
            loading.show();
            loading.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    copyToUsb(bean);
                }
            });
        } else {
            copyToUsb(bean);
        }
    }

    private void copyToUsb(final CommonBean copyBean) {
        // Tries the main download path, then the alternate one. If neither file exists, the item
        // is set to FAILED so it can be downloaded again.
        final String url = DownloadManager.getDownloadPath(copyBean);
        String finalFilePath = url;
        if (!FileUtils.isFileExists(finalFilePath)) {
            finalFilePath = DownloadManager.getAltDownloadPath(copyBean);
        }
        if (!FileUtils.isFileExists(finalFilePath)) {
            ToastUtils.showShort("下载文件已损坏，请重新下载");
            DownloadManager.getInstance().setState(copyBean, DownloadState.FAILED);
            return;
        }
        // The file is checked before the USB connection, so a missing file reports corruption even
        // when no drive is attached.
        if (!UsbCopyManager.getInstance().isConnected()) {
            showUsbDialog();
            return;
        }
        // A separate final copy is needed because the anonymous Runnable can capture only
        // effectively final locals, and finalFilePath is reassigned above.
        final String finalFilePath2 = finalFilePath;
        // The copy runs on the thread pool as a NORMAL job, not on the UI thread.
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                UsbCopyManager.getInstance().copyFile(finalFilePath2, copyBean);
            }
        });
    }

    /**
     * 暂停或失败的下载项重新加入下载队列
     */
    public void retryDownload(final CommonBean item, final int index) {
        // Uses the same gating as the other actions: privileged users go straight through,
        // otherwise needsCheck decides whether a ConfirmDialog comes first.
        if (AppUtils.isPrivileged()) {
            queueDownload(item, index);
            return;
        }
        if (DownloadManager.getInstance().needsCheck(item.mRid)) {
            final ConfirmDialog loading = new ConfirmDialog(getAct(), false);
            loading.show();
            loading.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    queueDownload(item, index);
                }
            });
        } else {
            queueDownload(item, index);
        }

    }

    /**
     * Resumes the download and shows WAITING at once. Later state and progress callbacks replace
     * this local state.
     */
    public void queueDownload(final CommonBean item, int index) {
        DownloadManager.getInstance().resume(item.mRid);
        item.mDownloadState = DownloadState.WAITING;
        ListViewUtils.updateItem(mListView, mAdapter, index);
    }

    public void confirmDeleteAll() {
        DuoDialogBuilder.with(getAct(), R.id.common_dialog)
                .show("提示", "确定要全部删除吗？",
                        new DialogButton[]{
                                new DialogButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Deletes the whole album through DownloadManager. Audio
                                        // is stopped and the playing markers reset to -1 whatever
                                        // was playing, then the local list is cleared.
                                        DownloadManager.getInstance().delete(mResBean.mRid, 0);
                                        PlayerManager.getAudio().stop();
                                        mAdapter.setPlayingRid(-1);
                                        PlayerManager.setCurrentIndex(-1);
                                        mDownloadList.clear();
                                        mAdapter.refresh();
                                        if (mAdapter.getCount() == 0) {
                                            setState(STATE_EMPTY);
                                        }
                                    }
                                }),
                                new DialogButton("取消", null)});
    }

    private void playAudioItem(final CommonBean data, final int index) {
        if (AppUtils.isPrivileged()) {
            // The player gets the whole album list plus the tapped index, so later tracks come
            // from this album.
            PlayerManager.getAudio().play(null, getDownloadList(), index);
            return;
        }

        if (DownloadManager.getInstance().needsCheck(data.mRid)) {
            final ConfirmDialog loading = new ConfirmDialog(getAct(), false);
            loading.show();
            loading.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    PlayerManager.getAudio().play(null, getDownloadList(), index);
                }
            });
        } else {
            PlayerManager.getAudio().play(null, getDownloadList(), index);
        }
    }

    private void showUsbDialog() {
        if (mUsbDialog == null) {
            mUsbDialog = new NoUsbDialog(getAct());
        }
        mUsbDialog.show();
    }

    private void updateUsbState() {
        // Hides the tip bar when no drive is connected.
        if (!UsbCopyManager.getInstance().isConnected()) {
            mUsbTipLayout.setVisibility(View.GONE);
        } else {
            mUsbTipLayout.setVisibility(View.VISIBLE);
            final String zoomFormat = getResources().getString(R.string.usb_copy_zoom);
            float zoomCurrent = UsbCopyManager.getInstance().freeSpace;
            float zoomTotal = UsbCopyManager.getInstance().totalSpace;
            // A positive freeSpace is shown through the usb_copy_zoom format, with the free and
            // total floats turned into strings, and the close button appears. For example, 3.5 and
            // 14.2 become "3.5" and "14.2". Zero or less shows plain "U盘已连接" and hides the close
            // button.
            if (zoomCurrent > 0) {
                final String zoomString = String.format(zoomFormat, zoomCurrent + "", zoomTotal + "");
                mUsbZoomText.setText(zoomString);
                mUsbCloseBtn.setVisibility(View.VISIBLE);
            } else {
                mUsbZoomText.setText("U盘已连接");
                mUsbCloseBtn.setVisibility(View.GONE);
            }
            mUsbZoomText.setSelected(true);
        }
    }

    private void hideUsbTipLayout() {
        mUsbTipLayout.setVisibility(View.GONE);
    }

    private void showUsbCopyDialog(UsbInfo bean) {
        // A null UsbInfo leaves any dialog as it is.
        if (bean == null) {
            return;
        }
        // The first dialog is built non-cancelable. Reused dialogs get new values and their
        // progress reset to 0 before showing again.
        if (mCopyDialog == null) {
            mCopyDialog = new UsbCopyDialog.Builder(getAct())
                    .setFileName(bean.getFileName())
                    .setTotalCount(bean.getTotalCount())
                    .setCancelable(false)
                    .build();
        } else {
            mCopyDialog.setFileName(bean.getFileName());
            mCopyDialog.setTotalCount(bean.getTotalCount());
            mCopyDialog.setProgress(0);
        }
        mCopyDialog.show();
    }

    private void dismissCopyDialog() {
        if (mCopyDialog != null) {
            mCopyDialog.dismiss();
        }
    }

    private void confirmDeleteItem(final CommonBean data) {
        DuoDialogBuilder.with(getAct(), R.id.common_dialog)
                .show("提示", "确定要删除吗？",
                        new DialogButton[]{
                                new DialogButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        removeItem(data);
                                    }
                                }),
                                new DialogButton("取消", null)});
    }

    /**
     * Deletes the item by album rid and item rid. Audio stops and the playing markers reset even
     * if another item was playing. The item is then removed from both the adapter and
     * mDownloadList.
     */
    private void removeItem(final CommonBean data) {
        if (data == null) {
            return;
        }
        try {
            DownloadManager.getInstance().delete(mResBean.mRid, data.mRid);
            PlayerManager.getAudio().stop();
            mAdapter.setPlayingRid(-1);
            PlayerManager.setCurrentIndex(-1);
            if (mAdapter.removeItem(data)) {
                mAdapter.refresh();
            }
            if (mDownloadList != null) {
                mDownloadList.remove(data);
            }
            // Shows the empty page once the adapter reports no rows.
            if (mAdapter.getCount() == 0) {
                setState(STATE_EMPTY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideoItem(final CommonBean data, final int index) {
        if (AppUtils.isPrivileged()) {
            // AppState.isVideoPlayLoad is cleared before every video play on all three paths. The
            // raw List cast passes mDownloadList to the video player along with the album bean.
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideo().play(mResBean, (List) mDownloadList, index);
            return;
        }


        if (DownloadManager.getInstance().needsCheck(data.mRid)) {
            final ConfirmDialog loading = new ConfirmDialog(getAct(), false);
            loading.show();
            loading.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    AppState.isVideoPlayLoad = false;
                    PlayerManager.getVideo().play(mResBean, (List) mDownloadList, index);
                }
            });
        } else {
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideo().play(mResBean, (List) mDownloadList, index);
        }
    }

    /**
     * 查询rid的索引
     */
    private int indexOfRid(int rid) {
        // A linear scan returning the first matching position, or -1 when no item has this rid.
        for (int i = 0; i < mDownloadList.size(); i++) {
            if (mDownloadList.get(i).mRid == rid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Locates a row for the download callbacks, which treat -1 as "not in this album".
     */
    private int findPositionByRid(final int rid) {
        return CollectionUtils.indexOf(mDownloadList, new CollectionUtils.Finder<CommonBean>() {

            @Override
            public boolean isMatched(CommonBean item) {
                return item.mRid == rid;
            }
        });
    }
}
