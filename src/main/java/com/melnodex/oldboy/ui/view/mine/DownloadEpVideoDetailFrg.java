/*
 * Lists the download tasks of one series, whose id is mResBean.mRid, and lets the user play
 * finished episodes, delete one or all of them, and copy a finished file to a USB drive.
 * createContentView2 builds the views, registers downloadObserver and shows the USB banner.
 * initData then fills downloadList and completedList from DownloadManager2, attaches a header and
 * footer once, and requests the series' episode list into episodeBean. Download list changes reach
 * onDownloadChanged through the observer. USB connection and copy events arrive on the main thread
 * through onMessageEvent and drive the banner and the progress dialog. The observer must stay
 * paired: attached in createContentView2 and detached in onDestroyView.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.list.EpVideoListCache;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.parser.CommonBeanParser2;
import com.melnodex.oldboy.device.usb.CopyProgressDialog;
import com.melnodex.oldboy.device.usb.CopyTaskInfo;
import com.melnodex.oldboy.device.usb.UsbConnectDialog;
import com.melnodex.oldboy.device.usb.UsbMgr;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.UsbCopyProgressEvent;
import com.melnodex.oldboy.event.model.UsbCopyStateEvent;
import com.melnodex.oldboy.event.model.UsbEvent;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DownloadListAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.popup.DownEpisodesPopup;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import com.melnodex.common.util.FileUtils2;
import com.melnodex.common.util.Predicate;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEpVideoDetailFrg extends LoadableFrg implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = DownloadEpVideoDetailFrg.class.getSimpleName();

    private View rootView = null;
    private ListView listView = null;
    private DownloadListAdapter adapter = null;
    private DuoMaskButton pauseAllButton = null;

    // 已下载完成的视频列表
    private List<CommonBean> completedList;
    // 该剧集的全部下载任务
    private List<CommonBean> downloadList;

    // 视频存储路径
    private TextView videoPathText;

    /**
     * Created on first use by showUsbTipDialog and reused afterwards; it is set back to null only
     * when a USB event with count 0 dismisses it.
     */
    private UsbConnectDialog usbTipDialog;
    /**
     * A single progress dialog that is reused for every copy; showUsbDialog resets its name, size
     * and progress rather than building a new one.
     */
    private CopyProgressDialog usbDialog;

    private LinearLayout usbTipLayout;
    private TextView usbZoomText;
    private Button usbCopyCloseButton;
    private View moreHeaderView;
    private LinearLayout footerLayout;
    /**
     * Becomes true once the header and footer have been attached, so later initData runs don't add
     * a second copy of each to the ListView.
     */
    private boolean footersAdded = false;

    /**
     * The full episode list of the series, or null until a parse or cache read succeeds; playback
     * and the header popup use it in preference to completedList.
     */
    private CommonBean episodeBean;

    /**
     * Both lists are created here, so initData, deleteEpisode and onItemClick can use them without
     * null checks.
     */
    public DownloadEpVideoDetailFrg() {
        completedList = new ArrayList<CommonBean>();
        downloadList = new ArrayList<CommonBean>();
    }

    @Override
    protected int parseResultState(JSONObject response, boolean fromRemote) {
        try {
            episodeBean = CommonBeanParser2.getInstance().parse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always reports STATE_SUCCESS, the same state set once local tasks are shown, even when
        // parsing failed and episodeBean stayed null.
        return STATE_SUCCESS;
    }

    @Override
    protected void onLoadError(HttpError err, boolean fromRemote) {
        EpVideoListCache cache = new EpVideoListCache(mResBean.mRid + ".list.tmp");
        CommonBean bean = cache.onReadCache();
        if (bean == null){
            CustomToast.showToast("请检查网络");
            return;
        }
        episodeBean = bean;
    }

    /**
     * Asks the base loader to fetch the episode list for mResBean.mRid; initData and a header
     * click while episodeBean is still null both call this.
     */
    private void reloadEpisodes() {
        loadRequest(NetworkApi.getEpList(mResBean.mRid), false);
    }

    /**
     * Returns -1 when no episode list has been loaded or it is empty; otherwise returns
     * CollectionUtils.indexOf's result for the first episode whose mRid matches. playEpisode
     * treats a negative value as not found.
     */
    private int findEpisodeIndex(int rid) {
        if (episodeBean == null || CollectionUtils.isEmpty(episodeBean.mEpisodesList)) {
            return -1;
        }

        return CollectionUtils.indexOf(episodeBean.mEpisodesList, new Predicate<CommonBean>() {
            @Override
            public boolean test(CommonBean cb) {
                return cb.mRid == rid;
            }
        });
    }

    /**
     * Same search over completedList; playEpisode uses it as the fallback index when the rid is
     * not in episodeBean's list.
     */
    private int findCompletedIndex(int rid) {
        return CollectionUtils.indexOf(completedList, new Predicate<CommonBean>() {
            @Override
            public boolean test(CommonBean cb) {
                return cb.mRid == rid;
            }
        });
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.handleBack(getAct());
                MainActivity act = MainActivity.getInstance();
                if (null == act) {
                    return;
                }

                act.controllerBinder.showHome();
                Fragment frg = act.controllerBinder.getCurrentFragment();
                if (!(frg instanceof HomeFrg)) {
                    return;
                }
                HomeFrg hf = (HomeFrg) frg;
                hf.selectTab(1);
            }
        };
    }

    /**
     * Only onCountChanged (which logs) and onListStateChanged (which forwards to
     * onDownloadChanged) do anything; the other callbacks are intentionally empty.
     */
    private DownloadObserver downloadObserver = new DownloadListener2() {
        @Override
        public void onCountChanged(int total, int unfinish) {
            Logger.d(TAG, "totoal==" + total + "unfinish===" + unfinish);
        }

        @Override
        public void onListStateChanged(int rid) {
            onDownloadChanged(rid);
        }

        @Override
        public void onStateChanged(CommonBean bean, DownloadState state) {

        }

        @Override
        public void onAlbumRemoved(int rid) {

        }

        @Override
        public void onFileLength(CommonBean bean, long progress) {

        }

        @Override
        public void onProgress(CommonBean bean, int percent) {

        }
    };

    @Override
    protected View createContentView2(ViewGroup container) {
        rootView = getInflater().inflate(R.layout.fragment_download, container, false);
        setState(STATE_SUCCESS);
        initView(rootView);

        //订阅下载观察者
        MessageManager.getInstance().attachObserver(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        refreshUsbTip();
        return rootView;
    }

    /**
     * Both delete-all buttons, the USB close button and the per-row buttons wired through the
     * adapter all route to this class's onClick, which tells them apart by view id.
     */
    private void initView(View rootView) {
        View deleteAllBtn = rootView.findViewById(R.id.download_delete_all_btn);
        deleteAllBtn.setOnClickListener(this);

        usbTipLayout = (LinearLayout) rootView.findViewById(R.id.ry_usb_tip);
        usbZoomText = (TextView) rootView.findViewById(R.id.tv_usb_zoom);

        usbCopyCloseButton = (Button) rootView.findViewById(R.id.usb_copy_close_btn);
        usbCopyCloseButton.setOnClickListener(this);

        adapter = new DownloadListAdapter();
        adapter.setClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.download_lv);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Used when every row fits on screen: it reveals the page's fixed bottom bar instead of adding
     * a list footer, shows delete-all and hides pause-all. videoPathText and pauseAllButton are
     * rebound to that bar's views.
     */
    private void bindFooterViews() {
        pauseAllButton = (DuoMaskButton) rootView.findViewById(R.id.download_pause_all_btn);

        LinearLayout ll_footer_view = (LinearLayout) rootView.findViewById(R.id.ll_footer_view);
        ll_footer_view.setVisibility(View.VISIBLE);

        Button delAllBtn = (Button) rootView.findViewById(R.id.delete_all_btn);
        delAllBtn.setOnClickListener(this);

        videoPathText = (TextView) rootView.findViewById(R.id.tv_video_path);
        delAllBtn.setVisibility(View.VISIBLE);
        pauseAllButton.setVisibility(View.GONE);
    }

    /**
     * Hides the banner when no drive is connected. With a known capacity it formats both sizes
     * into the resource string; total 16.0 and free 3.5 become "16.0" and "3.5" through float
     * string concatenation. When total is 0 or less it shows plain connected text and hides the
     * close button.
     */
    private void refreshUsbTip() {
        UsbMgr usbMgr = UsbMgr.getInstance();
        if (!usbMgr.isConnected()) {
            usbTipLayout.setVisibility(View.GONE);
            return;
        }

        usbTipLayout.setVisibility(View.VISIBLE);

        String usbZoomSt = getResources().getString(R.string.usb_copy_zoom);
        float total = usbMgr.totalSize;
        float freeSize = usbMgr.freeSize;
        if (total > 0) {
            String usbInfo = String.format(usbZoomSt, "" + total, "" + freeSize);
            usbZoomText.setText(usbInfo);
            usbCopyCloseButton.setVisibility(View.VISIBLE);

        } else {
            usbZoomText.setText("U盘已连接");
            usbCopyCloseButton.setVisibility(View.GONE);
        }

        usbZoomText.setSelected(true);
    }

    private void hideUsbTip() {
        usbTipLayout.setVisibility(View.GONE);
    }

    /**
     * A rid of -100 matches any series; otherwise only a change to this page's series calls the
     * base class's retry().
     */
    public void onDownloadChanged(int rid) {
        if (null != mResBean
                && (mResBean.mRid == rid || rid == -100)) {
            retry();
        }
    }

    @Override
    public final void initData() {

        if (null == mResBean || null == adapter) {
            return;
        }
        List<CommonBean> temp = DownloadManager2.getInstance().getTasksByPid(mResBean.mRid);
        if (null != temp && temp.size() > 0) {
            downloadList.clear();
            completedList.clear();
            for (CommonBean task : temp) {
                task.mFrPath = mResBean.mFrPath;
                downloadList.add(task);
                if (task.mDownloadState == DownloadState.COMPELETED) {
                    completedList.add(task);
                }
            }
            this.dataLoaded = true;
            adapter.setData(downloadList);
            setState(STATE_SUCCESS);

            if (footersAdded) {
                return;
            }

            // Posting defers the check until the list has laid out its rows, so the first and last
            // visible positions are real. For example, visible positions 0 to 5 give showCount 5;
            // with 8 rows, 7 > 5, so the footer is added inside the list.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // 列表超出一屏时在列表底部追加删除按钮，否则使用页面底栏
                    int showCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                    if (adapter.getCount() - 1 > showCount){
                        addDeleteAllFooter();
                    }else{
                        bindFooterViews();
                    }
                    addMoreHeader();
                    // Set inside the posted task rather than before it, so the flag only flips
                    // once the header and footer have actually been attached.
                    footersAdded = true;
                }
            });

            // Runs on every non-empty load, not only the first, so the episode list is refreshed
            // each time the tasks are reloaded.
            this.reloadEpisodes();
        } else {
            setState(STATE_EMPTY);
        }

    }

    private void addDeleteAllFooter() {
        // When getAct() returns null, nothing is inflated and no footer is added.
        if (getAct() == null) {
            return;
        }

        View itemView = LayoutInflater.from(getAct()).inflate(R.layout.download_page_footer, null, false);
        Button delAllBtn = (Button) itemView.findViewById(R.id.delete_all_btn);
        delAllBtn.setOnClickListener(this);

        videoPathText = (TextView) itemView.findViewById(R.id.tv_video_path);
        pauseAllButton = (DuoMaskButton) itemView.findViewById(R.id.download_pause_all_btn);
        pauseAllButton.setOnClickListener(this);

        delAllBtn.setVisibility(View.VISIBLE);
        pauseAllButton.setVisibility(View.GONE);

        listView.addFooterView(itemView);
    }

    /**
     * The header shifts every row down by one position, which onItemClick corrects for. Clicking
     * it opens the episode popup only when episodeBean is loaded; otherwise it re-requests the
     * list so that a later click can open it.
     */
    private void addMoreHeader() {
        if (getAct() == null) {
            return;
        }

        moreHeaderView = LayoutInflater.from(getAct()).inflate(R.layout.item_download_more, null, false);
        listView.addHeaderView(moreHeaderView);

        moreHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (episodeBean != null){
                    DownEpisodesPopup moreEpisode = new DownEpisodesPopup(getAct(), episodeBean, episodeBean.mEpisodesList, true);
                    moreEpisode.showAtLocation(getAct().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else {
                    reloadEpisodes();
                }

            }
        });

    }

    @Override
    protected void onLeftBtnClick() {
        getAct().finish();
    }

    /**
     * The player receives episodeBean and its episode list when they are loaded, else the tapped
     * bean and completedList. For example, rid 7 found at index 3 of mEpisodesList plays
     * (episodeBean, mEpisodesList, 3). Without storage permission, tasks known to the manager go
     * through a confirm dialog and then a permission request; tasks it doesn't know are played
     * directly.
     */
    private void playEpisode(final CommonBean bean, int position) {

        final int idx = findEpisodeIndex(bean.mRid);
        final int finalIdx = idx >= 0 ? idx : findCompletedIndex(bean.mRid);

        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            AppState.isVideoPlayLoad = false;
            PlayerManager.getPlayer().play(episodeBean == null ? bean : episodeBean,
                    episodeBean == null ? completedList : episodeBean.mEpisodesList, finalIdx);
        } else {
            if (DownloadManager2.getInstance().hasTask(bean.mRid)) {
                ConfirmDialog dlg = new ConfirmDialog(getAct(), false);
                dlg.show();
                dlg.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        PermissionUtils2.requestStoragePermissions(new PermissionUtils2.PermissionListener() {
                            @Override
                            public void onDenied(List<String> deniedPermissions, boolean anyOneForeverDenied) {
                                if (anyOneForeverDenied) {
                                    PermissionUtils2.showPermissionSettings(getAct());
                                } else {
                                    CustomToast.showToast("该视频需要授权才可以播放");
                                }
                            }

                            @Override
                            public void onGranted(List<String> grantedPermissions, boolean allGranted) {
                                AppState.isVideoPlayLoad = false;
                                PlayerManager.getPlayer().play(episodeBean == null ? bean : episodeBean,
                                        episodeBean == null ? completedList : episodeBean.mEpisodesList, finalIdx);
                            }
                        });
                    }
                });
            } else {
                AppState.isVideoPlayLoad = false;
                PlayerManager.getPlayer().play(episodeBean == null ? bean : episodeBean,
                        episodeBean == null ? completedList : episodeBean.mEpisodesList, finalIdx);
            }
        }

    }

    private void deleteEpisode(CommonBean episode) {

        if (episode == null) {
            return;
        }

        try {
            completedList.remove(episode);
            DownloadManager2.getInstance().updateProgress(episode.mPid, episode.mRid);
            PlayerManager.getInstance().stop();
            PlayerManager.setCurrentIndex(-1);

            if (adapter.remove(episode)) {
                adapter.refresh();
            }

            if (null != downloadList) {
                downloadList.remove(episode);
            }

            if (adapter.getCount() == 0) {
                setState(STATE_EMPTY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The episode is deleted only when the confirm button is pressed; the cancel button has no
     * listener and just closes the dialog.
     */
    private void showDeleteDialog(final CommonBean cb) {
        DuoDialogUtils.obtain(getAct(), R.id.common_dialog)
                .showDefault("提示", "确定要删除吗？", new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteEpisode(cb);
                    }
                }), new DialogButton("取消", null));
    }

    public void showDeleteAllDialog() {
        DuoDialogUtils.obtain(getAct(), R.id.common_dialog)
                .showDefault("提示", "确定要全部删除吗？", new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setPauseState(rid, true) is the manager's deleteCollection: it deletes this
                        // series' downloaded episodes with their files, then the page closes.
                        DownloadManager2.getInstance().setPauseState(mResBean.mRid, true);
                        setState(STATE_EMPTY);
                        getAct().finish();
                    }
                }), new DialogButton("取消", null));
    }

    /**
     * Package-private and final so that PermissionResultListener can call it after a grant. It
     * tries the full path first and then the safe path; if neither file exists, the task is marked
     * FAILED and nothing is copied. The copy itself runs on a NORMAL pool thread, not the UI
     * thread.
     */
    final void copyToUsb(final CommonBean bean) {
        String filePath = DownloadManager2.getFullPath(bean);

        if (!FileUtils2.isFileExists(filePath)) {
            filePath = DownloadManager2.getSafeFilePath(bean);
        }

        if (!FileUtils2.isFileExists(filePath)) {
            CustomToast.showToast("下载文件已损坏，请重新下载");
            DownloadManager2.getInstance().updateState(bean, DownloadState.FAILED);
            return;
        }

        if (!UsbMgr.getInstance().isConnected()) {
            AnalyticsManager.Ins_Analytics.sendEvent("event_show_no_usb_dialog");
            showUsbTipDialog();
            return;
        }
        // Copied into a variable that is never reassigned, so the anonymous Runnable can capture
        // it.
        String finalPath = filePath;
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                UsbMgr.getInstance().copyFile(finalPath, bean);
            }
        });
    }

    /**
     * Carries the fragment and the bean through the confirm-then-request-permission chain that
     * startUsbCopy starts.
     */
    class SureClickListener implements ConfirmDialog.OnSureClickListener {

        final DownloadEpVideoDetailFrg frg;
        final CommonBean bean;

        SureClickListener(DownloadEpVideoDetailFrg f, CommonBean cb) {
            super();
            this.frg = f;
            this.bean = cb;
        }

        @Override
        public void onSureClick() {
            PermissionUtils2.requestStoragePermissions(new PermissionResultListener(this));
        }
    }

    /**
     * A grant leads to copyToUsb with the stored bean. A permanent denial opens the app's
     * permission settings; any other denial only shows a toast.
     */
    class PermissionResultListener implements PermissionUtils2.PermissionListener {

        final SureClickListener listener;

        PermissionResultListener(SureClickListener sc) {
            super();
            this.listener = sc;
        }

        @Override
        public void onDenied(List<String> deniedPermissions, boolean anyOneForeverDenied) {
            if (anyOneForeverDenied) {
                PermissionUtils2.showPermissionSettings(listener.frg.getAct());
            } else {
                CustomToast.showToast("该文件需要授权才可以拷贝");
            }
        }

        @Override
        public void onGranted(List<String> grantedPermissions, boolean allGranted) {
            listener.frg.copyToUsb(listener.bean);
        }
    }

    /**
     * The checks run in order: null bean, empty download URL, then an unfinished download; each
     * rejection shows a toast and sends an analytics event. Permission is checked only after all
     * of them pass.
     */
    private void startUsbCopy(CommonBean bean) {
        if (bean == null) {
            return;
        }

        if (StringUtils.isEmpty(bean.mDUrl)) {
            CustomToast.showToast("该视频暂不支持拷贝");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "视频不支持拷贝");
            return;
        }

        if (!DownloadManager2.getInstance().isCompleted(bean.mRid)) {
            CustomToast.showToast("文件还未下载完");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "视频没下载完");
            return;
        }

        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            copyToUsb(bean);
        } else {
            if (DownloadManager2.getInstance().hasTask(bean.mRid)) {
                Dialog dlg = new ConfirmDialog(getAct(), false);
                dlg.show();
                ((ConfirmDialog) dlg).setListener(new SureClickListener(this, bean));

            } else {
                copyToUsb(bean);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_all_btn:
            case R.id.download_delete_all_btn:
                AnalyticsManager.Ins_Analytics.sendEvent("event_click_delete_all");
                showDeleteAllDialog();
                break;

            case R.id.download_delete_btn:
                int position = (Integer) v.getTag();
                CommonBean bean = adapter.getItem(position);
                if (null != bean) {
                    showDeleteDialog(bean);
                }
                break;

            case R.id.usb_copy_btn:
                AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "点击");
                // Copy clicks are throttled to one per 300 ms under their own key; throttled
                // clicks are only recorded in analytics.
                if (ClickThrottle.isAllowedWithin("DownloadController_copy_Btn", 300L)) {
                    position = (Integer) v.getTag();
                    bean = adapter.getItem(position);
                    if (null != bean) {
                        startUsbCopy(bean);
                    }
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "点击_频繁");
                }
                break;

            case R.id.usb_copy_close_btn:
                UsbMgr.getInstance().finishCopy();
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表顶部有头部视图时，条目位置需减去头部数量
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || downloadList.size() <= index) {
            return;
        }

        CommonBean task = downloadList.get(index);
        if (null == task) {
            return;
        }

        DownloadState state = task.mDownloadState;
        if (ClickThrottle.isAllowedWithin("DownloadController_OnItemClick", 200L)) {
            switch (state) {
                case COMPELETED:
                    playEpisode(task, position);
                    break;

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //取消订阅下载观察者
        MessageManager.getInstance().detachObserver(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
    }

    private void dismissUsbDialog() {
        if (null != usbDialog) {
            usbDialog.dismiss();
        }
    }

    private void showUsbTipDialog() {
        if (usbTipDialog == null) {
            usbTipDialog = new UsbConnectDialog(getAct());
        }
        usbTipDialog.show();
    }

    private void showUsbDialog(CopyTaskInfo info) {
        // The first call builds a dialog that cannot be cancelled; later calls reuse it, replacing
        // the file name and size and resetting progress to 0 before showing it.
        if (info == null) {
            return;
        }

        if (usbDialog == null) {
            usbDialog = new CopyProgressDialog.Builder(getAct()).
                    setFileName(info.getFileName()).
                    setFileSize(info.getFileSize()).
                    setCancelable(false).create();

        } else {
            usbDialog.setFileName(info.getFileName());
            usbDialog.setFileSize(info.getFileSize());
            usbDialog.setProgress(0);
        }
        usbDialog.show();
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof UsbEvent) {
            UsbEvent e = (UsbEvent) event;
            switch (e.getCount()) {
                case -1:
                    hideUsbTip();
                    break;
                case 0:
                    if (null != usbTipDialog && usbTipDialog.isShowing()) {
                        usbTipDialog.dismiss();
                        usbTipDialog = null;
                    }
                    refreshUsbTip();
                    break;
                case 1:
                    refreshUsbTip();
                    break;
            }

        } else if (event instanceof UsbCopyStateEvent) {
            //显示正在拷贝的弹窗
            UsbCopyStateEvent e = (UsbCopyStateEvent) event;
            switch (e.getState()) {
                case -1:
                    showUsbDialog(e.getTaskInfo());
                    break;

                case 0:
                case 1:
                    dismissUsbDialog();
                    refreshUsbTip();
                    break;
            }

        } else if (event instanceof UsbCopyProgressEvent) {
            //显示正在拷贝的进度
            UsbCopyProgressEvent e = (UsbCopyProgressEvent) event;
            int progress = e.getProgress();
            int speed = e.getSpeed();
            if (null != usbDialog && usbDialog.isShowing()) {
                usbDialog.setProgress(progress);
                usbDialog.setSpeed(speed);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("DownloadFrg");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageStart("DownloadFrg");
        }
    }

    @Override
    protected String getTitle() {
        return StringUtils.isEmpty(mResBean.mName) ? "我的下载" : mResBean.mName;
    }

    @Override
    protected String getEmptyButtonText() {
        return "去下载";
    }

    protected void onEmptyAction() {

    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有下载视频，快去下载吧～";
    }
}
