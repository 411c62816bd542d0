/*
 * Shows the user's downloaded and in-progress videos in a list, with a header that sums up the
 * active download and a footer of bulk buttons. Data enters through initData, which splits
 * DownloadManager2's tasks into allList for the adapter and finishedList for the playback queue,
 * while downloadList holds the manager's downloading tasks. Updates arrive through
 * downloadObserver, which createContentView2 registers and onDestroyView removes; it routes state
 * and progress changes into onDownloadStateChanged and updateProgress, which patch the lists, the
 * header and the pause-all label. Non-VIP users also get a 60-second trial speed-up, driven by a
 * KwTimer and the shared AppState.VIP_SPEED and TRY_VIP_SPEED_TIME values.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.graphics.Paint;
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
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.device.usb.UsbMgr;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DownloadListAdapter;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.DownloadActivity;
import com.melnodex.oldboy.ui.view.DownloadingActivity;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.netspeed.NetSpeedHelper;
import com.melnodex.ui.utils.ClickThrottle;
import com.melnodex.ui.utils.ViewHelper;
import com.melnodex.ui.widget.DuoMaskButton;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载视频列表
 */
public class DownloadVideoDetailFrgV2 extends LoadableFrg
        implements View.OnClickListener, AdapterView.OnItemClickListener{
    private static final String TAG = DownloadVideoDetailFrgV2.class.getSimpleName();

    private View rootView = null;
    private ListView listView = null;
    private DownloadListAdapter adapter = null;
    private DuoMaskButton pauseAllButton = null;
    /**
     * Every non-null task from the last initData, in display order. onItemClick indexes into it by
     * list position, so it must stay in step with the adapter's data.
     */
    private CommonBeanList allList = new CommonBeanList();
    /**
     * Completed tasks only, used as the playlist handed to the video player. It is package-private
     * because PlayPermissionCallback reads it, and positions passed to the player are indices into
     * this list, not into allList.
     */
    List<CommonBean> finishedList = new ArrayList<>();
    /**
     * Set once the deferred setup in initData has attached the header, footer and adapter, so
     * later initData calls only refresh data and never add those views twice.
     */
    private boolean adapterSet = false;

    // 下载中Header
    private View headerView;
    private TextView statusText;
    private TextView progressText;
    private TextView countText;
    private ProgressBar progressBar;
    /**
     * Taken from DownloadManager2.getDownloadingTasks in initData and not reloaded elsewhere;
     * hasDownloading, the header and the pause-all label all read it.
     */
    private List<CommonBean> downloadList; // 下载中列表
    private LinearLayout footerLayout;
    private TextView videoPathText;

    // 试用加速
    private View tryVipLayout;// 试用加速布局
    private TextView tryVipSpeedText;
    private TextView tryTitleText;// 试用加速文本
    private View otherVipRightLayout; // 开通非会员的右侧
    private TextView vipSubtitleText;// VIP会员才有的副标题
    /**
     * Created lazily on the first countdown and reused; stopped in stopVipSpeed and onDestroyView.
     */
    private KwTimer vipSpeedTimer;
    private KwTimer.TickListener vipSpeedTickListener = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            // Ends the trial early once nothing is downloading any more.
            if(!hasDownloading()){
                stopVipSpeed();
                return ;
            }
            // Milliseconds since the trial began. Past 60000 the trial ends; otherwise the title
            // shows the whole seconds left, e.g. 12500 ms elapsed gives 60 - 12 = 48.
            long leftMill = System.currentTimeMillis() - AppState.TRY_VIP_SPEED_TIME;
            if((leftMill - 60000L) > 0){
                stopVipSpeed();
            }else{
                tryTitleText.setText(String.format("正在试用会员加速-%d秒", 60 - (int) leftMill / 1000));//更改文本为： 正在试用会员加速-多少秒
            }
        }
    };

    @Override
    public final void initData() {
        // mResBean comes from LoadableFrg and adapter from initView; until both exist there is
        // nothing to fill.
        if (mResBean == null || adapter == null) {
            return;
        }
        // getAllTasks feeds the visible list; getDownloadingTasks feeds the header and the bulk
        // buttons.
        List<CommonBean> beans = DownloadManager2.getInstance().getAllTasks();
        downloadList = DownloadManager2.getInstance().getDownloadingTasks();
        // The list is shown when either source has entries, otherwise the empty page.
        if ((beans != null && beans.size() > 0) || !CollectionUtils.isEmpty(downloadList)) {
            allList.clear();
            finishedList.clear();
            for (CommonBean b : beans) {
                if (b == null) {
                    continue;
                }
                // Each task inherits the page's mFrPath.
                b.mFrPath = mResBean.mFrPath;
                allList.add(b);
                if (b.mDownloadState == DownloadState.COMPELETED) {
                    finishedList.add(b);
                }
            }
            adapter.setData(allList);
            setState(STATE_SUCCESS);
            if (adapterSet) {
                return;
            }

            // Deferred until the ListView has been laid out, so the first and last visible
            // positions reflect the screen. E.g. rows 0 to 5 visible gives a range of 5, and 8
            // items (8 - 1 = 7 > 5) overflow it, so the buttons go into a scrolling list footer;
            // fewer items use the fixed footer from fragment_download.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    int visibleRange = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                    if (adapter.getCount() - 1 > visibleRange) {
                        addFooterView();
                    } else {
                        initFooterButtons();
                    }
                    // The header is added before setAdapter is called.
                    addDownloadingHeader();
                    listView.setAdapter(adapter);
                    adapterSet = true;
                    if (pauseAllButton != null) {
                        // The label depends on whether any entry in downloadList is actively
                        // downloading.
                        pauseAllButton.setText(hasDownloading() ? "全部暂停" : "全部开始");
                    }
                }
            });
        } else {
            setState(STATE_EMPTY);
        }
    }

    /**
     * Wires the bulk buttons that live in the fragment layout itself and makes that footer
     * visible; used when all rows fit on screen.
     */
    private void initFooterButtons() {
        pauseAllButton = (DuoMaskButton) rootView.findViewById(R.id.download_pause_all_btn);// fragment_download.xml 映入的
        if (pauseAllButton != null) {
            pauseAllButton.setOnClickListener(this);
        }
        footerLayout = (LinearLayout) rootView.findViewById(R.id.ll_footer_view);
        footerLayout.setVisibility(View.VISIBLE);
        Button deleteAllBtn = (Button) rootView.findViewById(R.id.delete_all_btn);
        deleteAllBtn.setOnClickListener(this);
        videoPathText = (TextView) rootView.findViewById(R.id.tv_video_path);
        // 下载中：颜色变化LOGIC
        if (CollectionUtils.isEmpty(downloadList)) {
            deleteAllBtn.setVisibility(View.VISIBLE);
            pauseAllButton.setVisibility(View.GONE);
        } else {
            deleteAllBtn.setVisibility(View.GONE);
            pauseAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same buttons as initFooterButtons, but inflated as a ListView footer so they scroll below
     * the rows; pauseAllButton and videoPathText then point at the footer's views.
     */
    private void addFooterView() {//底部布局View
        View footer = LayoutInflater.from(getAct()).inflate(R.layout.download_page_footer, null, false);
        Button deleteAllBtn = (Button) footer.findViewById(R.id.delete_all_btn);
        deleteAllBtn.setOnClickListener(this);
        videoPathText = (TextView) footer.findViewById(R.id.tv_video_path);

        pauseAllButton = (DuoMaskButton) footer.findViewById(R.id.download_pause_all_btn);
        pauseAllButton.setOnClickListener(this);
        //- 下载中：颜色变化LOGIC
        if (CollectionUtils.isEmpty(downloadList)) {
            deleteAllBtn.setVisibility(View.VISIBLE);
            pauseAllButton.setVisibility(View.GONE);
        } else {
            deleteAllBtn.setVisibility(View.GONE);
            pauseAllButton.setVisibility(View.VISIBLE);
        }
        listView.addFooterView(footer);
    }

    /**
     * Creates the adapter and the listeners. It must run before initData, which returns early
     * while adapter is null.
     */
    private void initView(View rootView) {
        rootView.findViewById(R.id.download_delete_all_btn).setOnClickListener(DownloadVideoDetailFrgV2.this);
        adapter = new DownloadListAdapter();
        adapter.setClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.download_lv);
        listView.setOnItemClickListener(this);
    }

    private void addDownloadingHeader() {
        if (CollectionUtils.isEmpty(downloadList) || headerView != null) {
            // 已经添加或者没有下载列表，则直接返回
            return;
        }
        // The header shows the first entry in DOWNLODING state: its name and the current network
        // speed for this app's uid.
        headerView = LayoutInflater.from(getAct()).inflate(R.layout.item_downloading, null, false);
        statusText = (TextView) headerView.findViewById(R.id.download_status_text);
        progressText = (TextView) headerView.findViewById(R.id.download_progress_text);
        progressBar = (ProgressBar) headerView.findViewById(R.id.download_progress);
        countText = (TextView) headerView.findViewById(R.id.dock_tv);

        // The count is the size of downloadList, whatever the states of its entries.
        countText.setText("" + downloadList.size());
        for (CommonBean b : downloadList) {
            if (b.mDownloadState == DownloadState.DOWNLODING) {
                statusText.setText(b.mName);
                if (netSpeedHelper == null) {
                    netSpeedHelper = new NetSpeedHelper();
                }
                String netSpped = netSpeedHelper.getSpeedText(getAct().getApplicationInfo().uid);
                // Speed text containing "(会员" has everything from its first "(" to the end drawn
                // in the theme colour.
                if (netSpped.contains("(会员")) {//添加颜色
                    SpannableString styledText = new SpannableString(netSpped);
                    styledText.setSpan(new ForegroundColorSpan(getAct().getResources().getColor(R.color.theme_color)),
                            netSpped.indexOf("("), netSpped.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    progressText.setText(styledText);
                } else {
                    progressText.setText(netSpped);
                }
                break;
            }
        }
        if (!hasDownloading()) {// 没有正在下载的，就用downloadList[0] 初始化
            CommonBean nwBean = downloadList.get(0);
            progressBar.setProgress(nwBean.mDlProgress);
            progressText.setText("");
            statusText.setText("已暂停");
        }
        // The trial views live inside the header, so they are set up only when the header is
        // built.
        initTryVipView();
        listView.addHeaderView(headerView);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadingActivity.start(getAct());
            }
        });
    }

    /**
     * Picks one of the header's VIP banner states. It is hidden for VIP users, shows the try
     * button plus subtitle when DataManager.isTryVipSpeed() is true, and otherwise shows an
     * upgrade prompt, which becomes a live countdown if a trial started less than 60 seconds ago.
     */
    private void initTryVipView() {// 试用加速
        tryVipLayout = headerView.findViewById(R.id.ll_try_vip);
        if (UserManager.getInstance().isVip()) {
            tryVipLayout.setVisibility(View.GONE);
            return;
        }
        vipSubtitleText = (TextView) headerView.findViewById(R.id.tv_vip_subtitile);// 非会员升级开会员
        otherVipRightLayout = headerView.findViewById(R.id.ll_other_vip_right);// 非会员中的右边
        TextView upgradeStaticText = (TextView) headerView.findViewById(R.id.tv_title2);// 非会员升级开会员
        Paint paint = upgradeStaticText.getPaint();
        paint.setFakeBoldText(true);

        tryTitleText = (TextView) headerView.findViewById(R.id.tv_try_title);// 试用加速文本 , 样式有非会员的样式和会员样式
        paint = tryTitleText.getPaint();
        paint.setFakeBoldText(true);

        tryVipSpeedText = (TextView) headerView.findViewById(R.id.tv_try_vip_speed);//试用加速按钮
        TextView goVipText = (TextView) headerView.findViewById(R.id.tv_go_vip);// 开通VIP按钮
        goVipText.setOnClickListener(this);
        paint = goVipText.getPaint();
        paint.setFakeBoldText(true);

        tryVipSpeedText.setOnClickListener(this);
        paint = tryVipSpeedText.getPaint();
        paint.setFakeBoldText(true);

        tryVipLayout.setVisibility(View.GONE);// 先隐藏开通试用加速的布局

        //样式初始化 ： 正在试用会员加速、开通会员,享极速下载
        // 1.非会员  2. 可以试用加速  3.会员加速中  4.会员试用加速过期
        if(UserManager.getInstance().isVip()){
            return;
        }
        tryVipLayout.setVisibility(View.VISIBLE);
        otherVipRightLayout.setVisibility(View.GONE);

        // A true result keeps the try button and subtitle visible and stops here.
        if(DataManager.isTryVipSpeed()){//　不可以试用加速
            return;
        }
        tryVipSpeedText.setVisibility(View.GONE);//隐藏试用加速按钮
        vipSubtitleText.setVisibility(View.GONE);// 隐藏VIP会员副标题
        tryTitleText.setText("开通会员，享极速下载");

        //　正在试用会员加速的。
        long leftMill = System.currentTimeMillis() - AppState.TRY_VIP_SPEED_TIME;
        // Resumes a trial still running from earlier; e.g. one started 20000 ms ago shows 60 - 20
        // = 40 seconds left.
        if(AppState.VIP_SPEED && (leftMill - 60000L) < 0){
            tryTitleText.setText(String.format("正在试用会员加速-%d秒", 60 - (int) leftMill / 1000));//更改文本为： 正在试用会员加速-多少秒
            startVipSpeedCountdown(); //继续倒计时
        }
    }

    /**
     * The pos argument is replaced by the bean's index in finishedList, because the player
     * receives finishedList as its queue. An rid not found there stops with a toast.
     */
    private void playVideo(CommonBean b, int pos) {
        pos = findFinishedIndex(b.mRid);
        if (pos == -1) {
            CustomToast.show("未找到该视频");
            return;
        }
        // Without storage permission, a task that DownloadManager2 knows needs the user's
        // confirmation first; PlayConfirmListener then requests permission and plays on success.
        if(!PermissionUtils2.hasStoragePermissionsGranted()){
            // 没有存储权限，任务存在时先确认授权
            if(DownloadManager2.getInstance().hasTask(b.mRid)){
                ConfirmDialog dialog = new ConfirmDialog(getAct(),false);
                dialog.show();
                dialog.setListener(new PlayConfirmListener(this,b,pos));
            }else{
                // Clears AppState.isVideoPlayLoad before every play call, as
                // PlayPermissionCallback also does.
                AppState.isVideoPlayLoad = false;
                PlayerManager.getVideoPlayer().play(b, finishedList, pos);
            }
        }else{
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideoPlayer().play(b, finishedList, pos);
        }
    }

    /**
     * 更新下载列表中某一项的状态
     */
    public void refreshStateForId(int rid) {
        if (mResBean == null) {
            return;
        }
        // -100 matches any rid.
        if (mResBean.mRid == rid || rid == -100) {
            retry();
        }
    }

    /**
     * 更新下载中某一项的进度
     */
    public void updateProgress(CommonBean bean, int progress) {
        // Copies the reported sizes and progress into this page's own downloadList entry with the
        // same rid, since the callback's bean may be another instance. An rid not in downloadList
        // is ignored.
        if (bean == null || mResBean == null || allList == null) {
            return;
        }
        int index = findDownloadIndex(bean.mRid);
        if (index == -1) {
            return;
        }
        CommonBean downBean = downloadList.get(index);
        downBean.mFileSize = bean.mFileSize;
        downBean.mDownloadSize = bean.mDownloadSize;
        downBean.mDlProgress = progress;
        downBean.mDownloadState = DownloadState.DOWNLODING;
        updateDownloadingHeader(bean);
    }

    /**
     * Applies a new state to the bean. Completion or deletion also updates the lists and may
     * remove the header or show the empty page, and the pause-all label is refreshed on every
     * call.
     */
    public void onDownloadStateChanged(CommonBean bean, DownloadState state) {
        Logger.debug(TAG, (bean.mName + "::" + state));
        bean.mDownloadState = state;
        if (state == DownloadState.COMPELETED || state == DownloadState.DELET) {
            //下载完成,或者是删除时刷新数据
            if (state == DownloadState.COMPELETED && bean.videoId == 0) {
                finishedList.add(0, bean);
                allList.add(0, bean);
                adapter.insert(bean, 0);//add new Item
            }
            // downloadList is not reloaded here. When it holds nothing the downloading header is
            // removed, and if allList is also empty the page turns to its empty state.
            if (CollectionUtils.isEmpty(downloadList)) {
                //- 为了更新上面的下载中列表
                if (headerView != null) {
                    listView.removeHeaderView(headerView);
                }
                if (allList.size() == 0) {
                    //显示空VIEW,能跳转到home页面
                    setState(STATE_EMPTY);
                }
            }
            adapter.refresh();
        }
        if (!CollectionUtils.isEmpty(downloadList)) {
            updateDownloadingStatus(bean);
        }
        if (pauseAllButton != null) {
            pauseAllButton.setText(hasDownloading() ? "全部暂停" : "全部开始");
        }
    }

    /**
     * Calls DownloadManager2.cancel for the rid, marks the bean WAITING locally, redraws just that
     * row and then updates the pause-all label.
     */
    public void startDownload(CommonBean bean, int pos) {
        DownloadManager2.getInstance().cancel(bean.mRid);
        bean.mDownloadState = DownloadState.WAITING;
        ViewHelper.refreshItem(listView, adapter, pos);
        if (pauseAllButton != null) {
            pauseAllButton.setText(hasDownloading() ? "全部暂停" : "全部开始");
        }
    }

    /**
     * 全部删除
     */
    public void confirmDeleteAll() {
        // The empty page is shown right after clearAll, without waiting for download callbacks.
        DuoDialogUtils.obtain(getAct(), R.id.common_dialog)
                .showDefault("提示", "确定要全部删除吗？", new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager2.getInstance().clearAll();
                        setState(STATE_EMPTY);//清除所有下载项
                    }
                }), new DialogButton("取消", null));
    }

    /**
     * 删除某一项
     */
    private void confirmDelete(final CommonBean b) {
        DuoDialogUtils.obtain(getAct(), R.id.common_dialog)
                .showDefault("提示", "确定要删除吗？", new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDownload(b);
                    }
                }), new DialogButton("取消", null));
    }

    /**
     * 删除单个下载文件
     * 从数据列表中删除而且更新下载队列
     */
    private void deleteDownload(CommonBean b) {
        if (b == null) {
            return;
        }
        // Removes the bean from finishedList, tells DownloadManager2 about it, stops playback and
        // clears the selection, then drops it from the adapter and allList. Any exception is
        // printed and the remaining steps are skipped.
        try {
            finishedList.remove(b);
            // Collections go through setPauseState(rid, true); single items go through
            // updateProgress(pid, rid).
            if (b.mResType == ResType.EpisodesCol) {//目标为合集
                DownloadManager2.getInstance().setPauseState(b.mRid, true);
            } else {
                DownloadManager2.getInstance().updateProgress(b.mPid, b.mRid);
            }
            //停止播放
            PlayerManager.getInstance().stop();
            // The selection is cleared in both the adapter and the player, since positions shift
            // once the row is gone.
            adapter.setSelectedPosition(-1);
            PlayerManager.setSelectedIndex(-1);
            if (adapter.remove(b)) {
                adapter.refresh();
            }
            if (allList != null) {
                allList.remove(b);
            }
            //全部删除完后显示空页
            if (adapter.getCount() == 0 && CollectionUtils.isEmpty(downloadList)) {
                setState(STATE_EMPTY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the first finished bean with this rid, or -1 when none matches, as callers expect.
     */
    private int findFinishedIndex(final int rid) {
        int index = CollectionUtils.indexOf(finishedList, new com.melnodex.common.util.ItemMatcher<CommonBean>() {
            @Override
            public boolean matches(CommonBean commonBean) {
                return commonBean.mRid == rid;
            }
        });
        return index;
    }

    /**
     * 全部按钮同步
     */
    public void togglePauseAll() {
        // Reads pauseAllButton's text for analytics. When something is downloading it calls
        // resumeAll; otherwise it calls stopAll if any pending task is unfinished, or shows a
        // toast that all are done.
        AnalyticsManager.Ins_Analytics.sendEvent("event_click_pause_start", pauseAllButton.getText().toString());
        if (hasDownloading()) {
            DownloadManager2.getInstance().resumeAll();
        } else {
            if (CollectionUtils.isEmpty(downloadList)) {
                return;
            }
            for (CommonBean bean : downloadList) {
                if (bean.mDownloadState != DownloadState.COMPELETED) {
                    // This path returns before the label refresh at the end.
                    DownloadManager2.getInstance().stopAll();
                    return ;
                }
            }
            CustomToast.show("视频已全部下载完");
        }
        if (pauseAllButton != null) {
            pauseAllButton.setText(hasDownloading() ? "全部暂停" : "全部开始");
        }
    }

    /**
     * 开始下载前检查是否要提示授权
     */
    public void startDownloadWithPrompt(CommonBean bean, int pos) {
        // Missing storage permission only matters for tasks DownloadManager2 already has. Those go
        // through a ConfirmDialog whose DownloadConfirmListener requests permission; everything
        // else starts at once.
        if (!PermissionUtils2.hasStoragePermissionsGranted()) {
            // 有权限问题，开始下载需要权限
            if (DownloadManager2.getInstance().hasTask(bean.mRid)) {
                ConfirmDialog dialog = new ConfirmDialog(getAct(),false);
                dialog.show();
                dialog.setListener(new DownloadConfirmListener(this,bean,pos));
            }else{
                startDownload(bean, pos);
            }
        } else {
            startDownload(bean, pos);
        }
    }

    /**
     * Forwards download-manager notifications into this fragment; each handler does nothing until
     * initView has created the adapter.
     */
    private DownloadObserver downloadObserver = new DownloadListener2() {
        @Override
        public void onStateChanged(CommonBean bean, DownloadState ds) {
            if (bean == null || adapter == null) {
                return;
            }
            onDownloadStateChanged(bean, ds);
        }

        @Override
        public void onProgress(CommonBean commonBean, int progress) {
            if (commonBean == null || adapter == null) {
                return;
            }
            // Passes the bean's own mDlProgress rather than the progress argument.
            updateProgress(commonBean, commonBean.mDlProgress);
        }

        @Override
        public void onAlbumRemoved(int rid) {
        }

        @Override
        public void onListStateChanged(int rid) {
            refreshStateForId(rid);
        }

        @Override
        public void onTaskAdded(CommonBean commonBean) {
            // Only refreshes the header count; the new task is not added to the lists here.
            if (countText != null && downloadList != null) {
                countText.setText("" + downloadList.size());
            }
        }

        @Override
        public void onFileLength(CommonBean b, long downloadSize) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in createContentView2 and stops the trial timer, so its
        // ticks no longer touch these views.
        MessageManager.getInstance().removeObserver(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        if (vipSpeedTimer != null) {
            vipSpeedTimer.stop();
        }
        EventBus.unregister(this);
    }

    @Override
    protected void onLeftBtnClick() {
        // Inside DownloadActivity the back button closes that activity; elsewhere the base class
        // handles it.
        if (getAct() instanceof DownloadActivity) {
            getAct().finish();
        } else {
            super.onLeftBtnClick();
        }
    }

    @Override
    protected String getEmptyButtonText() {
        return "去下载";
    }

    /**
     * 点击空页的按钮时触发
     */
    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this page, switches MainActivity to home and selects HomeFrg's tab 1; it
                // does nothing further when no MainActivity instance exists.
                NavigationUtils.handleBack(getAct());
                MainActivity mainActivity = MainActivity.getInstance();
                if (null == mainActivity) {
                    return;
                }
                mainActivity.controllerBinder.showHome();
                Fragment fragmentAt = mainActivity.controllerBinder.getCurrentFragment();
                if (fragmentAt instanceof HomeFrg) {
                    ((HomeFrg) fragmentAt).selectTab(1);
                }
            }
        };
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
     * 创建主ContentView的方法
     */
    @Override
    protected View createContentView2(ViewGroup container) {
        // Marks the state successful and builds the adapter, then subscribes to download messages
        // and EventBus; onDestroyView reverses the subscriptions.
        rootView = getInflater().inflate(R.layout.fragment_download, container, false);
        setState(STATE_SUCCESS);
        initView(rootView);
        MessageManager.getInstance().addObserver(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        EventBus.register(this);
        return rootView;
    }

    @Override
    protected void retry() {
        // 不用重新加载
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_all_btn:
            case R.id.download_delete_all_btn:
                AnalyticsManager.Ins_Analytics.sendEvent("event_click_delete_all");
                confirmDeleteAll();
                break;
            case R.id.download_delete_btn:
                // Row delete buttons carry their adapter position as an Integer tag.
                int pos = (int) v.getTag();//下载项
                CommonBean b = adapter.getItem(pos);
                if (b != null) {
                    confirmDelete(b);
                }
                break;
            case R.id.download_pause_all_btn:
                togglePauseAll();
                break;
            case R.id.mCirclePlayView:
                PlayerManager.getInstance().togglePause();
                break;
            case R.id.tv_go_vip:// 去开通VIP
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "try_vip_speed");
                VipActivity.start(getAct());
                break;
            case R.id.tv_try_vip_speed:// 试用加速
                if(!hasDownloading()){//暂停时点击视同开始
                    togglePauseAll();
                }
                AppState.VIP_SPEED = true;//点击加速，试用会员加速
                AppState.TRY_VIP_SPEED_TIME = System.currentTimeMillis();//记录尝试加速的时间
                // Stores the trial flag through DataManager before starting the 60-second
                // countdown.
                DataManager.setTryVipSpeed();
                startVipSpeedCountdown();
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_DOWNLOADING_TRY_VIP_SPEED");// 点击试用加速
                break;
            case R.id.usb_copy_close_btn:
                UsbMgr.getInstance().finishCopy();
                break;
        }
    }
    /**
     * Boxed result: false for a missing or empty downloadList, and true as soon as one entry
     * reports isDownloading.
     */
    public Boolean hasDownloading() {
        if (CollectionUtils.isEmpty(downloadList)) {
            return false;
        }
        for (CommonBean b : downloadList) {
            if (b.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the banner to its running-trial look with a full 60 seconds and ticks
     * vipSpeedTickListener every 1000 ms; the timer object is created only once and reused.
     */
    private void startVipSpeedCountdown(){
        tryVipSpeedText.setVisibility(View.GONE);
        vipSubtitleText.setVisibility(View.GONE);
        otherVipRightLayout.setVisibility(View.VISIBLE);
        tryTitleText.setText(String.format("正在试用会员加速-%d秒",60));
        if(vipSpeedTimer == null){
            vipSpeedTimer = new KwTimer(vipSpeedTickListener);//new 一次就够了
        }
        vipSpeedTimer.start(1000);//1s
    }

    /**
     * Returns the banner to the upgrade prompt and clears AppState.VIP_SPEED. It uses the banner
     * views that initTryVipView looks up.
     */
    public void stopVipSpeed(){//停止加速
        if(vipSpeedTimer!=null){
            vipSpeedTimer.stop();
        }
        //改变样式
        tryVipSpeedText.setVisibility(View.GONE);
        vipSubtitleText.setVisibility(View.GONE);
        otherVipRightLayout.setVisibility(View.GONE);
        tryTitleText.setText("开通会员，享极速下载");

        AppState.VIP_SPEED = false;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into allList, so out-of-range positions are
        // ignored.
        if (position < 0 || allList.size() <= position) {
            return;
        }
        CommonBean bean = allList.get(position);
        if (bean == null) {
            return;
        }
        // Entries with episodes open their own DownloadActivity page by rid instead of changing
        // state.
        if (bean.epCount > 0) {//合集任务的展示
            DownloadActivity.startWithPid(getAct(), bean.mRid,bean.mName);
            return;
        } else {
            DownloadState state = bean.mDownloadState;
            // Taps within 200 ms of an allowed one are dropped.
            if (ClickThrottle.isAllowedWithin("DownloadController_OnItemClick", 200)) {
                switch (state) {
                    // An active or queued item is marked PAUSE locally after
                    // DownloadManager2.start is called for it, and only its row is redrawn.
                    case DOWNLODING:
                    case WAITING:
                    case PREPARING:
                        DownloadManager2.getInstance().start(bean.mRid);
                        bean.mDownloadState = DownloadState.PAUSE;
                        ViewHelper.refreshItem(listView, adapter, position);
                        if (pauseAllButton != null) {
                            pauseAllButton.setText(hasDownloading() ? "全部暂停" : "全部开始");
                        }
                        break;
                    case PAUSE:
                    case FAILED:
                        startDownloadWithPrompt(bean, position);
                        break;
                    // Before playing, DownloadManager2.isDownloading must report the rid;
                    // otherwise an error toast asks the user to download again.
                    case COMPELETED:
                        //-  handle 实体文件被删除时
                        if (DownloadManager2.getInstance().isDownloading(bean.mRid)) {
                            playVideo(bean, position);
                        } else {
                            CustomToast.showError("文件出错，请重新下载");
                        }
                        break;
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Runs on the main thread; a VIP state change ends any trial and hides the whole banner.
        if (event instanceof VipStateEvent) {//修改开通vip的样式
            stopVipSpeed();
            tryVipLayout.setVisibility(View.GONE);
        }
    }

    private NetSpeedHelper netSpeedHelper;
    /**
     * Builds the header on the first progress report if it is missing. Otherwise it moves the bar
     * to the bean's progress and refreshes the speed text, colouring member speed as
     * addDownloadingHeader does.
     */
    private void updateDownloadingHeader(CommonBean d) {
        if (headerView == null) {
            addDownloadingHeader();
        } else {
            progressBar.setProgress(d.mDlProgress);

            if (netSpeedHelper == null) {
                netSpeedHelper = new NetSpeedHelper();
            }
            String netSpped = netSpeedHelper.getSpeedText(getAct().getApplicationInfo().uid);
            //如果是会员添加一段颜色
            if (netSpped.contains("(会员")) {
                SpannableString styledText = new SpannableString(netSpped);
                styledText.setSpan(new ForegroundColorSpan(getAct().getResources().getColor(R.color.theme_color)),
                        netSpped.indexOf("("), netSpped.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                progressText.setText(styledText);
            } else {
                progressText.setText(netSpped);
            }
        }
    }

    private void updateDownloadingStatus(CommonBean b) {
        // A missing header is built only on SDK levels above JELLY_BEAN_MR1, since that adds it to
        // a list that already has an adapter; otherwise the status label and count are refreshed.
        if (headerView == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addDownloadingHeader();
        } else {
            DownloadState st = b.mDownloadState;
            // WAITING, PREPARING and any other state keep this default label; COMPELETED also
            // resets the bar to 0.
            String statusStr = "等待下载";
            switch (st) {
                case DOWNLODING:
                    statusStr = b.mName;
                    break;
                case PAUSE:
                    statusStr = "暂停下载";
                    break;
                case FAILED:
                    statusStr = "下载失败";
                    break;
                case COMPELETED:
                    progressBar.setProgress(0);
                    statusStr = "下载完成";
                    break;
            }
            countText.setText("" + downloadList.size());
            statusText.setText(statusStr);
        }
    }

    /**
     * Index in downloadList of the entry with this rid, or -1 when none matches.
     */
    private int findDownloadIndex(final int rid) {
        int index = CollectionUtils.indexOf(downloadList, new com.melnodex.common.util.ItemMatcher<CommonBean>() {
            @Override
            public boolean matches(CommonBean commonBean) {
                return commonBean.mRid == rid;
            }
        });
        return index;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page analytics are reported only while the fragment is visible to the user.
        if (this.getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("DownloadFrg");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageStart("DownloadFrg");
        }
    }

    @Override
    protected String getTitle() {
        // Logged-in users get no header, so the title is empty.
        if (AccountManager.isLoggedIn()) {
            hideHeader();
            return "";
        } else {
            return "我的下载";
        }
    }

}
