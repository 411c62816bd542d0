/*
 * Drives the downloads page: a list of all downloads, a header card for items still downloading, a
 * footer with pause-all or delete-all, a USB-copy tip bar and a 60-second trial of VIP download
 * speed. initData pulls the full and downloading lists from DownloadManager2 and, once per view,
 * posts a step that picks a footer, adds the header and sets the adapter. Live updates arrive
 * through downloadObserver (progress and state) and onMessageEvent (USB and VIP events); both are
 * registered in createContentView2 and released in onDestroyView. Play, resume and USB copy share
 * one permission pattern: they act directly when storage permission is held or not needed, and
 * otherwise show a ConfirmDialog whose helper classes request permission and call back into this
 * fragment.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.device.usb.CopyProgressDialog;
import com.melnodex.oldboy.device.usb.CopyTaskInfo;
import com.melnodex.oldboy.device.usb.UsbConnectDialog;
import com.melnodex.oldboy.device.usb.UsbMgr;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.UsbCopyProgressEvent;
import com.melnodex.oldboy.event.model.UsbCopyStateEvent;
import com.melnodex.oldboy.event.model.UsbEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DownloadListAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.DownloadActivity;
import com.melnodex.oldboy.ui.view.DownloadingActivity;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.netspeed.NetSpeedHelper;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import java.util.ArrayList;
import java.util.List;

import com.melnodex.common.util.FileUtils2;
import com.melnodex.common.util.ItemMatcher;
import com.melnodex.common.util.StringUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class DownloadVideoDetailFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = DownloadVideoDetailFrg.class.getSimpleName();
    private View rootView = null;
    private ListView listView = null;
    private DownloadListAdapter listAdapter = null;
    private TextView statusText, progressText, dockText;
    private ProgressBar progressBar;
    private DuoMaskButton pauseAllButton = null;
    /**
     * Completed items, with new completions inserted at index 0. Package-private because
     * VideoPlayPermissionCallback hands it to the player as the playlist, so positions given to
     * the player index this list, not downloadList.
     */
    List<CommonBean> completedList = new ArrayList<>();
    /**
     * Every item the adapter shows, in the same order, so onItemClick can map a row (after the
     * header offset) straight to an entry here.
     */
    private List<CommonBean> downloadList = new ArrayList<>();


    private View downloadingHeader;
    private TextView videoPathText;

    private LinearLayout usbTipLayout;
    private TextView usbZoomText;
    private Button usbCopyCloseBtn;
    private CopyProgressDialog usbDialog;
    private UsbConnectDialog usbHintDialog;
    private TextView vipSubtitleText, tryVipSpeedText, tryVipTitleText;
    private View tryVipView;
    private View otherVipRightView;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.download_pause_all_btn:
                togglePauseAll();
                break;
            case R.id.download_delete_all_btn:
            case R.id.delete_all_btn:
                AnalyticsManager.Ins_Analytics.sendEvent("event_click_delete_all");
                confirmDeleteAll();
                break;
            case R.id.download_delete_btn:
                // Row buttons carry their adapter position as an Integer tag. A null item from the
                // adapter ends the click without action.
                CommonBean bean = listAdapter.getItem((Integer) v.getTag());
                if (bean == null) {
                    break;
                }
                confirmDelete(bean);
                break;
            case R.id.usb_copy_btn:
                AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "点击");
                CommonBean item;
                // A second click under the same throttle key within 300 ms is dropped and logged
                // as a separate frequent-click event instead of starting a copy.
                if (ClickThrottle.isAllowed("DownloadController_copy_Btn", 300)) {
                    item = listAdapter.getItem((Integer) v.getTag());

                    if (item == null) {
                        break;
                    }
                    startUsbCopy(item);
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "点击_频繁");
                }

                break;
            case R.id.usb_copy_close_btn:
                UsbMgr.getInstance().close();
                break;

            case R.id.tv_go_vip:
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "try_vip_speed");
                VipActivity.start(getAct());
                break;
            case R.id.tv_try_vip_speed:
                // With nothing downloading, togglePauseAll takes its start-all branch first. The
                // tick callback ends the trial on any tick where isAnyDownloading is false.
                if (!isAnyDownloading()) {
                    togglePauseAll();
                }
                com.melnodex.oldboy.data.global.AppState.VIP_SPEED = true;
                // TRY_VIP_SPEED_TIME is the trial start in epoch milliseconds. Both the tick
                // callback and initTryVipView measure the 60-second window from it.
                com.melnodex.oldboy.data.global.AppState.TRY_VIP_SPEED_TIME = System.currentTimeMillis();

                DataManager.setTryVipSpeed();
                startVipSpeedTimer();

                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_DOWNLOADING_TRY_VIP_SPEED");
                break;
            case R.id.mCirclePlayView:
                PlayerManager.getPlayer().toggle();
                break;
        }
    }

    /**
     * Created lazily by startVipSpeedTimer and then reused. It is stopped by stopVipSpeed and by
     * onDestroyView.
     */
    private KwTimer speedTimer;


    /**
     * Runs each second while the trial is active. Example: 12500 ms elapsed gives (int) 12500 /
     * 1000 = 12, so the title shows 48 seconds left. Past 60000 ms, or once nothing is
     * downloading, the trial stops.
     */
    private KwTimer.TickListener vipSpeedTimerCallback = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            if (!isAnyDownloading()) {
                stopVipSpeed();
                return;
            }
            long delt_time = System.currentTimeMillis() - com.melnodex.oldboy.data.global.AppState.TRY_VIP_SPEED_TIME;
            if (delt_time - 1000 * (60) > 0) {
                stopVipSpeed();
            } else {
                tryVipTitleText.setText(String.format("正在试用会员加速-%d秒", 60 - (int) delt_time / 1000));
            }

        }
    };

    /**
     * Switches the header to countdown mode: it hides the try button and subtitle, shows the
     * other-VIP-rights view and starts a 1000 ms tick. It needs the views bound by initTryVipView,
     * which binds them only for non-VIP users.
     */
    private void startVipSpeedTimer() {
        tryVipSpeedText.setVisibility(View.GONE);
        vipSubtitleText.setVisibility(View.GONE);
        otherVipRightView.setVisibility(View.VISIBLE);
        tryVipTitleText.setText(String.format("正在试用会员加速-%d秒", 60));
        if (speedTimer == null) {
            speedTimer = new KwTimer(vipSpeedTimerCallback);
        }
        speedTimer.start(1000);
    }

    /**
     * Can run before the trial views are bound, because the timer and tryVipTitleText are
     * null-checked; initTryVipView binds these views together and only for non-VIP users.
     * VIP_SPEED is cleared on every call.
     */
    private void stopVipSpeed() {
        if (speedTimer != null) {
            speedTimer.stop();
        }
        if (tryVipTitleText != null) {
            tryVipSpeedText.setVisibility(View.GONE);
            vipSubtitleText.setVisibility(View.GONE);
            otherVipRightView.setVisibility(View.GONE);
            tryVipTitleText.setText("开通会员，享极速下载");
        }
        com.melnodex.oldboy.data.global.AppState.VIP_SPEED = false;
    }

    /**
     * Binds the views that are always present and creates the adapter. It must run before
     * initData, which returns while listAdapter is null, and before refreshUsbTip, which reads
     * usbTipLayout.
     */
    private void initView(View rootView) {
        View button = rootView.findViewById(R.id.download_delete_all_btn);
        button.setOnClickListener(this);

        usbTipLayout = (LinearLayout) rootView.findViewById(R.id.ry_usb_tip);
        usbZoomText = (TextView) rootView.findViewById(R.id.tv_usb_zoom);
        usbCopyCloseBtn = (Button)rootView.findViewById(R.id.usb_copy_close_btn);
        usbCopyCloseBtn.setOnClickListener(this);

        listAdapter = new DownloadListAdapter();

        listAdapter.setClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.download_lv);
        listView.setOnItemClickListener(this);

    }

    @Override
    protected void onLeftBtnClick() {
        // When the host is a DownloadActivity the activity is finished; any other host gets the
        // base class back handling.
        if (getAct() instanceof DownloadActivity) {
            getAct().finish();
        } else {
            super.onLeftBtnClick();
        }

    }


    /**
     * Three paths. If storage permission is held, the download resumes at once. Otherwise, if
     * DownloadManager2 reports that this rid needs permission, a ConfirmDialog appears whose sure
     * button runs DownloadConfirm, which calls resumeDownload after write permission is granted.
     * Any other case resumes without asking.
     */
    public void retryOrResume(final CommonBean bean, final int position) {
        if (PermissionUtils2.hasStoragePermission()) {
            resumeDownload(bean, position);
        } else if (DownloadManager2.getInstance().needsPermission(bean.mRid)) {

            ConfirmDialog dialog = new ConfirmDialog(this.getAct(), false);
            dialog.show();
            dialog.setListener(new DownloadConfirm(this, bean, position));


        } else {
            resumeDownload(bean, position);
        }
    }

    /**
     * After confirmation, every download is deleted through DownloadManager2 and the page switches
     * to its empty state. The cancel button has no listener.
     */
    public void confirmDeleteAll() {
        DuoDialogUtils.obtain(getAct(), R.id.common_dialog).showDefault("提示", "确定要全部删除吗？",
                new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager2.getInstance().deleteAll();
                        // STATE_EMPTY is the page state this class uses whenever the list is empty.
                        setState(STATE_EMPTY);

                    }
                }), new DialogButton("取消", null));

    }


    /**
     * Looks only at downloadingList, not the full list, and tests each item's isDownloading(). An
     * empty list gives false. The result drives the pause-all label and the trial ticker.
     */
    public Boolean isAnyDownloading() {
        if (CollectionUtils.isEmpty(downloadingList)) {
            return false;
        }
        for (CommonBean item : downloadingList) {
            if (item.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this page first. Then, if MainActivity is alive, it shows home and
                // selects tab 1 when the current fragment is a HomeFrg.
                NavigationUtils.handleBack(getAct());
                final MainActivity mainActivity = MainActivity.getInstance();
                if (mainActivity == null) {
                    return;
                }
                mainActivity.controllerBinder.showHome();
                Fragment curFragment = mainActivity.controllerBinder.getCurrentFragment();
                if (curFragment instanceof HomeFrg) {
                    ((HomeFrg) curFragment).selectTab(1);
                }
            }
        };
    }

    @Override
    protected String getTitle() {
        // Falls back to the default title when the resource bean has no name.
        if (StringUtils.isEmpty(mResBean.mName)) {
            return "我的下载";
        }
        return mResBean.mName;
    }

    /**
     * Resumes by rid, then marks the bean WAITING locally and recomputes the pause-all label from
     * downloadingList.
     */
    public void resumeDownload(final CommonBean bean, final int position) {
        DownloadManager2.getInstance().resume(bean.mRid);
        bean.mDownloadState = DownloadState.WAITING;

        if (pauseAllButton != null) {
            pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }


    }

    public void onDownloadRemoved(int rid) {
        // Calls retry() when the removed rid is this page's resource or equals -100.
        if (mResBean != null && (mResBean.mRid == rid || rid == -100)) {
            retry();
        }
    }

    /**
     * Returns the index in completedList of the item with this rid. playVideo treats -1 as not
     * found.
     */
    private int findCompletedIndex(final int rid) {
        return CollectionUtils.indexOf(completedList, new ItemMatcher<CommonBean>() {
            @Override
            public boolean matches(CommonBean item) {
                return item.mRid == rid;
            }
        });
    }

    /**
     * Returns the index in downloadingList of the item with this rid. updateDownloadProgress
     * ignores the update when this is -1.
     */
    private int findDownloadingIndex(final int rid) {
        return CollectionUtils.indexOf(downloadingList, new ItemMatcher<CommonBean>() {
            @Override
            public boolean matches(CommonBean item) {
                return item.mRid == rid;
            }
        });
    }

    /**
     * Reached from downloadObserver.onProgress. It finds the downloadingList entry with the same
     * mRid, copies sizes and progress onto it and marks it DOWNLODING. Rids not in that list are
     * ignored. The header is then refreshed from the event bean.
     */
    public void updateDownloadProgress(CommonBean bean, int progress) {
        if(bean == null || mResBean == null || downloadingList == null){
            return;
        }
        final int index = findDownloadingIndex(bean.mRid);
        if(index == -1){
            return;
        }
        CommonBean aimBean = downloadingList.get(index);

        aimBean.mFileSize = bean.mFileSize;
        aimBean.mDownloadSize = bean.mDownloadSize;
        aimBean.mDlProgress = progress;
        aimBean.mDownloadState = DownloadState.DOWNLODING;
        updateDownloadingItem(bean);
    }

    public void onDownloadStateChanged(CommonBean bean, DownloadState state) {
        Logger.info(TAG, bean.mName + "::" + state);
        // The bean's state is set before anything else so that isAnyDownloading, the status text
        // and the label below all see the new state.
        bean.mDownloadState = state;
        if (state == DownloadState.COMPELETED || state == DownloadState.DELET) {
            // Only completed beans with videoId 0 are inserted, at index 0 of completedList,
            // downloadList and the adapter, which keeps all three in the same order.
            if (state == DownloadState.COMPELETED && bean.videoId == 0) {
                completedList.add(0, bean);
                downloadList.add(0,bean);
                listAdapter.insert(bean, 0);
            }
            // When no downloads remain the header card is removed, and an empty adapter then
            // switches the page to its empty state.
            if(CollectionUtils.isEmpty(downloadingList)) {
                if (downloadingHeader != null) {
                    listView.removeHeaderView(downloadingHeader);
                }

                if (listAdapter.getCount() == 0) {
                    setState(STATE_EMPTY);
                }
            }
            listAdapter.refresh();

        }

        // The status text and dock count are refreshed only while downloadingList has entries.
        if (!CollectionUtils.isEmpty(downloadingList)) {
            updateStatusText(bean);
        }
        if (pauseAllButton != null) {
            pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }
    }


    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有下载视频，快去下载吧～";
    }

    @Override
    protected String getEmptyButtonText() {
        return "去下载";
    }

    @Override
    protected View createContentView2(ViewGroup container) {

        // Order matters: initView binds usbTipLayout before refreshUsbTip reads it. The observer
        // attach and EventBus registration here are undone in onDestroyView.
        rootView = getInflater().inflate(R.layout.fragment_download, container, false);
        setState(STATE_SUCCESS);
        initView(rootView);
        MessageManager.getInstance().attach(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        refreshUsbTip();
        EventBus.register(this);
        return rootView;


    }

    /**
     * Builds the header card once per view. It returns when nothing is downloading or the header
     * already exists. The first DOWNLODING item supplies the title and the current speed. Speed
     * text containing "(会员" is colored in the theme color from its first "(" to the end. With
     * nothing downloading, the first entry's progress is shown with a paused status.
     */
    private void addDownloadingHeader() {
        if (CollectionUtils.isEmpty(downloadingList)) {
            return;
        }
        if(downloadingHeader != null){
            return;
        }
        downloadingHeader = LayoutInflater.from(getAct()).inflate(R.layout.item_downloading, null, false);
        statusText = (TextView) downloadingHeader.findViewById(R.id.download_status_text);
        progressText = (TextView) downloadingHeader.findViewById(R.id.download_progress_text);
        progressBar = (ProgressBar) downloadingHeader.findViewById(R.id.download_progress);
        dockText = (TextView) downloadingHeader.findViewById(R.id.dock_tv);
        dockText.setText(downloadingList.size() + "");

        for (CommonBean bean : downloadingList) {
            if (bean.mDownloadState == DownloadState.DOWNLODING) {
                statusText.setText(bean.mName);

                if(netSpeedMonitor == null){
                    netSpeedMonitor = new NetSpeedHelper();
                }
                String speed = netSpeedMonitor.getSpeedText(getAct().getApplicationInfo().uid);
                if(speed.contains("(会员")) {
                    SpannableString ss = new SpannableString(speed);
                    ss.setSpan(new ForegroundColorSpan(getAct().getResources().getColor(R.color.theme_color)), speed.indexOf("("), speed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    progressText.setText(ss);
                }else{
                    progressText.setText(speed);
                }
                break;
            }

        }
        if(!isAnyDownloading()){
            CommonBean bean = downloadingList.get(0);
            progressBar.setProgress(bean.mDlProgress);
            progressText.setText("");
            statusText.setText("已暂停");
        }
        initTryVipView();
        // The card is a ListView header, which is why onItemClick subtracts getHeaderViewsCount
        // from positions.
        listView.addHeaderView(downloadingHeader);

        downloadingHeader.findViewById(R.id.rl_downloading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadingActivity.start(getAct());
            }
        });

    }

    /**
     * VIP users get the trial panel hidden and no views bound, which leaves the trial fields null.
     * For other users the panel is shown. When DataManager.isTryVipSpeed() is false, the try
     * button and subtitle are hidden and the default title is set.
     */
    private void initTryVipView() {
        tryVipView = downloadingHeader.findViewById(R.id.ll_try_vip);
        if (UserManager.getInstance().isVip()) {
            tryVipView.setVisibility(View.GONE);
            return;
        } else {
            vipSubtitleText = (TextView) downloadingHeader.findViewById(R.id.tv_vip_subtitile);
            otherVipRightView = downloadingHeader.findViewById(R.id.ll_other_vip_right);
            TextView tv_title = (TextView) downloadingHeader.findViewById(R.id.tv_title2);
            tv_title.getPaint().setFakeBoldText(true);
            tryVipTitleText = (TextView) downloadingHeader.findViewById(R.id.tv_try_title);
            tryVipTitleText.getPaint().setFakeBoldText(true);
            tryVipSpeedText = (TextView) downloadingHeader.findViewById(R.id.tv_try_vip_speed);
            TextView tv_go_vip = (TextView) downloadingHeader.findViewById(R.id.tv_go_vip);
            tv_go_vip.setOnClickListener(this);
            tv_go_vip.getPaint().setFakeBoldText(true);
            tryVipSpeedText.setOnClickListener(this);
            tryVipSpeedText.getPaint().setFakeBoldText(true);
        }
        tryVipView.setVisibility(View.GONE);

        if (!UserManager.getInstance().isVip()) {
            tryVipView.setVisibility(View.VISIBLE);
            otherVipRightView.setVisibility(View.GONE);

            if (!DataManager.isTryVipSpeed()) {
                tryVipSpeedText.setVisibility(View.GONE);
                vipSubtitleText.setVisibility(View.GONE);
                tryVipTitleText.setText("开通会员，享极速下载");
                long delt_time = System.currentTimeMillis() - com.melnodex.oldboy.data.global.AppState.TRY_VIP_SPEED_TIME;
                // A trial still inside its window (VIP_SPEED set and under 60000 ms elapsed)
                // resumes its countdown, so a rebuilt header keeps counting from the original
                // start time.
                if (AppState.VIP_SPEED && delt_time < 1000 * (60)) {
                    tryVipTitleText.setText(String.format("正在试用会员加速-%d秒", 60 - (int) delt_time / 1000));
                    startVipSpeedTimer();
                }


            }
        }
    }

    /**
     * If anything is downloading, all tasks pause and the label is recomputed. Otherwise: an empty
     * downloadingList returns at once; all entries COMPELETED shows a toast; any other case runs
     * startAll and returns without touching the label, which later state changes update through
     * onDownloadStateChanged.
     */
    public void togglePauseAll() {
        AnalyticsManager.Ins_Analytics.sendEvent("event_click_pause_start",pauseAllButton.getText().toString());
        if (isAnyDownloading()) {
            DownloadManager2.getInstance().pauseAll();
        } else {
            boolean IsAllFinish = true;
            if (CollectionUtils.isEmpty(downloadingList)) {
                return;
            }
            for (CommonBean item : downloadingList) {
                if (item.mDownloadState != DownloadState.COMPELETED) {
                    IsAllFinish = false;
                    break;
                }
            }
            if (IsAllFinish) {
                CustomToast.show("视频已全部下载完");
            } else {
                DownloadManager2.getInstance().startAll();
                return;
            }
        }

        if (pauseAllButton != null) {
            pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }
    }

    /**
     * Uses the footer already in the fragment layout (ll_footer_view) instead of a list footer. It
     * shows delete-all when nothing is downloading and pause-all otherwise.
     */
    private void addFooterWithoutHeader() {
        pauseAllButton = (DuoMaskButton) rootView.findViewById(R.id.download_pause_all_btn);
        if (pauseAllButton != null) {
            pauseAllButton.setOnClickListener(this);
        }
        LinearLayout ll_footer_view = (LinearLayout) rootView.findViewById(R.id.ll_footer_view);
        ll_footer_view.setVisibility(View.VISIBLE);
        Button button = (Button) rootView.findViewById(R.id.delete_all_btn);
        button.setOnClickListener(this);
        videoPathText = (TextView) rootView.findViewById(R.id.tv_video_path);
        if (CollectionUtils.isEmpty(downloadingList)) {
            button.setVisibility(View.VISIBLE);
            pauseAllButton.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.GONE);
            pauseAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates a separate footer and adds it to the ListView. It makes the same delete-all or
     * pause-all choice as addFooterWithoutHeader.
     */
    private void addFooter() {
        View v = LayoutInflater.from(getAct()).inflate(R.layout.download_page_footer, null, false);

        Button button = (Button) v.findViewById(R.id.delete_all_btn);
        button.setOnClickListener(this);
        videoPathText = (TextView) v.findViewById(R.id.tv_video_path);
        pauseAllButton = (DuoMaskButton) v.findViewById(R.id.download_pause_all_btn);
        pauseAllButton.setOnClickListener(this);

        if (CollectionUtils.isEmpty(downloadingList)) {
            button.setVisibility(View.VISIBLE);
            pauseAllButton.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.GONE);
            pauseAllButton.setVisibility(View.VISIBLE);
        }
        listView.addFooterView(v);
    }
    @Override
    public final void initData() {
        // Returns until both mResBean and the adapter exist. It then loads all downloads and the
        // downloading list, copies mResBean.mFrPath onto each non-null item and collects the
        // COMPELETED ones into completedList.
        if (mResBean == null || listAdapter == null) {
            return;
        }
        List<CommonBean> list = DownloadManager2.getInstance().getAllList();
        // The field is replaced with whatever DownloadManager2 returns, so every later emptiness
        // check reads that list.
        downloadingList = DownloadManager2.getInstance().getDownloadingList();
        if ((list == null || list.size() <= 0) && CollectionUtils.isEmpty(downloadingList)) {
            setState(STATE_EMPTY);
        } else {
            downloadList.clear();
            completedList.clear();
            for (CommonBean item : list) {
                if(item == null){
                    continue;
                }
                item.mFrPath = mResBean.mFrPath;
                downloadList.add(item);
                if (item.mDownloadState == DownloadState.COMPELETED) {
                    completedList.add(item);
                }
            }
            listAdapter.setData(downloadList);
            setState(STATE_SUCCESS);
            // Header, footer and adapter are attached only once per view; listReady is reset in
            // onDestroyView. Later calls only replace the adapter data.
            if (listReady) {
                return;
            }
            listView.post(new Runnable() {
                @Override
                public void run() {
                    int lastPosition = listView.getLastVisiblePosition();
                    int firstPosition = listView.getFirstVisiblePosition();
                    // more items than fit on screen: footer goes at the end of the list
                    boolean hasSpace = (lastPosition - firstPosition) < (listAdapter.getCount() - 1);
                    // Example: rows 0 to 5 visible with 10 items gives 5 < 9, so the footer goes
                    // into the list. Four items all visible gives 3 < 3, which is false, so the
                    // layout's fixed footer is used.
                    if (hasSpace) {
                        addFooter();
                    } else {
                        addFooterWithoutHeader();
                    }


                    // The header is added before setAdapter, because on older Android versions a
                    // ListView accepts header views only before an adapter is set.
                    addDownloadingHeader();
                    listView.setAdapter(listAdapter);

                    listReady = true;
                    if (pauseAllButton != null) {
                        pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
                    }
                }
            });
        }
    }

    /**
     * True once the posted step in initData has attached header, footer and adapter for the
     * current view.
     */
    private boolean listReady = false;

    /**
     * Removes the item from completedList, from the download manager (as a whole collection for
     * EpisodesCol, otherwise by pid and rid), from the adapter and from downloadList. It also
     * stops playback and resets the current rid to -1. The adapter is refreshed only when remove
     * returns true. The empty state follows when the adapter and downloadingList are both empty.
     * Exceptions are printed, not thrown.
     */
    private void deleteItem(CommonBean bean) {
        if (bean == null) {
            return;
        }
        try {
            completedList.remove(bean);
            if (bean.mResType == ResType.EpisodesCol) {
                DownloadManager2.getInstance().deleteCollection(bean.mRid, true);
            } else {
                DownloadManager2.getInstance().delete(bean.mPid, bean.mRid);
            }

            PlayerManager.getPlayer().stop();

            PlayerManager.setCurrentRid(-1);


            boolean downloading = listAdapter.remove(bean);
            if (downloading) {
                listAdapter.refresh();
            }
            if (downloadList != null) {
                downloadList.remove(bean);
            }

            if (listAdapter.getCount() == 0 && CollectionUtils.isEmpty(downloadingList)) {
                setState(STATE_EMPTY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete(final CommonBean bean) {

        // deleteItem runs only from the confirm button; cancel just closes the dialog.
        DuoDialogUtils.obtain(getAct(), R.id.common_dialog).showDefault("提示", "确定要删除吗？",
                new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteItem(bean);
                    }
                }), new DialogButton("取消", null));
    }

    /**
     * Attached under OBSERVER_DOWNLOAD in createContentView2. Progress and state callbacks are
     * ignored until listAdapter exists. onProgress forwards the bean's own mDlProgress rather than
     * its progress argument. onTaskAdded only refreshes the dock count.
     */
    private DownloadObserver downloadObserver = new DownloadListener2() {
        @Override
        public void onListStateChanged(int rid) {
        }

        @Override
        public void onCountChanged(int total, int finish) {
            Logger.debug(TAG, "totoal==" + total + "unfinish===" + finish);
        }

        @Override
        public void onAlbumRemoved(int rid) {
            DownloadVideoDetailFrg.this.onDownloadRemoved(rid);
        }


        @Override
        public void onProgress(CommonBean bean, int progress) {
            if (bean != null && listAdapter != null) {
                DownloadVideoDetailFrg.this.updateDownloadProgress(bean, bean.mDlProgress);
            }
        }

        @Override
        public void onStateChanged(CommonBean bean, DownloadState state) {
            if (bean != null && listAdapter != null) {
                DownloadVideoDetailFrg.this.onDownloadStateChanged(bean, state);
            }
        }

        @Override
        public void onFileLength(CommonBean bean, long finishSize) {
        }

        @Override
        public void onTaskAdded(CommonBean bean) {
            if (dockText != null && downloadingList != null) {
                dockText.setText(downloadingList.size() + "");
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Undoes the registrations from createContentView2 and stops the trial timer. Clearing
        // listReady and downloadingHeader lets the next view rebuild the header, footer and
        // adapter.
        super.onDestroyView();
        MessageManager.getInstance().detach(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        if (speedTimer != null) {
            speedTimer.stop();
        }
        EventBus.unregister(this);
        listReady = false;
        downloadingHeader = null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are checked against downloadList after the header offset is subtracted.
        position -= listView.getHeaderViewsCount();
        if (position < 0 || downloadList.size() <= position) {
            return;
        }
        CommonBean bean = downloadList.get(position);
        if (bean == null) {
            return;
        }
        if(bean.epCount > 0){
            DownloadActivity.startWithPid(getAct(),bean.mRid,bean.mName);
            return;
        }
        DownloadState state = bean.mDownloadState;
        if (!ClickThrottle.isAllowed("DownloadController_OnItemClick", 200)) {
            return;
        }
        switch (state) {
            case FAILED:
            case PAUSE:
                retryOrResume(bean, position);
                break;
            case WAITING:
            case PREPARING:
            case DOWNLODING:
                DownloadManager2.getInstance().pause(bean.mRid);
                bean.mDownloadState = DownloadState.PAUSE;
                if (pauseAllButton != null) {
                    pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
                }
                break;
            case COMPELETED:
                playVideo(bean, position);
                break;
            default:
                break;
        }
    }

    private void playVideo(CommonBean bean, int position) {
        // The row position indexes downloadList, while the player's playlist is completedList, so
        // the index is looked up again. Example: downloadList [A paused, B completed] and a tap on
        // B gives position 1 but completedList index 0.
        position = findCompletedIndex(bean.mRid);
        if (position == -1) {
            CustomToast.show("未找到该视频");
            return;
        }
        // Same permission pattern as retryOrResume, but the confirm path requests read permission
        // through VideoPlayConfirm.
        if (PermissionUtils2.hasStoragePermission()) {
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideoPlayer().play(bean, completedList, position);
        } else if (DownloadManager2.getInstance().needsPermission(bean.mRid)) {

            ConfirmDialog dialog = new ConfirmDialog(this.getAct(), false);
            dialog.show();
            dialog.setListener(new VideoPlayConfirm(this, bean, position));


        } else {
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideoPlayer().play(bean, completedList, position);
        }


    }

    /**
     * Reuses one dialog. The first task builds a non-cancelable dialog; later tasks overwrite the
     * name and size and reset progress to 0.
     */
    private void showUsbDialog(CopyTaskInfo taskInfo) {
        if(taskInfo == null){
            return;
        }
        if (usbDialog == null) {
            usbDialog = new CopyProgressDialog.Builder(getAct())
                    .setFileName(taskInfo.getFileName())
                    .setFileSize(taskInfo.getFileSize())
                    .setCancelable(false)
                    .create();
        } else {
            usbDialog.setFileName(taskInfo.getFileName());
            usbDialog.setFileSize(taskInfo.getFileSize());
            usbDialog.setProgress(0);
        }
        usbDialog.show();
    }

    private void dismissUsbDialog() {
        if (usbDialog != null) {
            usbDialog.dismiss();
        }
    }

    /**
     * Created once and reused. onMessageEvent sets it to null after dismissing it, so the next
     * call builds a new one.
     */
    private void showUsbHintDialog(){
        if(usbHintDialog == null){
            usbHintDialog = new UsbConnectDialog(getAct());
        }
        usbHintDialog.show();
    }

    /**
     * Hidden when no USB drive is connected. With a known total size, the text is filled from the
     * usb_copy_zoom format with total and free as float strings (14.5f gives "14.5") and the close
     * button is shown. Otherwise a plain connected message appears and the close button is hidden.
     */
    private void refreshUsbTip() {
        if (!UsbMgr.getInstance().isConnected()) {
            usbTipLayout.setVisibility(View.GONE);
            return;
        }
        usbTipLayout.setVisibility(View.VISIBLE);
        String format = getResources().getString(R.string.usb_copy_zoom);
        float total = UsbMgr.getInstance().totalSize;
        float free = UsbMgr.getInstance().freeSize;
        if (total > 0) {
            String text = String.format(format, total + "", free + "");
            usbZoomText.setText(text);
            usbCopyCloseBtn.setVisibility(View.VISIBLE);
        } else {
            usbZoomText.setText("U盘已连接");
            usbCopyCloseBtn.setVisibility(View.GONE);
        }
        usbZoomText.setSelected(true);
    }

    private void hideUsbTip() {
        usbTipLayout.setVisibility(View.GONE);
    }

    /**
     * Created on first use by the header code and reused for every speed reading.
     */
    private NetSpeedHelper netSpeedMonitor;

    /**
     * When the header is missing, the first progress event builds it. Later calls update the bar
     * from the event bean and redraw the speed text the same way addDownloadingHeader does.
     */
    private void updateDownloadingItem(CommonBean bean) {
        if (downloadingHeader == null) {
            addDownloadingHeader();
        } else {
            progressBar.setProgress(bean.mDlProgress);

            if(netSpeedMonitor == null){
                netSpeedMonitor = new NetSpeedHelper();
            }
            String speed = netSpeedMonitor.getSpeedText(getAct().getApplicationInfo().uid);
            if(speed.contains("(会员")) {
                SpannableString ss = new SpannableString(speed);
                ss.setSpan(new ForegroundColorSpan(getAct().getResources().getColor(R.color.theme_color)), speed.indexOf("("), speed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                progressText.setText(ss);
            }else{
                progressText.setText(speed);
            }
        }
    }

    private void updateStatusText(CommonBean bean) {
        // On SDK 17 and below the header is not built from here. The else branch runs only once
        // the header views exist.
        if (downloadingHeader == null && Build.VERSION.SDK_INT > 17) {
            addDownloadingHeader();
        } else if (downloadingHeader != null) {
            // Default status for states not listed below. COMPELETED also resets the bar to 0.
            String status = "等待下载";
            switch (bean.mDownloadState) {
                case FAILED: {
                    status = "下载失败";
                    break;
                }
                case PAUSE: {
                    status = "暂停下载";
                    break;
                }
                case DOWNLODING: {
                    status = bean.mName;
                    break;
                }
                case COMPELETED: {
                    progressBar.setProgress(0);
                    status = "下载完成";
                    break;
                }
                default:
                    break;
            }
            dockText.setText(downloadingList.size() + "");
            statusText.setText(status);
        }
    }

    /**
     * Assigned in initData. It starts as an empty list, so checks made before initData see no
     * downloads.
     */
    private List<CommonBean> downloadingList = new ArrayList<>();


    /**
     * Called from both startUsbCopy and CopyPermissionCallback. It tries the main file path first,
     * then the alternate one, and marks the task FAILED if neither exists. Non-VIP users get an
     * upsell dialog, a missing USB drive shows the connect hint, and the copy itself runs on a
     * NORMAL pool thread.
     */
    final void copyToUsbDevice(CommonBean data) {
        String filePath = DownloadManager2.getInstance().getFilePath(data);
        if (!FileUtils2.isFileExists(filePath)) {
            // fall back to the alternate file of this video
            filePath = DownloadManager2.getInstance().getAltFilePath(data);
        }
        if (!FileUtils2.isFileExists(filePath)) {
            CustomToast.show("下载文件已损坏，请重新下载");
            DownloadManager2.getInstance().setState(data, DownloadState.FAILED);
            return;
        }
        if (!UserManager.getInstance().isVip()) {
            new CommonDialog.Builder(getAct())
                    .setMessage("开通会员可拷贝视频")
                    .setNegativeButton("再想想", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveTextColor(getResources().getColor(R.color.theme_color))
                    .setPositiveButton("去看看", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.dismiss();
                            VipActivity.start(getAct());
                            AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "usb_copy");
                        }
                    }).show();
            return;
        }
        if (!UsbMgr.getInstance().isConnected()) {
            AnalyticsManager.Ins_Analytics.sendEvent("event_show_no_usb_dialog");
            showUsbHintDialog();
        } else {
            // Copied into a final local so the Runnable can capture it.
            final String finalFilePath = filePath;
            DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
                @Override
                public void run() {
                    UsbMgr.getInstance().copyToUsb(finalFilePath, data);
                }
            });
        }
    }

    /**
     * Rejects items that have no download URL or are not fully downloaded. It then follows the
     * same permission pattern as retryOrResume, with CopyConfirm requesting read permission.
     */
    private void startUsbCopy(final CommonBean data) {
        if (data == null) {
            return;
        }
        if (StringUtils.isEmpty(data.mDUrl)) {
            CustomToast.show("该视频暂不支持拷贝");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "视频不支持拷贝");
            return;
        }
        if (!DownloadManager2.getInstance().isDownloaded(data.mRid)) {
            CustomToast.show("文件还未下载完");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "视频没下载完");
            return;
        }
        if (PermissionUtils2.hasStoragePermission()) {
            copyToUsbDevice(data);
        } else if (DownloadManager2.getInstance().needsPermission(data.mRid)) {

            ConfirmDialog dialog = new ConfirmDialog(this.getAct(), false);
            dialog.show();
            dialog.setListener(new CopyConfirm(this, data));

        } else {
            copyToUsbDevice(data);
        }

    }

    /**
     * Delivered on the main thread. For UsbEvent, -1 hides the tip, and 0 dismisses and drops the
     * hint dialog, then falls through to 1 to refresh the tip. For UsbCopyStateEvent, -1 opens the
     * progress dialog for its task, and 0 and 1 close it and refresh the tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof UsbEvent) {
            int state = ((UsbEvent) event).getCount();

            switch (state) {
                case -1:
                    hideUsbTip();
                    break;
                case 0:
                    boolean isShowing = usbHintDialog != null && usbHintDialog.isShowing();
                    if (isShowing) {
                        usbHintDialog.dismiss();
                        usbHintDialog = null;
                    }
                case 1:
                    refreshUsbTip();
                    break;
            }
        } else if (event instanceof UsbCopyStateEvent) {
            UsbCopyStateEvent stateEvent = (UsbCopyStateEvent) event;
            int state  =  stateEvent.getState();
            switch (state) {
                case -1:
                    CopyTaskInfo taskInfo = stateEvent.getTaskInfo();
                    showUsbDialog(taskInfo);
                    break;
                case 0:
                case 1:
                    dismissUsbDialog();
                    refreshUsbTip();
                    break;
            }
        } else if (event instanceof UsbCopyProgressEvent) {
            UsbCopyProgressEvent progressEvent = (UsbCopyProgressEvent) event;
            int speed =progressEvent.getSpeed();
            int progress =  progressEvent.getProgress();
            // Progress and speed are applied only while the copy dialog is showing.
            if (usbDialog != null && usbDialog.isShowing()) {
                usbDialog.setProgress(progress);
                usbDialog.setSpeed(speed);
            }
        } else if(event instanceof VipStateEvent){
            // A VIP state change ends any running trial and hides the trial panel.
            stopVipSpeed();
            if (tryVipView != null) {
                tryVipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void retry() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The page-end analytics event is sent only while the fragment is user-visible; onResume
        // applies the same check to page-start.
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
}
