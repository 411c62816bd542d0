/*
 * Shows the user's unfinished downloads from DownloadManager2 in a ListView and keeps them up to
 * date. createContentView2 builds the views and adapter and attaches downloadObserver and the
 * EventBus subscription, which onDestroyView removes again. initData then fills the local
 * downloadList from the manager. Observer callbacks look items up by rid in that list, update or
 * remove them, and refresh the rows and the pause-all label. Non-VIP users get a header offering a
 * one-minute speed trial. Its start time and flag live in AppState, and a KwTimer ticks the
 * countdown.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.support.v4.app.Fragment;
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
import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DownloadingListAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.DownloadingActivity;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.utils.ViewHelper;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import java.util.List;

import com.melnodex.common.util.Predicate;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadingDetailFrg extends LoadableFrg  implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = DownloadingDetailFrg.class.getSimpleName();

    private View rootView = null;
    private ListView listView = null;
    private DownloadingListAdapter adapter = null;
    private DuoMaskButton pauseAllButton = null;
    /**
     * Holds only items not yet COMPELETED. initData passes this list to the adapter, and removals
     * are applied to both this list and the adapter. findPositionByRid and onItemClick index into
     * it.
     */
    private CommonBeanList downloadList = new CommonBeanList();
    private LinearLayout footerLayout;

    /**
     * This field and the trial view fields below are assigned only by addTryVipHeader, which
     * initView calls only for non-VIP users; otherwise they stay null.
     */
    private View tryVipLayout;
    private TextView tryTitleView, tryVipSpeedButton;
    private TextView videoPathView;
    private View vipSubtitleView;
    private View otherVipRightLayout;
    /**
     * Created lazily the first time a countdown starts and reused after that; stopVipSpeed and
     * onDestroyView stop it.
     */
    private KwTimer countdownTimer;
    /**
     * Set after the footer has been chosen once, so later initData calls reload the data without
     * adding or wiring a second footer.
     */
    private boolean footerAdded = false;

    /**
     * Only the first dialog button acts: it passes the bean captured here to deleteDownload. The
     * second button has no listener.
     */
    private void showDeleteConfirm(final CommonBean bean) {
        DuoDialogUtils.obtain(getAct(), R.id.common_dialog).showDefault("提示", "确定要删除吗？",
                new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDownload(bean);
                    }
                }), new DialogButton("取消", null));

    }

    // Ends the speed trial once nothing is downloading or 60 seconds have passed
    private KwTimer.TickListener countdownCallback = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            // Checked before the time limit, so the trial ends as soon as no item is active, even
            // if part of the minute is left.
            if (!isAnyDownloading()) {
                stopVipSpeed();
                return;
            }
            // Milliseconds since the trial began, measured from the start time that the try button
            // stores in AppState.
            long stimes = System.currentTimeMillis() - AppState.TRY_VIP_SPEED_TIME;
            long rtimes = stimes - 60000L;
            if (rtimes > 0) {
                stopVipSpeed();
                return;
            }
            // The cast binds to stimes before the division, and the division truncates: 12500 ms
            // elapsed gives 12 and shows 48 seconds.
            int leftSeconds = 60 - (int) stimes / 1000;
            tryTitleView.setText(String.format("正在试用会员加速-%d秒", leftSeconds));
        }
    };

    /**
     * Switches the header into countdown mode by hiding the offer views and showing the other
     * layout. It then starts the shared timer with 1000 ms, so countdownCallback updates the
     * title.
     */
    private void startVipSpeedCountdown() {
        vipSubtitleView.setVisibility(View.GONE);
        tryVipSpeedButton.setVisibility(View.GONE);
        otherVipRightLayout.setVisibility(View.VISIBLE);

        tryTitleView.setText(String.format("正在试用会员加速-%d秒", 30));
        if (countdownTimer == null) {
            countdownTimer = new KwTimer(countdownCallback);
        }
        countdownTimer.start(1000L);
    }

    /**
     * Sets up the adapter with this fragment as the click listener for row buttons. For non-VIP
     * users it also adds the trial header and picks its mode from the stored trial state.
     */
    private void initView(View view) {
        view.findViewById(R.id.download_delete_all_btn).setOnClickListener(this);
        adapter = new DownloadingListAdapter(getAct());
        adapter.setClickListener(this);
        listView = (ListView) view.findViewById(R.id.download_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (!UserManager.getInstance().isVip()) {
            // Must run before the next lines, because it is what assigns tryVipLayout,
            // otherVipRightLayout and the other header views used below.
            addTryVipHeader();
            tryVipLayout.setVisibility(View.VISIBLE);
            otherVipRightLayout.setVisibility(View.GONE);
            // Once the trial has been used, the try button and subtitle stay hidden, so each user
            // can start it only through an unused trial.
            if (DataManager.isTryVipSpeed()) {
                tryVipSpeedButton.setVisibility(View.GONE);
                vipSubtitleView.setVisibility(View.GONE);
                tryTitleView.setText("开通会员，享极速下载");
                long allTimes = System.currentTimeMillis() - AppState.TRY_VIP_SPEED_TIME;
                // The countdown resumes only if the flag is still on and under a minute has
                // passed; for example, 20 s elapsed sets the title to 40 seconds first.
                if (AppState.VIP_SPEED && allTimes < 60000L) {
                    tryTitleView.setText(String.format("正在试用会员加速-%d秒", 60 - (int) allTimes / 1000));
                    startVipSpeedCountdown();
                }
            }
        }
    }

    /**
     * Adds the footer as a ListView footer, so it scrolls below the last row. It also reassigns
     * pauseAllButton and videoPathView to the footer's views. Without an activity nothing is
     * inflated.
     */
    private void addFooterView() {
        if (getAct() == null) {
            return;
        }
        View footer = LayoutInflater.from(getAct()).inflate(R.layout.download_page_footer, null, false);
        Button deleteAllButton = (Button) footer.findViewById(R.id.delete_all_btn);
        deleteAllButton.setOnClickListener(this);
        videoPathView = (TextView) footer.findViewById(R.id.tv_video_path);
        pauseAllButton = (DuoMaskButton) footer.findViewById(R.id.download_pause_all_btn);
        pauseAllButton.setOnClickListener(this);
        deleteAllButton.setVisibility(View.GONE);
        pauseAllButton.setVisibility(View.VISIBLE);
        listView.addFooterView(footer);
    }

    /**
     * Removes one download after the user confirms it. Playback is stopped and both the selected
     * and current indexes are reset to -1 before the item is removed, so neither one keeps the old
     * row index.
     */
    private void deleteDownload(CommonBean bean) {
        if (bean == null) {
            return;
        }
        try {
            DownloadManager2.getInstance().updateProgress(bean.mPid, bean.mRid);
            PlayerManager.getPlayer().stop();
            adapter.setSelectedPosition(-1);
            PlayerManager.setCurrentIndex(-1);
            // The adapter is refreshed only when its own remove reports that the item was there.
            boolean isdeleted = adapter.remove(bean);
            if (isdeleted) {
                adapter.refresh();
            }
            // Removed from the local list separately, because findPositionByRid and onItemClick
            // read downloadList rather than the adapter.
            if (downloadList != null) {
                downloadList.remove(bean);
            }
            // STATE_EMPTY is the value initData also sets when the list is empty. The hosting
            // DownloadingActivity closes once the last item is gone.
            if (adapter.getCount() == 0) {
                setState(STATE_EMPTY);
                if (getAct() instanceof DownloadingActivity) {
                    getAct().finish();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by rid that returns the index of the first match. Callers treat -1 as not
     * found and then ignore the update.
     */
    private int findPositionByRid(final int rid) {
        return CollectionUtils.indexOf(downloadList, new Predicate<CommonBean>() {
            @Override
            public boolean test(final CommonBean item) {
                return item.mRid == rid;
            }
        });
    }

    /**
     * Used when all rows fit on screen. It wires the footer bar that is part of the fragment
     * layout (ll_footer_view) instead of appending one to the list, so the bar stays in a fixed
     * place.
     */
    private void initFooterFromView() {
        pauseAllButton = (DuoMaskButton) rootView.findViewById(R.id.download_pause_all_btn);
        if (pauseAllButton != null) {
            pauseAllButton.setOnClickListener(this);
        }

        ((LinearLayout) rootView.findViewById(R.id.ll_footer_view)).setVisibility(View.VISIBLE);

        Button deleteAllButton = (Button) rootView.findViewById(R.id.delete_all_btn);
        deleteAllButton.setOnClickListener(this);
        videoPathView = (TextView) rootView.findViewById(R.id.tv_video_path);
        deleteAllButton.setVisibility(View.GONE);
        pauseAllButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false for a null or empty list, otherwise true on the first item whose isDownloading
     * is true. The result is a boxed Boolean.
     */
    public Boolean isAnyDownloading() {
        if (downloadList == null || downloadList.size() == 0) {
            return false;
        }
        for (final CommonBean bean : downloadList) {
            if (bean.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels any existing task for this rid in the manager, then marks the item WAITING locally.
     * Only that row is redrawn.
     */
    public void startDownload(final CommonBean bean, final int position) {
        DownloadManager2.getInstance().cancel(bean.mRid);
        bean.mDownloadState = DownloadState.WAITING;
        ViewHelper.refreshItem(listView, adapter, position);
        // pauseAllButton is null until the posted footer setup in initData has run, so label
        // updates before that are skipped.
        if (pauseAllButton != null) {
            pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        // Used on the empty screen. It navigates back, then asks MainActivity to show home and
        // selects tab 1 if the current fragment is a HomeFrg. Nothing more happens when no
        // MainActivity instance exists.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.handleBack(getAct());
                MainActivity mainActivity = MainActivity.getInstance();
                if (mainActivity == null) {
                    return;
                }
                mainActivity.controllerBinder.showHome();
                Fragment fragment = mainActivity.controllerBinder.getCurrentFragment();
                if (fragment instanceof HomeFrg) {
                    ((HomeFrg) fragment).selectTab(1);
                }
            }
        };
    }

    @Override
    protected void onLeftBtnClick() {
        getAct().finish();
    }

    /**
     * Reloads through retry when the rid matches the current resource. A rid of -100 matches any
     * resource.
     */
    public void refreshIfCurrent(final int rid) {
        if (mResBean != null && (mResBean.mRid == rid || rid == -100)) {
            retry();
        }
    }

    /**
     * Copies the sizes and progress from the incoming bean into the list's own item with the same
     * rid, then forces it to DOWNLODING. An update for a rid that is not listed, such as one
     * filtered out as completed, is dropped.
     */
    public void updateProgress(final CommonBean bean, final int progress) {
        if (bean == null || mResBean == null || downloadList == null) {
            return;
        }
        final int pos = findPositionByRid(bean.mRid);
        if (pos != -1) {
            final CommonBean localBean = downloadList.get(pos);
            localBean.mFileSize = bean.mFileSize;
            localBean.mDownloadSize = bean.mDownloadSize;
            localBean.mDlProgress = progress;
            localBean.mDownloadState = DownloadState.DOWNLODING;
            ViewHelper.refreshItem(listView, adapter, pos);
        }
    }

    /**
     * Applies a state change to the listed item with the same rid and recomputes the pause-all
     * label.
     */
    public void updateDownloadState(final CommonBean bean, final DownloadState state) {
        Logger.d(TAG,bean.mName+"::"+state);
        if (downloadList == null) {
            return;
        }
        final int pos = findPositionByRid(bean.mRid);
        if (pos != -1) {
            final CommonBean localBean = downloadList.get(pos);
            localBean.mDownloadState = state;
            boolean mIsUpdate = false;
            // A COMPELETED or DELET item is set to 100% and removed from both the list and the
            // adapter. For example, with three items a COMPELETED event for the second one leaves
            // two rows and a full adapter refresh.
            if (state == DownloadState.COMPELETED || state == DownloadState.DELET) {
                localBean.mFileSize = bean.mFileSize;
                localBean.mDlProgress = 100;
                downloadList.remove(localBean);
                adapter.remove(localBean);
                adapter.refresh();
                mIsUpdate = true;
            }
            // The single-row refresh is skipped after a removal, because pos no longer points at
            // the same item.
            if (!mIsUpdate) {
                ViewHelper.refreshItem(listView, adapter, pos);
            }
            if (pauseAllButton != null) {
                pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
            }
        }
    }

    public void togglePauseAll() {
        // The event carries the button's current label text, read before the state changes below.
        AnalyticsManager.Ins_Analytics.sendEvent("event_click_pause_start", pauseAllButton.getText().toString());

        if (isAnyDownloading()) {
            DownloadManager2.getInstance().resumeAll();
        } else {
            // With an empty list it returns without touching the label.
            if (downloadList == null || downloadList.size() == 0) {
                return;
            }
            // stopAll is called at most once, at the first item that is not COMPELETED. The toast
            // shows only when every item is COMPELETED.
            for (final CommonBean bean : downloadList) {
                if (bean.mDownloadState != DownloadState.COMPELETED) {
                    DownloadManager2.getInstance().stopAll();
                    return;
                }
            }
            CustomToast.show("视频已全部下载完");
        }
        if (pauseAllButton != null) {
            pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
        }
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        rootView = getInflater().inflate(R.layout.fragment_downloading, container, false);
        setState(STATE_SUCCESS);
        initView(rootView);
        MessageManager.getInstance().attach(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        EventBusHelper.register(this);
        return rootView;
    }

    @Override
    public final void initData() {
        // Does nothing until createContentView2 has built the adapter and mResBean is set.
        if (mResBean == null || adapter == null) {
            return;
        }
        List<CommonBean> downloadList_tmp = DownloadManager2.getInstance().getDownloadList();
        // On an empty manager list only the state changes; downloadList keeps whatever it held
        // before.
        if (downloadList_tmp == null || downloadList_tmp.size() <= 0) {
            setState(STATE_EMPTY);
            return;
        }
        downloadList.clear();
        for (CommonBean download : downloadList_tmp) {
            // Every manager item gets the current resource's mFrPath, including completed ones
            // that are then left out.
            download.mFrPath = mResBean.mFrPath;
            if (download.mDownloadState != DownloadState.COMPELETED) {
                downloadList.add(download);
            }
        }
        adapter.setData(downloadList);
        setState(STATE_SUCCESS);
        if (footerAdded) {
            return;
        }
        // Posted so that the ListView has laid out and its first and last visible positions are
        // valid. For example, with 8 rows and visible positions 0 to 5, visibleCount is 5 and 7 >
        // 5 appends a scrolling footer. With 4 rows, 3 > 5 is false and the fixed footer is used.
        listView.post(new Runnable() {
            @Override
            public void run() {
                int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                if (adapter.getCount() - 1 > visibleCount) {
                    addFooterView();
                } else {
                    initFooterFromView();
                }
                footerAdded = true;
                if (pauseAllButton != null) {
                    pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
                }
            }
        });
    }


    @Override
    public void onClick(final View view) {
        // Row buttons carry their adapter position in the view tag, which is cast to int for
        // adapter.getItem.
        switch (view.getId()) {
            case R.id.play_btn:
                // Non-VIP users get a dialog linking to the VIP page, and nothing plays.
                if (!UserManager.getInstance().isVip()) {
                    new CommonDialog.Builder(getAct())
                            .setMessage("开通会员可边下边播")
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
                                    AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "play_downloading");
                                }
                            })
                            .show();
                    return;
                }
                AppState.isVideoPlayLoad = true;
                final CommonBean next = adapter.getItem((int) view.getTag());
                // Playback gets a one-item list that starts at index 0, with an empty CommonBean
                // as the first argument.
                CommonBeanList datas = new CommonBeanList();
                datas.add(next);
                PlayerManager.getController().playList(new CommonBean(), datas, 0);
                break;

            case R.id.download_pause_all_btn:
                togglePauseAll();
                break;

            case R.id.download_delete_btn:
                final CommonBean delBean = adapter.getItem((int) view.getTag());
                if (delBean != null) {
                    showDeleteConfirm(delBean);
                }
                break;

            case R.id.tv_go_vip:
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "try_vip_speed");
                VipActivity.start(getAct());
                break;
            case R.id.tv_try_vip_speed:
                // togglePauseAll runs here only when no item is downloading.
                if (!isAnyDownloading()) {
                    togglePauseAll();
                }
                // Sets the shared flag and start time that countdownCallback and initView read.
                // DataManager.setTryVipSpeed records that the trial was used, so initView hides
                // the try button later.
                AppState.VIP_SPEED = true;
                AppState.TRY_VIP_SPEED_TIME = System.currentTimeMillis();
                DataManager.setTryVipSpeed();
                startVipSpeedCountdown();
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_DOWNLOADING_TRY_VIP_SPEED");
                break;
        }
    }

    /**
     * With storage permission it starts at once. Without it, a rid that already has a task in the
     * manager gets a confirm dialog whose listener requests permission and then starts the
     * download. A rid with no task starts directly.
     */
    public void startOrPrompt(CommonBean bean, int position) {
        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            startDownload(bean, position);
        } else {
            if (DownloadManager2.getInstance().hasTask(bean.mRid)) {
                ConfirmDialog mConfirmDialog = new ConfirmDialog(getAct(), false);
                mConfirmDialog.show();
                mConfirmDialog.setListener(new DeleteConfirmListener(this, bean, position));
            } else {
                startDownload(bean, position);
            }
        }
    }

    /**
     * Attached in createContentView2 and detached in onDestroyView. It turns manager callbacks
     * into list updates.
     */
    private DownloadObserver downloadObserver = new DownloadListener2() {

        @Override
        public void onStateChanged(CommonBean bean, DownloadState state) {
            if (bean == null || adapter == null) {
                return;
            }
            updateDownloadState(bean, state);
        }

        @Override
        public void onCountChanged(int rid, int leftNum) {
            // The host activity closes when the remaining count reaches zero.
            if (leftNum == 0) {
                getAct().finish();
            }
        }

        @Override
        public void onListStateChanged(int rid) {
        }

        @Override
        public void onAlbumRemoved(int rid) {
            // Reloads only when the removed rid is the current resource or -100.
            refreshIfCurrent(rid);
        }

        @Override
        public void onProgress(CommonBean bean, int pid) {
            if (bean == null || adapter == null) {
                return;
            }
            // The progress value passed on is the bean's own mDlProgress.
            updateProgress(bean, bean.mDlProgress);
        }

        @Override
        public void onFileLength(CommonBean bean, long totalSize) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageManager.getInstance().detach(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        EventBusHelper.unregister(this);
    }

    protected void onReload() {
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The click position is checked against downloadList, so positions outside it are ignored.
        if (position < 0 || downloadList.size() <= position) {
            return;
        }
        final CommonBean bean = downloadList.get(position);
        if (bean == null) {
            return;
        }
        DownloadState state = bean.mDownloadState;
        // One shared key throttles all item clicks, so a click within 200 ms of the last allowed
        // one is dropped.
        if (!ClickThrottle.isAllowedWithin("DownloadController_OnItemClick", 200L)) {
            return;
        }
        switch (state) {
            // For an active item it calls the manager's start for that rid, marks the item PAUSE
            // locally and redraws the row. FAILED and PAUSE go through startOrPrompt, and
            // COMPELETED does nothing.
            case DOWNLODING:
            case WAITING:
            case PREPARING:
                DownloadManager2.getInstance().start(bean.mRid);
                bean.mDownloadState = DownloadState.PAUSE;
                ViewHelper.refreshItem(listView, adapter, position);
                if (pauseAllButton != null) {
                    pauseAllButton.setText(isAnyDownloading() ? "全部暂停" : "全部开始");
                }
                break;
            case FAILED:
            case PAUSE:
                startOrPrompt(bean, position);
                break;
            case COMPELETED:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BaseEvent event) {
        if (event instanceof VipStateEvent) {
            stopVipSpeed();
            tryVipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-end and page-start analytics are sent only while the fragment is marked
        // user-visible, so the two calls stay paired.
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
        // Logged-in users get the header hidden and an empty title.
        if (AccountManager.isLoggedIn()) {
            hideHeader();
            return "";
        }
        return "正在下载";
    }

    /**
     * Builds the trial header and stores the view references that the countdown and stopVipSpeed
     * use. It adds the header to the ListView, so it scrolls with the rows. Titles and buttons use
     * fake bold text through their Paint. Without an activity it returns and leaves the fields
     * null.
     */
    public void addTryVipHeader() {
        if (getAct() == null) {
            return;
        }
        View headView = LayoutInflater.from(getAct()).inflate(R.layout.try_vip_speed_layout, null, false);
        tryVipLayout = headView.findViewById(R.id.ll_try_vip);
        vipSubtitleView = headView.findViewById(R.id.tv_vip_subtitile);
        otherVipRightLayout = headView.findViewById(R.id.ll_other_vip_right);

        TextView titleView = (TextView) headView.findViewById(R.id.tv_title2);
        titleView.getPaint().setFakeBoldText(true);

        tryTitleView = (TextView) headView.findViewById(R.id.tv_try_title);
        tryTitleView.getPaint().setFakeBoldText(true);
        tryVipSpeedButton = (TextView) headView.findViewById(R.id.tv_try_vip_speed);

        TextView goVipButton = (TextView) headView.findViewById(R.id.tv_go_vip);
        goVipButton.setOnClickListener(this);
        goVipButton.getPaint().setFakeBoldText(true);
        tryVipSpeedButton.setOnClickListener(this);

        tryVipSpeedButton.getPaint().setFakeBoldText(true);
        listView.addHeaderView(headView);
    }

    protected String getEmptyTitle() {
        return "";
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有下载视频，快去下载吧～";
    }

    /**
     * Stops the timer and hides all trial controls, then resets the title. Clearing
     * AppState.VIP_SPEED keeps initView from resuming the countdown. It is called from a tick,
     * from a VipStateEvent and when nothing is downloading.
     */
    public void stopVipSpeed() {
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        tryVipSpeedButton.setVisibility(View.GONE);
        vipSubtitleView.setVisibility(View.GONE);
        otherVipRightLayout.setVisibility(View.GONE);
        tryTitleView.setText("开通会员，享极速下载");
        AppState.VIP_SPEED = false;
    }
}
