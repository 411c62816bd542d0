/*
 * Lists the downloads of category -13 from DownloadManager and lets the user pause or resume them,
 * play finished audio or video, delete items and copy finished files to a USB drive.
 * createContentView2 builds the views and registers a download observer and a player listener,
 * which onDestroyView removes again. initData fills downloadList and completedList. Download
 * callbacks find the matching bean in downloadList by mRid, update it and redraw only that row.
 * EventBus USB events drive the tip bar and the copy dialog. When public storage is not in use,
 * several actions wait for a ConfirmDialog sure-click first: playback, resume and copy do so only
 * while DownloadManager reports the rid as loading, and pause-all does so every time.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.UsbCopyStateEvent;
import com.melnodex.oldboy.event.model.UsbProgressEvent;
import com.melnodex.oldboy.event.model.UsbEvent;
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
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.media.EmptyPlayerListener;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.media.PlayerEvents.PlayerListener;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DownloadAdapter2;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.widget.audio.CirclePlay;
import com.melnodex.oldboy.utils.AppUtils;
import com.melnodex.ui.utils.ClickFilter;
import com.melnodex.ui.utils.ListViewUtils;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.OnButtonClickListener;
import com.melnodex.ui.widget.duodialog.CommonDialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import java.util.ArrayList;
import java.util.List;

import com.melnodex.common.util.FileUtils;
import com.melnodex.common.util.UrlUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadMusicDetailFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DownloadMusicDetailFrg";
    /**
     * Root view inflated in createContentView2; the player listener callbacks return early while
     * this is still null.
     */
    private View contentView = null;
    ListView lvGrid = null;
    private TextView savePathText;
    DownloadAdapter2 mAdapter = null;
    /**
     * Stays null until addListFooter or bindFooterViews runs from the post in initData, so every
     * label update checks it first.
     */
    private DuoMaskButton pauseAllBtn = null;
    /**
     * Rows shown by the adapter, in the order DownloadManager returns them; download and player
     * events are matched to rows by mRid.
     */
    CommonBeanList downloadList = new CommonBeanList();
    /**
     * Set once a footer has been bound so later initData calls don't attach another; onDestroyView
     * clears it because a new view needs its own footer.
     */
    private boolean bFooterAdded = false;
    /**
     * Beans of downloadList whose download is complete; this list is the audio playlist, so
     * positions passed to the audio controller index this list, not downloadList.
     */
    private List<CommonBean> completedList = new ArrayList<>();

    private UsbCopyDialog usbCopyDialog;
    /**
     * Created on first need and dropped when a USB state 0 event closes it, so the next show
     * builds a fresh one.
     */
    private NoUsbDialog noUsbDialog;
    private LinearLayout usbTipLayout;
    private TextView usbZoomText;
    private Button usbCloseButton;

    /**
     * Inflates a separate footer and attaches it to the ListView, so it scrolls below the last
     * row; used when the rows overflow the screen.
     */
    private void addListFooter() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.download_page_footer, null, false);
        Button deleteAllBtn = (Button) v.findViewById(R.id.delete_all_btn);
        deleteAllBtn.setOnClickListener(this);
        savePathText = (TextView) v.findViewById(R.id.tv_video_path);
        pauseAllBtn = (DuoMaskButton) v.findViewById(R.id.download_pause_all_btn);
        pauseAllBtn.setOnClickListener(this);

        // Delete-all is shown only when every row is complete (both list sizes match); otherwise
        // pause-all takes its place, e.g. 5 rows with 3 completed shows pause-all.
        if (downloadList.size() == completedList.size()) {
            deleteAllBtn.setVisibility(View.VISIBLE);
            pauseAllBtn.setVisibility(View.GONE);
        } else {
            deleteAllBtn.setVisibility(View.GONE);
            pauseAllBtn.setVisibility(View.VISIBLE);
        }
        // The folder depends on the storage mode, and the emulated primary-storage prefix is
        // replaced with a readable label before it is displayed.
        String savePath = AppUtils.usePublicStorage() ? StoragePaths.BasePath + StoragePaths.HOME_PATH + "/download/" : StoragePaths.BaseSDFilesPath + "/download/";
        savePath=savePath.replace("/storage/emulated/0","手机存储");
        savePathText.setText("存储位置：" + savePath);
        lvGrid.addFooterView(v);
    }

    /**
     * Uses the footer already placed in the fragment layout (ll_footer_view) instead of inflating
     * one; it is used when all rows fit on screen and applies the same visibility rules and path
     * text as addListFooter.
     */
    private void bindFooterViews() {
        pauseAllBtn = (DuoMaskButton) contentView.findViewById(R.id.download_pause_all_btn);
        pauseAllBtn.setOnClickListener(this);
        LinearLayout mLlFooterView = (LinearLayout) contentView.findViewById(R.id.ll_footer_view);
        mLlFooterView.setVisibility(View.VISIBLE);
        Button deleteAllBtn = (Button) contentView.findViewById(R.id.delete_all_btn);
        deleteAllBtn.setOnClickListener(this);
        savePathText = (TextView) contentView.findViewById(R.id.tv_video_path);
        if (downloadList.size() == completedList.size()) {
            deleteAllBtn.setVisibility(View.VISIBLE);
            pauseAllBtn.setVisibility(View.GONE);
        } else {
            deleteAllBtn.setVisibility(View.GONE);
            pauseAllBtn.setVisibility(View.VISIBLE);
        }
        String savePath = AppUtils.usePublicStorage() ? StoragePaths.BasePath + StoragePaths.HOME_PATH + "/download/" : StoragePaths.BaseSDFilesPath + "/download/";
        savePath=savePath.replace("/storage/emulated/0","手机存储");
        savePathText.setText("存储位置：" + savePath);
    }

    private void hideUsbTip() {
        usbTipLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the tip bar while no USB drive is connected. When one is connected it shows the copy
     * progress from UsbCopyManager with the close button, or a plain connected text while nothing
     * has been copied yet.
     */
    private void refreshUsbState() {
        if (!UsbCopyManager.getInstance().isUsbConnected()) {
            usbTipLayout.setVisibility(View.GONE);
        } else {
            usbTipLayout.setVisibility(View.VISIBLE);
            String zoomString = getResources().getString(R.string.usb_copy_zoom);
            float copiedSize = UsbCopyManager.getInstance().copiedSize;
            float totalSize = UsbCopyManager.getInstance().totalSize;
            if (copiedSize > 0) {
                // Both sizes are floats turned into strings by concatenation, e.g. copiedSize 12.5
                // and totalSize 40.0 fill the format as "12.5" and "40.0".
                zoomString = String.format(zoomString, "" + copiedSize, "" + totalSize);
                usbZoomText.setText(zoomString);
                usbCloseButton.setVisibility(View.VISIBLE);
            } else {
                usbZoomText.setText("U盘已连接");
                usbCloseButton.setVisibility(View.GONE);
            }
            // A TextView has to be selected for marquee ellipsizing to scroll.
            usbZoomText.setSelected(true);
        }
    }

    private void showNoUsbDialog() {
        if (noUsbDialog == null) {
            noUsbDialog = new NoUsbDialog(getAct());
        }
        noUsbDialog.show();
    }

    private void dismissUsbCopyDialog() {
        if (usbCopyDialog != null) {
            usbCopyDialog.dismiss();
        }
    }

    /**
     * A null info is ignored. The first call builds a non-cancelable dialog; later calls reuse it,
     * replace the title and subtitle and reset its state to 0 before showing it again.
     */
    private void showUsbDialog(UsbInfo info) {
        if (info == null) {
            return;
        }
        if (usbCopyDialog == null) {
            usbCopyDialog = new UsbCopyDialog.Builder(getAct())
                    .title(info.getTitle())
                    .subtitle(info.getSubtitle())
                    .cancelable(false)
                    .build();
        } else {
            usbCopyDialog.updateTitle(info.getTitle());
            usbCopyDialog.updateSubtitle(info.getSubtitle());
            usbCopyDialog.setState(0);
        }
        usbCopyDialog.show();
    }

    /**
     * The adapter gets this fragment as its click listener, so row buttons (delete, play, USB
     * copy) reach onClick with the row position stored in the view tag.
     */
    private void initViews(View view) {
        view.findViewById(R.id.download_delete_all_btn).setOnClickListener(this);

        usbTipLayout = (LinearLayout) view.findViewById(R.id.ry_usb_tip);
        usbZoomText = (TextView) view.findViewById(R.id.tv_usb_zoom);
        usbCloseButton = (Button) view.findViewById(R.id.usb_copy_close_btn);
        usbCloseButton.setOnClickListener(this);

        mAdapter = new DownloadAdapter2();
        mAdapter.setListener(this);
        lvGrid = (ListView) view.findViewById(R.id.download_lv);
        lvGrid.setAdapter(mAdapter);
        lvGrid.setOnItemClickListener(this);
    }

    /**
     * Linear scan returning the first index whose mRid matches, or -1 when none does.
     */
    final int indexOfRid(int rid) {
        for (int i = 0; i < downloadList.size(); i++) {
            CommonBean bean = (CommonBean) downloadList.get(i);
            if (bean.mRid == rid) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        contentView = getInflater().inflate(R.layout.fragment_download, container, false);
        // STATE_SUCCESS is also set after a successful load; STATE_EMPTY is used whenever the list
        // is empty.
        setState(STATE_SUCCESS);
        initViews(contentView);
        // Paired with the unregister in onDestroyView; until then download callbacks update this
        // fragment's lists.
        MessageManager.getInstance().register(MessageID.OBSERVER_DOWNLOAD, mDownloadObserver);
        AudioPlayerImpl.getInstance().addListener(mPlayerListener);
        // Runs after initViews because it uses the USB tip views bound there.
        refreshUsbState();
        return contentView;
    }

    /**
     * Removes the bean from completedList, asks DownloadManager to delete it, then removes the row
     * from the adapter and from downloadList. Any exception is printed and swallowed, so the lists
     * may be left only partly updated.
     */
    private void deleteDownload(CommonBean holder) {
        if (holder == null) return;
        try {
            completedList.remove(holder);
            DownloadManager.getInstance().delete(holder.mPid, holder.mRid);
            // Audio stops on every single delete, not only when the deleted item is the one
            // playing, and both playing markers are reset to -1.
            PlayerManager.getAudioController().stop();
            mAdapter.setPlayingRid(-1);
            PlayerManager.setCurrentIndex(-1);
            // The adapter is refreshed only when it reports that it actually held the bean.
            if (mAdapter.removeItem(holder)) {
                mAdapter.refresh();
            }
            if (downloadList != null) {
                downloadList.remove(holder);
            }
            // When the last item is removed the page switches to STATE_EMPTY.
            if (mAdapter.getCount() == 0) {
                setState(STATE_EMPTY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo(CommonBean info, int position) {
        // The video controller receives downloadList together with the item's position in that
        // list.
        if (AppUtils.usePublicStorage()) {
            // The flag is reset right before each play call, in all three branches.
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideoController().play(info, downloadList, position);
        } else {
            if (DownloadManager.getInstance().isLoading(info.mRid)) {
                final ConfirmDialog loadingDialog = new ConfirmDialog(getAct(),
                        false);
                loadingDialog.show();
                loadingDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        AppState.isVideoPlayLoad = false;
                        PlayerManager.getVideoController().play(info, downloadList, position);
                    }
                });
            } else {
                AppState.isVideoPlayLoad = false;
                PlayerManager.getVideoController().play(info, downloadList, position);
            }

        }
    }

    /**
     * Ignored before the root view exists; only category -13 or -100 triggers retry() from
     * LoadableFrg.
     */
    public void onCategoryChanged(int category) {
        if (mRootView == null) {
            return;
        }
        if (-13 == category || category == -100) {
            retry();
        }
    }

    /**
     * Deletion happens only in the confirm button's listener; the cancel button has no listener.
     */
    private void confirmDeleteItem(final CommonBean commonBean) {
        DialogButton okButton = new DialogButton("确定", new OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                deleteDownload(commonBean);
            }
        });
        CommonDialogBuilder
                .with(getAct(), R.id.common_dialog)
                .show("提示", "确定要删除吗？", new DialogButton[]{
                        okButton, new DialogButton("取消", null)});
    }

    /**
     * On confirm, deletes everything in category -13 through DownloadManager, stops audio, clears
     * both lists and shows the empty state. The adapter is refreshed after the clear because it
     * was given downloadList through setData.
     */
    public void confirmDeleteAll() {
        DialogButton okButton = new DialogButton("确定", new OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().deleteAll(-13);
                PlayerManager.getAudioController().stop();
                mAdapter.setPlayingRid(-1);
                PlayerManager.setCurrentIndex(-1);
                downloadList.clear();
                completedList.clear();
                mAdapter.refresh();
                setState(STATE_EMPTY);
            }
        });
        CommonDialogBuilder
                .with(getAct(),
                        R.id.common_dialog)
                .show("提示", "确定要全部删除吗？", new DialogButton[]{
                        okButton, new DialogButton("取消", null)});
    }

    /**
     * Returns quietly until the view exists or when the rid is not listed. The event's bean isn't
     * assumed to be the listed one, so sizes and progress are copied onto the listed bean, its
     * state is forced to DOWNLODING and only that row is redrawn.
     */
    public void updateProgress(CommonBean src, int progress) {
        if (src == null) return;
        if (mRootView == null) {
            return;
        }
        if (downloadList == null) {
            return;
        }
        int index = findPositionInList(src.mRid);
        if (index == -1) {
            return;
        }
        CommonBean bean = downloadList.get(index);
        bean.mFileSize = src.mFileSize;
        bean.mDownloadSize = src.mDownloadSize;
        bean.mDlProgress = progress;
        bean.mDownloadState = DownloadState.DOWNLODING;
        ListViewUtils.refreshItem(lvGrid, mAdapter, index);
    }

    /**
     * Index of the first bean in downloadList with this rid, found through a
     * CollectionUtils.indexOf predicate; its -1 result is what the callers test for.
     */
    private int findPositionInList(int rid) {
        return CollectionUtils.indexOf(downloadList, new CollectionUtils.Predicate<CommonBean>() {
            @Override
            public boolean evaluate(CommonBean commonBean) {
                return commonBean.mRid == rid;
            }
        });
    }

    /**
     * Same lookup on completedList; playAudio uses it as the playlist position.
     */
    private int findPositionInCompleted(int rid) {
        return CollectionUtils.indexOf(completedList, new CollectionUtils.Predicate<CommonBean>() {
            @Override
            public boolean evaluate(CommonBean commonBean) {
                return commonBean.mRid == rid;
            }
        });
    }

    /**
     * Returns the live list itself, so the audio controller receives the same object this fragment
     * keeps changing.
     */
    public List<CommonBean> getCompletedList() {
        return completedList;
    }

    /**
     * Applies a download state from DownloadManager to the listed bean with the same rid, and does
     * nothing when the rid isn't listed.
     */
    public void onDownloadStateChanged(CommonBean src, DownloadState stateCode) {
        AppLog.debug("dltrace", src.mName + "::" + stateCode);
        if (downloadList == null) {
            return;
        }
        int index = findPositionInList(src.mRid);
        if (index == -1) {
            return;
        }
        CommonBean bean = downloadList.get(index);
        bean.mDownloadState = stateCode;
        // A completed bean also gets the event's file size and progress 100, and is added to
        // completedList.
        if (stateCode == DownloadState.COMPELETED) {
            bean.mFileSize = src.mFileSize;
            bean.mDlProgress = 100;
            // The bean's index in downloadList serves as its insertion point in completedList.
            // Example: index 3 with 2 completed entries gives 3 > 1, so it is appended; index 0
            // with 2 entries inserts it at the front.
            if (index > completedList.size() - 1) {
                completedList.add(bean);
            } else {
                completedList.add(index, bean);
            }
        }
        ListViewUtils.refreshItem(lvGrid, mAdapter, index);
        if (pauseAllBtn != null) {
            // Pause-all label when any row is still downloading, otherwise the start-all label;
            // the same expression recurs after each state change.
            pauseAllBtn.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }
    }

    /**
     * Resumes a failed or paused row through restartDownload, behind a ConfirmDialog when public
     * storage is not used and the rid is loading.
     */
    public void handleItemAction(CommonBean infoBean, int position) {
        if (AppUtils.usePublicStorage()) {
            restartDownload(infoBean, position);
        } else {
            if (DownloadManager.getInstance().isLoading(infoBean.mRid)) {
                final ConfirmDialog loadingDialog = new ConfirmDialog(getAct(),
                        false);
                loadingDialog.show();
                loadingDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        restartDownload(infoBean, position);
                    }
                });
            } else {
                restartDownload(infoBean, position);
            }
        }
    }

    /**
     * Marks the bean WAITING locally right after asking DownloadManager to restart it, so the row
     * and the label change at once without waiting for a state callback.
     */
    public void restartDownload(CommonBean commonBean, int position) {
        DownloadManager.getInstance().restart(commonBean.mRid);
        commonBean.mDownloadState = DownloadState.WAITING;
        ListViewUtils.refreshItem(lvGrid, mAdapter, position);
        if (pauseAllBtn != null) {
            pauseAllBtn.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }
    }

    // no such hook in LoadableFrg; kept, unused
    protected void onLoadPrepare() {

    }

    @Override
    public final void initData() {
        // Both the root view and the adapter must exist, so this does nothing before
        // createContentView2 has run.
        if (null == mRootView) {
            return;
        }
        if (null == mAdapter) {
            return;
        }

        List<CommonBean> list = DownloadManager.getInstance().getDownloadList(-13);
        if (list != null && list.size() > 0) {
            downloadList.clear();
            completedList.clear();
            for (CommonBean item : list) {
                // Every listed item gets the same fixed mFrPath label before it is added.
                item.mFrPath = "下载";
                downloadList.add(item);
                if (item.mDownloadState == DownloadState.COMPELETED) {
                    completedList.add(item);
                }
            }
            // The adapter receives downloadList itself, so later edits to this list show up after
            // a refresh.
            mAdapter.setData(downloadList);
            setState(STATE_SUCCESS);

            // With a footer already in place, initData returns here, so the label update and
            // playing-row restore further down run only on a call that still has to bind the
            // footer or that finds the list empty.
            if (bFooterAdded) {
                return;
            }
            // Posted so the first and last visible positions are read after the list has been laid
            // out with the new data.
            lvGrid.post(new Runnable() {
                @Override
                public void run() {
                    // The footer is added to the list only when the items overflow the screen
                    int visibleCount = lvGrid.getLastVisiblePosition() - lvGrid.getFirstVisiblePosition();
                    // Example: first visible 0 and last visible 5 give 5; 8 rows give 7 > 5 and
                    // add a scrolling footer, while 6 rows give 5, not greater, and use the
                    // layout's own footer.
                    if (mAdapter.getCount() - 1 > visibleCount) {
                        addListFooter();
                    } else {
                        bindFooterViews();
                    }
                    bFooterAdded = true;
                    if (pauseAllBtn != null) {
                        pauseAllBtn.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
                    }
                }
            });
        } else {
            setState(STATE_EMPTY);
        }

        if (pauseAllBtn != null) {
            pauseAllBtn.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }

        // Restores the playing marker only while audio is playing and
        // DeviceInfo.CURRENT_AUDIO_PLAY_PAGE equals -2.
        if (AudioPlayerImpl.getInstance().isPlaying() && DeviceInfo.CURRENT_AUDIO_PLAY_PAGE == -2) {
            int playingRid = PlayerManager.getAudioController().getCurrentBean().mRid;
            int playPosition = indexOfRid(playingRid);

            int playProgress = AudioPlayerImpl.getInstance().getProgress();
            // The playing item is looked up in this list by rid; nothing is restored when it is
            // not in the list.
            if (playPosition < 0 || playPosition >= downloadList.size()) {
                return;
            }
            CommonBean holder = downloadList.get(playPosition);
            holder.mPlayStatus = 1;
            // The chained assignment stores the player's progress on the bean and in the local
            // used for the circle view.
            long progress = holder.mPlayProgress = playProgress;
            // The adapter exposes a single CirclePlay view, and the progress is pushed to it when
            // it exists.
            CirclePlay circlePlay = mAdapter.circlePlayView;
            if (null != circlePlay) {
                circlePlay.setProgress(progress);
            }
            mAdapter.setPlayingRid(playingRid);
            // Scrolls the list so the playing row is selected.
            lvGrid.setSelection(playPosition);
        }
    }

    /**
     * False for an empty list; otherwise true at the first bean whose isDownloading() reports so.
     * Callers unbox the Boolean in their ternaries.
     */
    public Boolean isAnyDownloading() {
        if (downloadList == null || downloadList.size() == 0) {
            return false;
        }

        for (CommonBean item : downloadList) {
            if (item.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the button's current text to analytics. Then it pauses all of category -13 if anything
     * is downloading; otherwise it starts the category when any row is incomplete, or shows a
     * toast when all rows are complete.
     */
    public void togglePauseAll() {
        if (pauseAllBtn != null) {
            AnalyticsManager.Ins_Analytics.sendEvent(
                    "event_click_pause_start", pauseAllBtn.getText().toString());
        }
        if (isAnyDownloading()) {
            DownloadManager.getInstance().pauseCategory(-13);
        } else {
            if (downloadList == null || downloadList.size() == 0) {
                return;
            }

            for (CommonBean item : downloadList) {
                if (item.mDownloadState != DownloadState.COMPELETED) {
                    // One incomplete row is enough to start the whole category once. The method
                    // returns at once, so the label update at the end runs only after pausing or
                    // after the toast.
                    DownloadManager.getInstance().startCategory(-13);
                    return;
                }
            }

            ToastUtils.show("舞曲已全部下载完");
        }

        if (pauseAllBtn != null) {
            pauseAllBtn.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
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

    // no such hook in LoadableFrg; kept, unused
    protected String reload() {
        initData();
        return "";
    }

    @Override
    public void onClick(View view) {
        // Row buttons store their adapter position as an Integer tag, which the (int) casts below
        // unbox.
        switch (view.getId()) {
            case R.id.delete_all_btn:
            // The layout's delete-all button and the footer's delete-all button lead to the same
            // confirmation.
            case R.id.download_delete_all_btn:
                AnalyticsManager.Ins_Analytics.sendEvent("event_click_delete_all");
                confirmDeleteAll();
                break;
            case R.id.download_delete_btn:
                CommonBean holder = mAdapter.getItem((int) view.getTag());
                if (holder != null) {
                    confirmDeleteItem(holder);
                }
                break;
            case R.id.mCirclePlayView:
                PlayerManager.getAudioController().togglePlay();
                break;
            case R.id.usb_copy_btn:
                AnalyticsManager.Ins_Analytics.sendEvent(
                        "event_usb_copy", "点击");
                // The labeled block lets a click within 300 ms of the last one leave the block
                // without copying, after logging a throttled-click event.
                DoSth: {
                    if (!ClickFilter.canClick("DownloadController_copy_Btn",
                            300)) {
                        AnalyticsManager.Ins_Analytics.sendEvent(
                                "event_usb_copy", "点击_频繁");
                        break DoSth;
                    }
                    // Reuses the holder variable declared in the delete case, since all cases of a
                    // switch share one scope.
                    holder = mAdapter.getItem((int) view.getTag());
                    if (holder != null) {
                        copyToUsbWithCheck(holder);
                    }
                }
                break;
            case R.id.usb_copy_close_btn:
                UsbCopyManager.getInstance().cancelCopy();
                break;
            case R.id.download_pause_all_btn:
                // Unlike the row actions, this doesn't check isLoading: when public storage is not
                // used, the ConfirmDialog is always shown before toggling.
                if (AppUtils.usePublicStorage()) {
                    togglePauseAll();
                    return;
                }
                final ConfirmDialog loadingDialog = new ConfirmDialog(getAct(), false);
                loadingDialog.show();
                loadingDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        togglePauseAll();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: a URL that UrlUtils rejects as not copyable, then a download that isn't
     * finished, each with its own toast and analytics event, before the copy itself is gated like
     * the other actions.
     */
    private void copyToUsbWithCheck(CommonBean holder) {
        if (holder == null) {
            return;
        }
        if (UrlUtils.isNotCopyable(holder.mDUrl)) {
            ToastUtils.show("该视频暂不支持拷贝");
            AnalyticsManager.Ins_Analytics.sendEvent(
                    "event_usb_copy", "视频不支持拷贝");
            return;
        } else if (!DownloadManager.getInstance().isDownloaded(holder.mRid)) {
            ToastUtils.show("文件还未下载完");
            AnalyticsManager.Ins_Analytics.sendEvent(
                    "event_usb_copy", "视频没下载完");
            return;
        }
        if (AppUtils.usePublicStorage()) {
            copyToUsb(holder);
        } else {
            if (DownloadManager.getInstance().isLoading(holder.mRid)) {
                final ConfirmDialog loadingDialog = new ConfirmDialog(getAct(),
                        false);
                loadingDialog.show();
                loadingDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        copyToUsb(holder);
                    }
                });
            } else {
                copyToUsb(holder);
            }
        }
    }

    /**
     * Tries the primary file path, then the alternate one. If neither exists the download is
     * marked FAILED and the user is told to download it again.
     */
    private void copyToUsb(final CommonBean data) {
        String filePath = DownloadManager.getFilePath(data);
        if (!FileUtils.isFileExist(filePath)) {
            filePath = DownloadManager.getAltFilePath(data);
        }
        if (!FileUtils.isFileExist(filePath)) {
            DownloadManager.getInstance().setState(data, DownloadState.FAILED);
            ToastUtils.show("下载文件已损坏，请重新下载");
            return;
        }
        // Without a connected drive the no-USB dialog is shown instead, and nothing is copied.
        if (!UsbCopyManager.getInstance().isUsbConnected()) {
            showNoUsbDialog();
            AnalyticsManager.Ins_Analytics.sendEvent("event_show_no_usb_dialog");
        } else {
            // filePath is reassigned above, so a final copy is needed for the anonymous Runnable
            // to capture it.
            final String finalFilePath = filePath;
            // The copy runs on the thread pool's NORMAL job type instead of the UI thread.
            DuoThreadPool.execute(DuoThreadPool.JobType.NORMAL, new Runnable() {

                @Override
                public void run() {
                    UsbCopyManager.getInstance().copyFile(finalFilePath, data);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions at or past the list size are ignored, which covers a click on an attached
        // footer, since the footer's position equals the row count.
        if (downloadList.size() <= position) {
            return;
        }
        CommonBean info = (CommonBean) downloadList.get(position);
        if (info == null) {
            return;
        }
        DownloadState state = info.mDownloadState;

        // Clicks within 200 ms of the previous one under this key are dropped after the state is
        // read.
        if (!ClickFilter.canClick("DownloadController_OnItemClick", 200)) {
            return;
        }
        switch (state) {
            // Any active state pauses the item, marks it PAUSE locally, redraws the row and
            // updates the pause-all label.
            case DOWNLODING:
            case PREPARING:
            case WAITING:
                DownloadManager.getInstance().pause(info.mRid);
                info.mDownloadState = DownloadState.PAUSE;
                ListViewUtils.refreshItem(lvGrid, mAdapter, position);
                if (pauseAllBtn != null) {
                    pauseAllBtn.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
                }
                break;
            case FAILED:
            case PAUSE:
                handleItemAction(info, position);
                break;
            case COMPELETED:
                // A completed item plays only if DownloadManager still considers its file valid;
                // otherwise an error toast asks for a new download.
                if (DownloadManager.getInstance().isFileValid(info.mRid)) {
                    if (info.mResType == ResType.Audio) {
                        // Clicking the row that is already playing toggles play and pause instead
                        // of starting it again.
                        if (mAdapter.getPlayingRid() == ((CommonBean) downloadList.get(position)).mRid) {
                            PlayerManager.getAudioController().togglePlay();
                        } else {
                            playAudio(info, position);
                            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WUQU_PLAY");
                        }
                    } else if (info.mResType == ResType.Video) {
                        playVideo(info, position);
                    }
                } else {
                    ToastUtils.showError("文件出错，请重新下载");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The completedList position is computed before any dialog, and the sure-click listener
     * captures that value.
     */
    private void playAudio(final CommonBean info, int position) {
        final int completedPosition = findPositionInCompleted(info.mRid);
        if (AppUtils.usePublicStorage()) {
            // Audio is played from completedList, so the position is looked up there.
            PlayerManager.getAudioController().play(null, getCompletedList(), completedPosition);
        } else {
            if (DownloadManager.getInstance().isLoading(info.mRid)) {
                final ConfirmDialog loadingDialog = new ConfirmDialog(getAct(),
                        false);
                loadingDialog.show();
                loadingDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        PlayerManager.getAudioController().play(null, getCompletedList(), completedPosition);
                    }
                });
            } else {
                PlayerManager.getAudioController().play(null, getCompletedList(), completedPosition);
            }
        }
    }

    /**
     * Player listener registered in createContentView2 and removed in onDestroyView; of its
     * methods only onItemEnded is marked as an override.
     */
    private PlayerListener mPlayerListener = new EmptyPlayerListener() {
        // no player event of this name; kept, unused
        public void onPlayStart() {
        }

        // no player event of this name; kept, unused
        public void onPlayPause() {
        }

        // no player event of this name; kept, unused
        public void onPlayResume() {
        }

        // no player event of this name; kept, unused
        public void onLoadStart() {
        }

        // no player event of this name; kept, unused
        public void onLoadStop() {
        }

        // no player event of this name; kept, unused
        public void onLoadFailed() {
        }

        @Override
        public void onItemEnded(boolean isComplete, CommonBean item) {
            if (contentView == null)
                return;
            AppLog.debug(TAG, "onPlayComplete");
            // The row is found through the audio controller's current bean, not through the item
            // argument.
            int playingRid = PlayerManager.getAudioController().getCurrentBean().mRid;
            if (playingRid < 0)
                return;

            int index = indexOfRid(playingRid);
            if (-1 != index) {
                CommonBean holder = downloadList.get(index);
                // The finished row gets play status 2 and progress 0 and is redrawn.
                holder.mPlayStatus = 2;
                holder.mPlayProgress = 0;
                ListViewUtils.refreshItem(lvGrid, mAdapter, index);
            }
            // Both playing markers are cleared even when the rid isn't in this list.
            PlayerManager.setCurrentIndex(-1);
            mAdapter.setPlayingRid(-1);
        }

        // no player event of this name; kept, unused
        public void onBufferUpdate(int percent) {
            View contentView1 = contentView;
            if (contentView1 == null)
                return;
            AppLog.debug(TAG, "onBufferUpdate:" + percent);

            int playingRid = PlayerManager.getAudioController().getCurrentBean().mRid;
            if (playingRid < 0)
                return;

            int index = indexOfRid(playingRid);
            if (-1 != index) {
                CommonBean holder = downloadList.get(index);
                holder.mPlayProgress = percent;
                CirclePlay circlePlay = mAdapter.circlePlayView;
                if (null != circlePlay) {
                    circlePlay.setProgress(percent);
                }

            }
        }


        // no player event of this name; kept, unused
        public void onProgress(int progress) {
            if (contentView == null) return;
            AppLog.debug(TAG, "onProgress:" + progress);
            int playingRid = PlayerManager.getAudioController().getCurrentBean().mRid;
            if (playingRid < 0) return;

            int index = indexOfRid(playingRid);
            if (-1 != index) {
                CommonBean holder = downloadList.get(index);
                holder.mPlayProgress = progress;
                holder.mPlayStatus = 1;
                CirclePlay circlePlay = mAdapter.circlePlayView;
                if (null != circlePlay) {
                    circlePlay.setProgress(progress);
                }
            }

        }
    };

    /**
     * Forwards download state, progress and list-change callbacks to this fragment's handlers; it
     * is registered in createContentView2 under OBSERVER_DOWNLOAD.
     */
    private DownloadObserver mDownloadObserver = new DownloadListener2() {

        @Override
        public void onStateChanged(CommonBean task, DownloadState stateCode) {
            DownloadMusicDetailFrg.this.onDownloadStateChanged(task, stateCode);
        }

        @Override
        public void onProgress(CommonBean task, int progress) {
            updateProgress(task, progress);
        }

        @Override
        public void onListStateChanged(int category) {
            DownloadMusicDetailFrg.this.onCategoryChanged(category);
        }

    };

    @Override
    public void onDestroyView() {
        // Both registrations made in createContentView2 are undone here, and bFooterAdded is reset
        // because the next view starts without a footer.
        super.onDestroyView();
        MessageManager.getInstance().unregister(MessageID.OBSERVER_DOWNLOAD, mDownloadObserver);
        AudioPlayerImpl.getInstance().removeListener(mPlayerListener);
        bFooterAdded = false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof UsbEvent) {
            int usbState = ((UsbEvent) event).getCount();
            switch (usbState) {
                // State 0 closes a showing no-USB dialog and then falls through to case 1, so the
                // tip bar is refreshed as well.
                case 0:
                    Dialog dialog = noUsbDialog;
                    if (dialog != null && dialog.isShowing()) {
                        noUsbDialog.dismiss();
                        // Cleared so showNoUsbDialog builds a new dialog next time.
                        noUsbDialog = null;
                    }
                case 1:
                    refreshUsbState();
                    break;
                // State -1 only hides the tip bar; it falls into default, which just breaks.
                case -1:
                    hideUsbTip();
                default:
                    break;
            }
        } else if (event instanceof UsbCopyStateEvent) {
            UsbCopyStateEvent usbCopyEvent = (UsbCopyStateEvent) event;
            int copyState = usbCopyEvent.getState();
            switch (copyState) {
                // Copy state -1 opens or updates the copy dialog with the event's UsbInfo; states
                // 0 and 1 both close it and refresh the tip bar.
                case -1:
                    showUsbDialog(usbCopyEvent.getUsbInfo());
                    break;
                case 0:
                    dismissUsbCopyDialog();
                    refreshUsbState();
                    break;
                case 1:
                    dismissUsbCopyDialog();
                    refreshUsbState();
                default:
                    break;
            }
        } else if (event instanceof UsbProgressEvent) {
            UsbProgressEvent usbProgressEvent = (UsbProgressEvent) event;
            int showType = usbProgressEvent.getShowType();
            int progress = usbProgressEvent.getProgress();
            // Progress events are applied only while the copy dialog exists and is showing; other
            // progress events are dropped.
            if (usbCopyDialog == null || !usbCopyDialog.isShowing()) {
                return;
            }
            usbCopyDialog.setState(showType);
            usbCopyDialog.setProgress(progress);
        }
    }

}
