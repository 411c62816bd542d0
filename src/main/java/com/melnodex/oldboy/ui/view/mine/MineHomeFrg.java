/*
 * Builds the "mine" tab. It has a header with avatar, counts, grade and VIP card, three horizontal
 * strips for downloads, play history and favorites, and entry rows that onClick routes elsewhere,
 * most of them gated on login. initView binds the views; initData then registers the download
 * observer, fills the header and builds each strip. Each strip keeps a backing list that its
 * adapter shows and that DownloadObserver, HistoryObserver and onMessageEvent edit in place before
 * notifying. Each strip caps its length and ends in a "查看更多" item that opens a fuller page, and
 * onDestroyView removes the download and history observers.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.opera.ui.view.frg.SettingFrg;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CollectEvent;
import com.melnodex.oldboy.event.model.TextToggleEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.LogoutEvent;
import com.melnodex.oldboy.event.model.NewSystemMessageEvent;
import com.melnodex.oldboy.event.model.RefreshEvent;
import com.melnodex.oldboy.event.model.UsbEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.chat.UnreadMessageManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.callback.HistoryListener;
import com.melnodex.oldboy.base.messagemgr.MessageObserver;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.VipInfoBean;
import com.melnodex.oldboy.data.bean.list.EpVideoListCache;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.HistoryDataMgr;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.live.anchor.AllLiveDetailFrg;
import com.melnodex.oldboy.live.lottery.LotteryActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivityXcoin;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.sing.RecordListActivity;
import com.melnodex.oldboy.test.UpdateServiceDataFrg;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.MineDownAdapter;
import com.melnodex.oldboy.ui.adapter.MineFavoriteAdapter;
import com.melnodex.oldboy.ui.adapter.MineHistoryAdapter;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.dialog.BindInfoDialog;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.DownloadActivity;
import com.melnodex.oldboy.ui.view.DownloadingActivity;
import com.melnodex.oldboy.ui.view.coin.WithdrawalActivity;
import com.melnodex.oldboy.ui.view.coin.XCoinDetailActivity;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;
import com.melnodex.oldboy.ui.view.user.UserFastLoginFrg;
import com.melnodex.oldboy.ui.view.user.UserFollowActivity;
import com.melnodex.oldboy.ui.view.user.UserLoginFrg;
import com.melnodex.oldboy.ui.view.user.UserMessageActivity;
import com.melnodex.oldboy.ui.widget.circleprogress.DonutProgress;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.melnodex.common.util.DataCallback;
import com.melnodex.common.util.Predicate;
import com.melnodex.common.util.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * updateUserInfo redraws the header whenever login, grade or VIP events arrive. The strips are
 * rebuilt by their setup methods, except where the observers insert or remove single items.
 */
public class MineHomeFrg extends BaseFragmentV2 implements View.OnClickListener {
    private static final String TAG = MineHomeFrg.class.getSimpleName();

    /**
     * Snapshot of the manager's in-progress tasks, taken by setupDownloadList and
     * refreshDownloadList. onDownloadStateChanged reads it only to decide whether the strip may be
     * hidden, and does not update it.
     */
    private List<CommonBean> downloadingList;//下载中
    private TextView vipEndDateText;

    private TextView fansNumText;

    private TextView attentionNumText;

    private TextView messageNumText;

    private RelativeLayout testLayout;

    private RelativeLayout usbLayout;
    private TextView usbNameText;
    private TextView usbSizeText;
    private DonutProgress donutProgress;

    private TextView subscribeNumText;
    private View headExpandView;
    private View gradeLayout;
    private ImageView gradeIcon, bigVipIcon, vipIcon, vipSmallIcon;
    private TextView gradeText;
    private TextView goVipText, vipRight1Text, vipRight2Text, vipRight3Text, noLoginTipText;
    private View vipRightsLayout;
    private ImageView vipLineView;
    private LinearLayout vipLayout;
    private View withdrawEntry, withdrawLayout, xcoinEntry;
    private View liveRecordEntry;
    private View streamerView;


    private View bindInfoView;
    private RelativeLayout authorContentLayout;
    private ImageView authorAvatar;
    private TextView userNameText;

    private TextView melnodexIdText;




    // 播放历史相关的数据
    private RecyclerView historyRecycler;
    /**
     * Backing list of historyAdapter. The query callback in setupHistoryList refills it and
     * HistoryObserver edits it. For non-VIP users both keep it at four items at most, with the
     * last one carrying the "查看更多" marker in mType.
     */
    private CommonBeanList historyList = new CommonBeanList();
    /**
     * Page size for the single queryHistory call from offset 0; for non-VIP users only the first
     * four results are kept.
     */
    private int historyPageSize = 10;
    private MineHistoryAdapter historyAdapter;
    /**
     * The observer currently registered with HistoryDataMgr; setupHistoryList swaps it and
     * onDestroyView removes it.
     */
    private HistoryObserver historyObserver;


    // 下载列表相关的数据
    private RecyclerView downloadRecycler;
    /**
     * Backing list of downloadAdapter. As built by setupDownloadList and refreshDownloadList,
     * index 0 is the "正在下载" header item, followed by at most two task beans and, when cut short, a
     * "查看更多" item. Click position 0 and notifyDataItemChange(0) both address the header.
     */
    private CommonBeanList downloadDisplayList = new CommonBeanList();
    /**
     * Completed downloads among the beans placed in the strip, in strip order. Playback receives
     * the index in this list, not the strip position. It is package-private so
     * PermissionResultListener can pass it to the player.
     */
    CommonBeanList completedList = new CommonBeanList();
    private MineDownAdapter downloadAdapter;
    /**
     * Registered under MessageID.OBSERVER_DOWNLOAD in initData; onDestroyView uses its null state
     * to tell whether anything was registered.
     */
    private MessageObserver downloadObserver;


    // 收藏列表相关的数据
    private RecyclerView favoriteRecycler;
    private MineFavoriteAdapter favoriteAdapter;
    /**
     * Favorite ids parsed from preferences by loadLocalFavoriteIds, at most two, which
     * loadFavoritesFromServer joins and sends.
     */
    private ArrayList<Integer> favoriteIds = new ArrayList<>();
    /**
     * Backing list of favoriteAdapter: the server results followed by one "查看更多" item, cleared
     * before each request.
     */
    private CommonBeanList favoriteList = new CommonBeanList();



    // 消息提示红点
    private View messageDotView;


    /**
     * Builds the download strip from the manager's task list and binds a fresh adapter. When both
     * the task list and the downloading list are empty it returns before any adapter is created.
     * downloadAdapter then stays null, so the refresh paths in onResume, setUserVisibleHint and
     * DownloadObserver do nothing.
     */
    private void setupDownloadList() {
        List<CommonBean> downloads = DownloadManager2.getInstance().getAllTasks();
        downloadingList = DownloadManager2.getInstance().getDownloadingTasks();
        if (CollectionUtils.isEmpty(downloads) && CollectionUtils.isEmpty(downloadingList)) {
            return;
        }
        completedList.clear();
        downloadDisplayList.clear();
        // The header item is added first so it sits at index 0, which the click handler treats as
        // "open the downloading page".
        CommonBean cb = new CommonBean();
        cb.mName = "正在下载";
        downloadDisplayList.add(cb);
        for (CommonBean commonBean : downloads) {
            if (commonBean == null) {
                continue;
            }
            // Tags each shown bean with the "下载" source path; beans past the cut-off keep their
            // old value.
            commonBean.mFrPath = "下载";
            downloadDisplayList.add(commonBean);
            if (commonBean.mDownloadState == DownloadState.COMPELETED) {
                completedList.add(commonBean);
            }
            // Cut-off after two task items. Trace with tasks A, B, C: header, then A (size 2),
            // then B (size 3, over 2), so the marker is appended and the loop stops. The display
            // is header, A, B, marker, and C is not checked for completion.
            if (downloadDisplayList.size() > 2) {
                CommonBean download = new CommonBean();
                download.mName = "查看更多";
                downloadDisplayList.add(download);
                break;
            }
        }

        // A new layout manager and adapter are created on every call, so any earlier adapter is
        // replaced rather than reused.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAct());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        downloadRecycler.setLayoutManager(layoutManager);
        downloadAdapter = new MineDownAdapter(downloadDisplayList);
        downloadRecycler.setAdapter(downloadAdapter);
        downloadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Position 0 is the header and is handled before the bounds check.
                if (position == 0) {
                    DownloadingActivity.start(getAct());
                    return;
                }
                if (position < 0 || position >= downloadDisplayList.size()) {
                    return;
                }
                final CommonBean commonBean = downloadDisplayList.get(position);
                if (null == commonBean) {
                    return;
                }

                // The marker is matched by mName and opens the full download page.
                if ("查看更多".equals(commonBean.mName)) {
                    openDownloadPage();
                    return;
                }

                // A positive epCount marks a grouped item and opens its episode list by rid.
                // Otherwise the manager's isDownloading answer for the rid picks between playback
                // and the error toast.
                if (commonBean.epCount > 0) {
                    DownloadActivity.startWithPid(getAct(), commonBean.mRid, commonBean.mName);
                } else if (DownloadManager2.getInstance().isDownloading(commonBean.mRid)){
                    playVideoWithPermission(commonBean, position);
                } else {
                    CustomToast.showError("文件出错，请重新下载");
                }
            }
        });
    }

    /**
     * Plays a stored video with completedList as the playlist; the bean's rid is looked up in
     * completedList and that index goes to the player. Without storage permission and with a known
     * task, a ConfirmDialog is shown. Its sure click hands the bean and index to
     * VideoPlayConfirmListener, which asks for the permission and plays through
     * PermissionResultListener on a grant.
     */
    private void playVideoWithPermission(final CommonBean commonBean, int position) {
        final int index = indexOfCompletedVideo(commonBean.mRid);
        // Not in completedList: the toast is shown and the adapter is refreshed so the strip
        // reflects current states.
        if (index == -1) {
            CustomToast.show("未找到该视频");
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            // Every play call in this file clears AppState.isVideoPlayLoad first; keep that
            // pairing for any new play path.
            AppState.isVideoPlayLoad = false;
            PlayerManager.getVideoController().play(commonBean, completedList, index);
        } else {
            // Only beans the manager still has a task for go through the dialog; the others are
            // played right away without the permission step.
            if (DownloadManager2.getInstance().hasTask(commonBean.mRid)) {
                ConfirmDialog dialog = new ConfirmDialog(getAct(), false);
                dialog.show();
                dialog.setListener(new VideoPlayConfirmListener(this, commonBean, index));
            } else {
                AppState.isVideoPlayLoad = false;
                PlayerManager.getVideoController().play(commonBean, completedList, index);
            }
        }
    }


    /**
     * Fills the favorites strip for logged-in users and hides it for logged-out users. It reads up
     * to two ids from preferences, posts them to the server, then binds a new adapter over
     * favoriteList. The server result handler notifies favoriteAdapter, so the field assigned
     * below is the one that gets updated. Only a non-empty server result makes the strip visible.
     */
    private void setupFavoriteList() {
        if (!UserManager.getInstance().isLoggedIn()) {
            favoriteRecycler.setVisibility(View.GONE);
            return;
        }
        // Order matters: the id list must be filled before loadFavoritesFromServer, which hides
        // the strip and returns when the list is empty.
        loadLocalFavoriteIds();
        loadFavoritesFromServer();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getAct());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        favoriteRecycler.setLayoutManager(layoutManager);
        favoriteAdapter = new MineFavoriteAdapter(favoriteList);
        favoriteRecycler.setAdapter(favoriteAdapter);
        favoriteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position >= favoriteList.size()) {
                    return;
                }
                CommonBean clickBean = favoriteList.get(position);
                if (null == clickBean) {
                    return;
                }

                // 点击查看更多时，则跳转到最爱页面
                if ("查看更多".equals(clickBean.mName)) {
                    MyFavoriteFrg fragment = MyFavoriteFrg.newInstanceWithArgs(true, "我的收藏");
                    NavigationUtils.showMainFragment(fragment, "MyFavoriteFrg");
                    return;
                }
                AppState.isVideoPlayLoad = false;
                // The playlist is favoriteList up to the marker, so the marker does not reach the
                // player. Because the marker is last, the clicked position still points at the
                // same bean in this shorter list.
                List<CommonBean> beans = new ArrayList<CommonBean>();
                for (int i = 0; i < favoriteList.size(); i++) {
                    CommonBean bean = favoriteList.get(i);
                    if ("查看更多".equals(bean.mName)) {
                        break;
                    } else {
                        beans.add(bean);
                    }
                }
                PlayerManager.getVideoController()
                    .play(clickBean, beans, position);
            }
        });
    }


    /**
     * Loads the first history page and binds the adapter. It registers a new HistoryObserver each
     * time it is called, in place of the one registered before.
     */
    private void setupHistoryList() {
        // The callback rebuilds historyList from scratch and sets the strip's visibility from the
        // resulting size. An error hides the strip and leaves the list as it was.
        HistoryDataMgr.getInstance().queryHistory(0,
            historyPageSize, new DataCallback<List<CommonBean>>() {
                @Override
                public void onResult(List<CommonBean> playHistory) {
                    // A null result skips the rebuild but still runs the visibility check on the
                    // current list.
                    if (playHistory != null) {
                        historyList.clear();
                        historyAdapter.notifyDataSetChanged();

                        boolean isVip = UserManager.getInstance().isVip();

                        for (CommonBean commonBean : playHistory) {
                            commonBean.mFrPath = "浏览历史";

                            // 如果是普通用户，且历史记录大于3条，显示查看更多
                            if (!isVip && historyList.size() >= 3) {
                                // Non-VIP trace with ten records: the first three are added
                                // normally, and the fourth is added with mType set to the marker,
                                // which stops the loop with four items. VIP users get every record
                                // of the page.
                                commonBean.mType = "查看更多";
                                historyList.add(commonBean);
                                break;
                            } else {
                                historyList.add(commonBean);

                                // Episode collections take their episode list from the cache file
                                // named after the rid plus ".list.tmp", but only when the cache
                                // yields a non-empty list.
                                if (commonBean.mResType == ResType.EpisodesCol) {
                                    EpVideoListCache epListCache = new EpVideoListCache(commonBean.mRid + ".list.tmp");
                                    CommonBean cb = epListCache.onReadCache();
                                    if (cb != null && !CollectionUtils.isEmpty(cb.mEpisodesList)) {
                                        commonBean.mEpisodesList = cb.mEpisodesList;
                                    }
                                }
                            }
                        }
                        historyAdapter.notifyDataSetChanged();
                    }
                    if (historyList.size() == 0) {
                        historyRecycler.setVisibility(View.GONE);
                    } else {
                        historyRecycler.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(String msg) {
                    historyRecycler.setVisibility(View.GONE);
                }
            });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getAct());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        historyRecycler.setLayoutManager(layoutManager);
        historyAdapter = new MineHistoryAdapter(historyList);
        historyRecycler.setAdapter(historyAdapter);
        // In this strip the marker lives in mType, not mName as in the other strips, and leads to
        // the VIP page. The whole historyList, marker item included, is passed as the playlist.
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position < historyList.size()) {
                    CommonBean clickBean = historyList.get(position);
                    if (null == clickBean) {
                        return;
                    }
                    // 点击查看更多时，跳转到会员页面
                    if ("查看更多".equals(clickBean.mType)) {
                        VipActivity.start(getAct());
                    } else {
                        AppState.isVideoPlayLoad = false;
                        PlayerManager.getVideoController().play(clickBean, historyList, position);
                    }
                }
            }
        });

        // The delayed reload after login calls this method again, which is why the earlier
        // observer is dropped first.
        HistoryDataMgr.getInstance().removeItem(historyObserver);
        historyObserver = new HistoryObserver();
        HistoryDataMgr.getInstance().updateItem(historyObserver);
    }

    /**
     * Starts a login flow and reports whether one was started: one-tap phone login when its
     * environment is available, else the fast-login page when the device id was obtained. On false
     * each caller opens UserLoginFrg itself. The analytics event is sent on every call, whatever
     * the outcome. Request code 10002, used by the header tap, is passed to UserFastLoginFrg as
     * true; callers use 10001, 10002 and 10004.
     */
    private boolean ensureLoggedIn(int requestCode) {
        PhoneLoginUtils phoneLoginUtils = PhoneLoginUtils.getInstance();
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "我的页面");
        if (phoneLoginUtils.isEnvAvailable()) {
            phoneLoginUtils.login(requestCode);
            return true;
        } else if (DeviceInfo.GET_DEVICE_ID_SUCCESS) {
            // 快速登录
            Fragment fragment = UserFastLoginFrg.newInstance(requestCode == 10002);
            NavigationUtils.showMainFragment(fragment, "UserLoginFrg");
            return true;
        }
        return false;
    }

    /**
     * 如果广告没开，不显示创作者入口、不显示金币入口
     */
    private void updateStreamerAndWithdraw() {
        // With the mine ads switch on, streamers get the streamer row, with the coin entry and
        // withdraw row hidden. Other users get the coin entry, plus the withdraw row for web
        // uploaders. This method shows the withdraw row only for web uploaders and leaves it
        // untouched when the switch is off.
        if (AdManager.getInstance().isMineAdEnabled()) {
            // This check hides the row for logged-out or non-streamer users; the next one re-shows
            // it whenever isStreamer is true.
            if (!UserManager.getInstance().isLoggedIn() || !UserManager.getInstance().isStreamer())  {
                streamerView.setVisibility(View.GONE);
            }

            if (UserManager.getInstance().isStreamer()) {
                streamerView.setVisibility(View.VISIBLE);

                xcoinEntry.setVisibility(View.GONE);
                withdrawLayout.setVisibility(View.GONE);

            } else {
                if (UserManager.getInstance().isWebUploader()) {
                    withdrawLayout.setVisibility(View.VISIBLE);
                }
                xcoinEntry.setVisibility(View.VISIBLE);
            }

        } else {
            streamerView.setVisibility(View.GONE);
            xcoinEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the dot when UnreadMessageManager reports unread items. The null check makes calls
     * that come before initView has bound the dot do nothing.
     */
    private void updateMessageDot() {
        if (messageDotView == null) {
            return;
        }
        if (UnreadMessageManager.getInstance().hasUnread()) {
            messageDotView.setVisibility(View.VISIBLE);
        } else {
            messageDotView.setVisibility(View.GONE);
        }
    }

    /**
     * Called at init and on RefreshEvent; shows the test entry only while DataManager.isOpenTest
     * is true.
     */
    private void updateTestEntry() {
        if (DataManager.isOpenTest()) {
            testLayout.setVisibility(View.VISIBLE);
        } else {
            testLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the header from UserManager.USER_DATA: avatar, name, id, bind prompt, counts, grade
     * and the VIP card, then the streamer and withdraw entries. When logged out it resets all of
     * these to the "点击登录" defaults.
     */
    private void updateUserInfo() {
        // 开通VIP后没会员vipRightsLayout不显示，去除广告图标需要设置Drawable大小
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mine_no_ad_vip);
        // drawable starts as the active-VIP icon and is swapped only on the expired branch. It is
        // applied after both branches as the top drawable of vipRight2Text.
        if (UserManager.getInstance().isLoggedIn()) {
            UserBean userBean = UserManager.USER_DATA;
            // The icon field is preferred; picurl is the fallback when icon is empty.
            if (!StringUtils.isEmpty(userBean.getIcon())) {
                AvatarLoader.load(userBean.getIcon(),authorAvatar);
            } else {
                AvatarLoader.load(userBean.getPicurl(),authorAvatar);
            }
            userNameText.setText(userBean.getName());
            authorContentLayout.setVisibility(View.VISIBLE);
            melnodexIdText.setText("多多号: " + userBean.getSuid());
            melnodexIdText.setVisibility(View.VISIBLE);
            noLoginTipText.setVisibility(View.GONE);

            // The bind prompt shows only for accounts whose from value is "fast" and whose bind
            // type is empty.
            if ("fast".equals(userBean.getFrom()) && StringUtils.isEmpty(userBean.getBindType())) {
                bindInfoView.setVisibility(View.VISIBLE);
            } else {
                bindInfoView.setVisibility(View.GONE);
            }

            headExpandView.setVisibility(View.VISIBLE);
            updateMessageDot();
            // Counts go through CountFormatter here, while the logged-out branch writes a plain
            // "0".
            messageNumText.setText(CountFormatter.format(userBean.getMsg_count()));
            fansNumText.setText(CountFormatter.format(userBean.getFollower_count()));
            attentionNumText.setText(CountFormatter.format(userBean.getFollowee_count()));
            subscribeNumText.setText(CountFormatter.format(userBean.getSubscribe_count()));

            int grade = userBean.getGrade();
            // A grade of 0 or less leaves gradeLayout's visibility unchanged; initView starts it
            // hidden.
            if (grade > 0) {
                gradeLayout.setVisibility(View.VISIBLE);
                CommonUtils.setLevelViews(grade, gradeLayout, gradeText, gradeIcon);
            }

            // 用户中心 VIP 布局
            VipInfoBean vipInfo = UserManager.USER_DATA.getVipInfo();
            // With no VIP info the card keeps whatever state it had. The three VIP views are made
            // visible only when info exists.
            if (vipInfo != null) {
                vipIcon.setVisibility(View.VISIBLE);
                vipSmallIcon.setVisibility(View.VISIBLE);
                vipEndDateText.setVisibility(View.VISIBLE);
                // The cast requires vipEndDateText's parent to be a LinearLayout.
                LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) vipEndDateText.getLayoutParams();
                // Active VIP gets a red card, white text and the rights row hidden. Expired VIP,
                // below, gets a gray card, the expired colour, the rights row shown and the plain
                // no-ad icon.
                if (vipInfo.vip) {
                    vipLayout.setBackgroundResource(R.drawable.bg_vip_red);
                    vipIcon.setImageResource(R.drawable.vip_icon);
                    vipSmallIcon.setImageResource(R.drawable.vip_icon);
                    goVipText.setText("立即查看");
                    bigVipIcon.setImageResource(R.drawable.icon_text_xqdd_vip);
                    vipEndDateText.setTextColor(getResources().getColor(R.color.white));
                    vipLineView.setBackgroundResource(R.drawable.icon_vip_bg_line);

                    vipRight3Text.setTextColor(getResources().getColor(R.color.white));
                    vipRight2Text.setTextColor(getResources().getColor(R.color.white));
                    vipRight1Text.setTextColor(getResources().getColor(R.color.white));

                    vipRightsLayout.setVisibility(View.GONE);
                    // end_date -1 marks a permanent membership. Other values are seconds and are
                    // multiplied by 1000 for the millisecond formatter, e.g. 86400 becomes
                    // 86400000.
                    if (vipInfo.end_date == -1) {
                        vipEndDateText.setText("永久会员");
                    } else {
                        vipEndDateText.setText(String
                            .format("%s到期",
                                TimeTextFormatter
                                    .getInstance().formatYearMonthDayLong(
                                    vipInfo.end_date * 1000)));
                    }

                    // Active members get a 30 dp bottom margin under the date, expired ones 0 dp.
                    textLayoutParams.bottomMargin = DensityUtils2.dpToPx(30);
                    vipEndDateText.setLayoutParams(textLayoutParams);

                } else {
                    drawable = getResources().getDrawable(R.drawable.icon_mine_no_ad);

                    goVipText.setText("立即续费");
                    textLayoutParams.bottomMargin = DensityUtils2.dpToPx(0);
                    vipLineView.setBackgroundResource(R.drawable.icon_vip_exprid_line);
                    vipIcon.setImageResource(R.drawable.vip_icon_expird);
                    vipSmallIcon.setImageResource(R.drawable.vip_icon_expird);
                    vipEndDateText.setText("已过期");
                    vipLayout.setBackgroundResource(R.drawable.bg_vip_gray);
                    bigVipIcon.setImageResource(R.drawable.icon_text_xqdd);
                    vipEndDateText.setTextColor(getResources().getColor(R.color.vip_expird_color));

                    vipRightsLayout.setVisibility(View.VISIBLE);
                    vipRight3Text.setTextColor(getResources().getColor(R.color.vip_expird_color));
                    vipRight2Text.setTextColor(getResources().getColor(R.color.vip_expird_color));
                    vipRight1Text.setTextColor(getResources().getColor(R.color.vip_expird_color));

                }
            }

        } else {
            // Logged out: the header and VIP card go back to their defaults, counts show "0", and
            // the grade, date and VIP icons are hidden.
            bindInfoView.setVisibility(View.GONE);
            authorAvatar.setImageResource(R.drawable.icon_author);
            userNameText.setText("点击登录");
            melnodexIdText.setVisibility(View.GONE);
            noLoginTipText.setVisibility(View.VISIBLE);

            headExpandView.setVisibility(View.GONE);
            messageDotView.setVisibility(View.GONE);
            attentionNumText.setText("0");
            fansNumText.setText("0");
            messageNumText.setText("0");
            subscribeNumText.setText("0");

            gradeLayout.setVisibility(View.GONE);

            vipLayout.setBackgroundResource(R.drawable.bg_vip_red);
            bigVipIcon.setImageResource(R.drawable.icon_text_xqddhy);
            vipIcon.setVisibility(View.GONE);
            vipSmallIcon.setVisibility(View.GONE);
            vipEndDateText.setVisibility(View.GONE);

            vipRightsLayout.setVisibility(View.VISIBLE);
            goVipText.setText("立即开通");
            vipEndDateText.setTextColor(getResources().getColor(R.color.white));
            vipLineView.setBackgroundResource(R.drawable.icon_vip_bg_line);

            vipRight3Text.setTextColor(getResources().getColor(R.color.white));
            vipRight2Text.setTextColor(getResources().getColor(R.color.white));
            vipRight1Text.setTextColor(getResources().getColor(R.color.white));
        }
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first; without them the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        vipRight2Text.setCompoundDrawables(null, drawable, null, null);
        // Runs last so the entry rows follow the login and streamer state just read.
        updateStreamerAndWithdraw();
    }


    /**
     * Applies a download state change to the strip; DownloadObserver calls it only with a non-null
     * bean and an existing adapter. COMPELETED and DELET update the strip and completedList for
     * beans with videoId 0. Every other state only redraws the header item at index 0.
     */
    public void onDownloadStateChanged(final CommonBean commonBean, DownloadState downloadState) {
        Logger.debug(TAG, commonBean.mName + ":" + ":" + downloadState);
        // The state is written onto the bean object itself, so any list holding that object sees
        // it.
        commonBean.mDownloadState = downloadState;

        if (downloadState == DownloadState.COMPELETED
                || downloadState == DownloadState.DELET) {
            // Completed item: it is added to completedList once, with its rid checked first, then
            // inserted by the adapter at position 1, right after the header.
            if (downloadState == DownloadState.COMPELETED && commonBean.videoId == 0) {
                if (indexOfCompletedVideo(commonBean.mRid) == -1) {
                    completedList.add(commonBean);
                }
                downloadAdapter.addData(1, commonBean);
            } else if (downloadState == DownloadState.DELET && commonBean.videoId == 0) {
                // Deleted item: the first strip entry with the same rid is removed through the
                // adapter, and -1 means no match.
                int index = CollectionUtils.findIndex(downloadDisplayList, new Predicate<CommonBean>() {
                    @Override
                    public boolean test(CommonBean child) {
                        return child.mRid == commonBean.mRid;
                    }
                });
                if (index != -1) {
                    downloadAdapter.remove(index);
                }
            }

            // Visibility is touched only when the last snapshot of downloading tasks is empty. A
            // strip holding only the header (size 1), or nothing at all, is then hidden.
            if (CollectionUtils.isEmpty(downloadingList)) {
                // 判断当前下载列表仅剩下 正在下载tab 或者为空 时，隐藏列表
                if (downloadDisplayList.size() <= 1) {
                    downloadRecycler.setVisibility(View.GONE);
                } else {
                    downloadRecycler.setVisibility(View.VISIBLE);
                }
            }

        } else {
            downloadAdapter.notifyDataItemChange(0);
        }
    }

    /**
     * Receives download callbacks through MessageManager, and each callback does nothing until
     * setupDownloadList has created the adapter. Adds and progress only redraw the header item,
     * and count changes are ignored.
     */
    private class DownloadObserver extends DownloadListener2 {

        @Override
        public void onTaskAdded(CommonBean downloadingBean) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataItemChange(0);
            }
        }

        @Override
        public void onProgress(CommonBean bean, int percent) {
            // A zero percent update does not trigger a redraw.
            if (percent > 0 && downloadAdapter != null) {
                downloadAdapter.notifyDataItemChange(0);
            }
        }

        @Override
        public void onCountChanged(int total, int downloadCount) {
        }

        @Override
        public void onStateChanged(CommonBean downloadingBean, DownloadState downloadState) {
            if (downloadingBean != null && downloadAdapter != null) {
                onDownloadStateChanged(downloadingBean, downloadState);
            }
        }
    }

    /**
     * Keeps historyList in step with HistoryDataMgr while the fragment is alive; both callbacks
     * post their work to the UI thread.
     */
    private class HistoryObserver implements HistoryListener {
        @Override
        public void onHistoryRemoved(final CommonBean commonBean) {
            // Posted to the UI thread like onHistoryAdded: the store calls this inside its delete
            // transaction, and a view change off the UI thread throws and rolls the delete back.
            getAct().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (historyAdapter != null) {
                        // Removes the first entry with the same rid; unlike onHistoryAdded, pid is
                        // not compared here.
                        int index = CollectionUtils.findIndex(historyList, new Predicate<CommonBean>() {
                            @Override
                            public boolean test(CommonBean child) {
                                return child.mRid == commonBean.mRid;
                            }
                        });
                        if (index > -1) {
                            historyAdapter.remove(index);
                        }
                    }
                }
            });
        }

        @Override
        public void onHistoryAdded(final CommonBean commonBean) {
            getAct().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Clears any marker the bean carried, so that after the cap below only the
                    // current last item is marked.
                    commonBean.mType = "";

                    // 删除相同的记录
                    for (int i = 0; i < historyList.size(); i++) {
                        // A record matches on both rid and pid. Only the first match is removed,
                        // so the new bean takes its place at the front.
                        CommonBean bean = historyList.get(i);
                        if (bean.mRid == commonBean.mRid && bean.mPid == commonBean.mPid) {
                            historyList.remove(bean);
                            break;
                        }
                    }

                    // 将季剧集列表内容赋值给专辑显示用的数据
                    if (commonBean.mResType == ResType.EpisodesCol && CollectionUtils.isEmpty(commonBean.mEpisodesList)) {
                        EpVideoListCache epListCache = new EpVideoListCache(commonBean.mRid + ".list.tmp");
                        CommonBean cb = epListCache.onReadCache();
                        if (cb != null && !CollectionUtils.isEmpty(cb.mEpisodesList)) {
                            commonBean.mEpisodesList = cb.mEpisodesList;
                        }
                    }
                    // The newest record goes to the front.
                    historyList.add(0, commonBean);

                    // Non-VIP trace with A, B, C, D (D marked): adding E gives E, A, B, C, D, and
                    // size 5 drops D, leaving four with C marked. If E replaced B instead, the
                    // list is E, A, C, D and D is marked again.
                    if (!UserManager.getInstance().isVip() && historyList.size() >= 4) {
                        if (historyList.size() > 4) {
                            // 超过4条，删除最后一条
                            historyList.remove(historyList.size() - 1);
                        }

                        // 设置查看更多显示
                        historyList.get(historyList.size() - 1).mType = "查看更多";
                    }
                    historyAdapter.notifyDataSetChanged();
                    if (historyList.size() == 0) {
                        historyRecycler.setVisibility(View.GONE);
                    } else {
                        historyRecycler.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * EventBus subscriber run on the main thread. It dispatches on the BaseEvent subtype, and
     * types not listed here do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Both login changes redraw the header first. Logout then hides history and reruns
        // setupFavoriteList, which hides favorites while logged out. A LoginStateEvent with flag
        // false only redraws the header.
        if (event instanceof LogoutEvent || event instanceof LoginStateEvent) {
            updateUserInfo();

            // 如果退出登录时，历史和收藏都置空
            if (event instanceof LogoutEvent) {
                if (historyRecycler != null) {
                    historyRecycler.setVisibility(View.GONE);
                }
                setupFavoriteList();
            } else if (event instanceof LoginStateEvent && ((LoginStateEvent) event).flag) {
                if (historyRecycler != null) {
                    // 登录后延迟刷新
                    historyRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // History reloads one second after the event through the recycler's
                            // message queue, and the recycler is checked again before running.
                            if (historyRecycler != null) {
                                setupHistoryList();
                            }
                        }
                    }, 1000);
                }
                // Favorites reload right away, without the delay used for history.
                setupFavoriteList();
            }
        } else if (event instanceof UsbEvent) {
            // -1: the drive was pulled out; 0 and 1: a drive is in (1 once access is granted).
            usbLayout.setVisibility(((UsbEvent) event).getCount() < 0 ? View.GONE : View.VISIBLE);
        } else if (event instanceof RefreshEvent) {

            updateTestEntry();

        } else if (event instanceof CollectEvent) {
            // Events that reach a detached fragment, or one whose favorites adapter is not built
            // yet, are dropped.
            if (isDetached()) {
                return;
            }

            if (favoriteAdapter == null || favoriteList == null) {
                return;
            }
            CollectEvent collectFavEvent = (CollectEvent) event;
            // The event's position field carries the rid. visible means an add, which reloads the
            // whole strip, while a removal drops each matching item through the adapter.
            int rid = collectFavEvent.position;
            boolean isCollect = collectFavEvent.visible;
            if (isCollect) {
                setupFavoriteList();
            } else {
                for (int i = 0; i < favoriteList.size(); i++) {
                    if (rid == favoriteList.get(i).mRid) {
                        favoriteAdapter.remove(i);
                    }
                }
            }
        } else if (event instanceof TextToggleEvent) {
            if (isDetached()) {
                return;
            }

            if (favoriteAdapter == null || favoriteList == null) {
                return;
            }
            TextToggleEvent collectListEvent = (TextToggleEvent) event;
            // message holds the rids as text, and an empty one is ignored.
            String rids = collectListEvent.message;
            if (StringUtils.isEmpty(rids)) {
                return;
            }
            boolean isCollect = collectListEvent.enabled;
            if (isCollect) {
                setupFavoriteList();
            } else {
                ArrayList<CommonBean> removes = new ArrayList<>();
                outer:
                for (int i = 0; i < favoriteList.size(); i++) {
                    // Matching is by substring, so rid 12 matches a message containing "312|". The
                    // first match reloads the whole strip once and ends the loop.
                    if (rids.contains("" + favoriteList.get(i).mRid)) {
                        setupFavoriteList();
                        break outer;
                    }
                }
            }
        } else if (event instanceof GradeUpEvent) {
            // Grade and VIP changes redraw the whole header.
            updateUserInfo();
        } else if (event instanceof NewSystemMessageEvent) {
            updateMessageDot();
        } else if (event instanceof VipStateEvent) {
            updateUserInfo();
        }
    }

    /**
     * Returns the first index in completedList whose rid matches; callers treat -1 as not found.
     */
    private int indexOfCompletedVideo(final int rid) {
        return CollectionUtils.findIndex(completedList, new Predicate<CommonBean>() {
            @Override
            public boolean test(CommonBean child) {
                return child.mRid == rid;
            }
        });
    }

    /**
     * Requests the favorite beans for favoriteIds; an empty id list hides the strip and sends
     * nothing. The ids are joined with a trailing bar, e.g. [5, 9] becomes "5|9|", and posted as
     * the content parameter. favoriteList is cleared before the request, but the adapter is
     * notified only on a non-empty result.
     */
    private void loadFavoritesFromServer() {
        if (favoriteIds.size() <= 0) {
            favoriteRecycler.setVisibility(View.GONE);
            return;
        }
        favoriteList.clear();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < favoriteIds.size(); i++) {
            builder.append(favoriteIds.get(i));
            builder.append("|");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("content", builder.toString());
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPost(NetworkApi.getResources(), params,
            new RemoteListener<JSONObject>() {
                @Override
                public void onRemoteStart() {
                }

                @Override
                public void onRemoteResult(JSONObject result) {
                    // Results arriving after the fragment is detached, or while the recycler is
                    // unbound, are discarded.
                    if (isDetached() || favoriteRecycler == null) {
                        return;
                    }
                    // Parsed beans get "我的收藏" as their source label; a null or empty list hides
                    // the strip.
                    ArrayList<CommonBean> list = CommonBeanParser.getInstance().parseList(result,
                        "我的收藏");
                    if (list != null && list.size() > 0) {
                        favoriteRecycler.setVisibility(View.VISIBLE);
                        favoriteList.addAll(list);
                        // The marker goes last, which the playlist cut in the click handler relies
                        // on.
                        CommonBean favoriteBean = new CommonBean();
                        favoriteBean.mName = "查看更多";
                        favoriteList.add(favoriteBean);
                        favoriteAdapter.notifyDataSetChanged();
                    } else {
                        favoriteRecycler.setVisibility(View.GONE);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(HttpError error) {
                    // A failed request hides the strip.
                    if (favoriteRecycler != null) {
                        favoriteRecycler.setVisibility(View.GONE);
                    }
                }
            });
    }

    /**
     * Opens the full download page, passing a bean named "我的下载" with path "下载" as its arguments.
     * Devices whose manufacturer string exactly equals one of the two names tested get
     * DownloadVideoDetailFrgV2, and all others get DownloadVideoDetailFrg. The comparison is
     * case-sensitive.
     */
    private void openDownloadPage() {
        Fragment fragment;
        String tag;
        CommonBean cb = new CommonBean();
        cb.mName = "我的下载";
        cb.mFrPath = "下载";

        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equals("vivo") || manufacturer.equals("OPPO")) {
            fragment = new DownloadVideoDetailFrgV2();
            tag = "DownloadVideoDetailFrgV2";
        } else {
            fragment = new DownloadVideoDetailFrg();
            tag = "DownloadVideoDetailFrg";
        }
        fragment.setArguments(cb.toBundle());

        NavigationUtils.showMainFragment(fragment, tag);
    }

    /**
     * Rebuilds downloadDisplayList in place from the manager's tasks and notifies the existing
     * adapter; callers check downloadAdapter for null first. downloadingList is refreshed before
     * the checks. An empty task list returns before anything is cleared, so the previous strip
     * stays.
     */
    private void refreshDownloadList() {
        List<CommonBean> list = DownloadManager2.getInstance().getAllTasks();
        downloadingList = DownloadManager2.getInstance().getDownloadingTasks();
        if (list == null || list.size() <= 0) {
            return;
        }
        // 数量未变时不刷新
        if (list.size() == downloadDisplayList.size()) {
            return;
        }
        completedList.clear();
        downloadDisplayList.clear();
        CommonBean cb = new CommonBean();
        cb.mName = "正在下载";
        downloadDisplayList.add(cb);
        for (CommonBean commonBean : list) {
            commonBean.mFrPath = "下载";
            downloadDisplayList.add(commonBean);
            if (commonBean.mDownloadState == DownloadState.COMPELETED) {
                completedList.add(commonBean);
            }
            if (downloadDisplayList.size() > 2) {
                CommonBean download = new CommonBean();
                download.mName = "查看更多";
                downloadDisplayList.add(download);
                break;
            }
        }
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the favorite ids saved as a bar-separated string under pref_video_like_ids. An empty
     * value, with the recycler bound, clears both lists, refreshes the adapter and hides the
     * strip.
     */
    private void loadLocalFavoriteIds() {
        String favorites = PrefUtils.getString("pref_video_like_ids", "");
        if (StringUtils.isEmpty(favorites) && favoriteRecycler != null) {
            favoriteList.clear();
            favoriteIds.clear();

            if (favoriteAdapter != null) {
                favoriteAdapter.notifyDataSetChanged();
            }
            favoriteRecycler.setVisibility(View.GONE);
            return;
        }
        favoriteIds.clear();
        String[] ids = favorites.split("\\|");
        // Only the first two segments are looked at, and an empty one still uses a slot: "7||9"
        // yields [7]. A non-numeric segment makes Integer.parseInt throw NumberFormatException.
        for (int i = 0; i < ids.length && i != 2; i++) {
            if (!StringUtils.isEmpty(ids[i])) {
                favoriteIds.add(Integer.parseInt(ids[i]));
            }
        }
    }

    /**
     * Registers the download observer before building the download strip, then fills the header
     * and the three strips using the views from initView. Login here is read from AccountManager,
     * while the helpers read UserManager.
     */
    @Override
    protected void initData() {
        downloadObserver = new DownloadObserver();
        MessageManager.getInstance().addObserver(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        if (AccountManager.isLoggedIn()) {
            authorContentLayout.setVisibility(View.VISIBLE);
            updateUserInfo();
        } else {
            gradeLayout.setVisibility(View.GONE);
            authorContentLayout.setVisibility(View.GONE);
        }
        updateTestEntry();
        setupDownloadList();
        setupHistoryList();
        setupFavoriteList();
    }

    /**
     * Binds the layout views and routes their clicks to onClick. Beyond fake-bold text and the
     * initially hidden grade layout, it sets no data.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        rootView.findViewById(R.id.user_message_rl).setOnClickListener(this);
        messageDotView = rootView.findViewById(R.id.message_dot_view);
        rootView.findViewById(R.id.ry_download).setOnClickListener(this);
        rootView.findViewById(R.id.user_attention_rl).setOnClickListener(this);
        rootView.findViewById(R.id.user_fans_rl).setOnClickListener(this);
        rootView.findViewById(R.id.ry_history).setOnClickListener(this);
        rootView.findViewById(R.id.ry_setting).setOnClickListener(this);
        rootView.findViewById(R.id.ry_text_playback).setOnClickListener(this);

        rootView.findViewById(R.id.rl_user_wallet).setOnClickListener(this);
        withdrawLayout = rootView.findViewById(R.id.rl_withdraw);
        withdrawLayout.setOnClickListener(this);

        streamerView = rootView.findViewById(R.id.ll_streamer_view);

        bigVipIcon = (ImageView) rootView.findViewById(R.id.iv_big_vip);
        vipLayout = (LinearLayout) rootView.findViewById(R.id.rl_vip);
        vipLayout.setOnClickListener(this);
        vipIcon = (ImageView) rootView.findViewById(R.id.iv_vip);
        vipSmallIcon = (ImageView) rootView.findViewById(R.id.iv_vip_small);
        goVipText = (TextView) rootView.findViewById(R.id.tv_go_vip);
        vipEndDateText = (TextView) rootView.findViewById(R.id.tv_vip_end_date);
        vipEndDateText.getPaint().setFakeBoldText(true);
        vipRightsLayout = rootView.findViewById(R.id.ll_vip_rights);
        vipLineView = (ImageView) rootView.findViewById(R.id.iv_vip_line);
        vipRight3Text = (TextView) rootView.findViewById(R.id.tv_right3);
        vipRight2Text = (TextView) rootView.findViewById(R.id.tv_right2);
        vipRight1Text = (TextView) rootView.findViewById(R.id.tv_right1);

        vipRight3Text.getPaint().setFakeBoldText(true);
        vipRight2Text.getPaint().setFakeBoldText(true);
        vipRight1Text.getPaint().setFakeBoldText(true);

        withdrawEntry = rootView.findViewById(R.id.ry_withdraw);
        withdrawEntry.setOnClickListener(this);
        xcoinEntry = rootView.findViewById(R.id.ry_xcoin);
        xcoinEntry.setOnClickListener(this);

        liveRecordEntry = rootView.findViewById(R.id.ry_live_record);
        liveRecordEntry.setOnClickListener(this);

        View mySingEntry = rootView.findViewById(R.id.ry_my_sing);
        // The sing entry is wired and shown only when the feature is enabled and the API level is
        // 21 or higher. Otherwise it keeps the layout's own visibility and gets no listener.
        if (AdManager.getInstance().isSingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mySingEntry.setOnClickListener(this);
            mySingEntry.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.ry_favorite).setOnClickListener(this);
        favoriteRecycler = (RecyclerView) rootView.findViewById(R.id.rv_favorite);
        authorContentLayout = (RelativeLayout) rootView.findViewById(R.id.ry_author_content);
        authorAvatar = (ImageView) rootView.findViewById(R.id.iv_user_author);
        userNameText = (TextView) rootView.findViewById(R.id.tv_user_name);

        bindInfoView = rootView.findViewById(R.id.tv_bind_info);
        bindInfoView.setOnClickListener(this);
        melnodexIdText = (TextView) rootView.findViewById(R.id.tv_melnodex_id);
        noLoginTipText = (TextView) rootView.findViewById(R.id.tv_no_login_tip);

        headExpandView = rootView.findViewById(R.id.head_expend_right_ll);

        downloadRecycler = (RecyclerView) rootView.findViewById(R.id.rv_download);
        historyRecycler = (RecyclerView) rootView.findViewById(R.id.rv_history);
        authorContentLayout.setOnClickListener(this);

        usbLayout = (RelativeLayout) rootView.findViewById(R.id.ry_usb);
        usbLayout.setOnClickListener(this);

        usbNameText = (TextView) rootView.findViewById(R.id.usb_name_tv);
        donutProgress = (DonutProgress) rootView.findViewById(R.id.donut_progress);
        usbSizeText = (TextView) rootView.findViewById(R.id.usb_size_tv);

        testLayout = (RelativeLayout) rootView.findViewById(R.id.ry_test);
        testLayout.setOnClickListener(this);


        messageNumText = (TextView) rootView.findViewById(R.id.user_message_num_tv);
        fansNumText = (TextView) rootView.findViewById(R.id.user_fans_num_tv);
        attentionNumText = (TextView) rootView.findViewById(R.id.user_attention_num_tv);

        gradeLayout = rootView.findViewById(R.id.fl_user_grade);
        gradeIcon = (ImageView) rootView.findViewById(R.id.iv_user_grade);
        gradeText = (TextView) rootView.findViewById(R.id.tv_user_grade);
        gradeLayout.setVisibility(View.GONE);


        rootView.findViewById(R.id.user_subscribe_rl).setOnClickListener(this);
        subscribeNumText = (TextView) rootView.findViewById(R.id.user_subscribe_num_tv);
    }

    /**
     * Routes taps by view id. A login-gated row opens its page when logged in; otherwise it calls
     * ensureLoggedIn with a request code (10002 for the header, 10004 for favorites, 10001 for the
     * rest) and opens UserLoginFrg if no flow started. UserFollowActivity receives 1001 for
     * followees, 1000 for fans and 1002 for subscriptions.
     */
    @Override
    public void onClick(View v) {
        Fragment fragment ;
        switch (v.getId()) {
            case R.id.iv_lottery:
                // The lottery screen variant follows AdManager.isLotteryNewVersion; both paths log
                // the same event.
                if (AdManager.getInstance().isLotteryNewVersion()) {
                    LotteryActivity.start(getAct());
                } else {
                    LotteryActivityXcoin.start(getAct());
                }
                // 我的页面 转盘
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_WHEEL_GAME_FROM", "mine");
                break;
            case R.id.rl_vip:// 立即开通VIP
                VipActivity.start(mActivity);
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "mine");
                break;
            case R.id.ry_author_content: // 点击用户中心
                if (UserManager.getInstance().isLoggedIn()) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_mine_user_detail", "user_detail");
                    UserDetailActivity.start(getAct(),UserManager.USER_DATA);
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_mine_user_detail", "login");
                    if (!ensureLoggedIn(10002)) {
                        fragment = UserLoginFrg.newInstanceWithUpload(true);
                        NavigationUtils.showMainFragment(fragment, "UserFastLoginFrg");
                    }
                }
                break;
            case R.id.ry_download: // 点击下载
                openDownloadPage();
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_MINE_DOWNLOAD");

                break;
            case R.id.ry_favorite:
                if (!UserManager.getInstance().isLoggedIn()) {
                    if (!ensureLoggedIn(10004)) {
                        fragment = UserLoginFrg.newInstanceWithUpload(false);
                        NavigationUtils.showMainFragment(fragment, "UserLoginFrg");
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("event_mine_my_favorite", "login");

                    // Returns instead of breaking, so the "page" event below is not sent for
                    // logged-out taps.
                    return;
                }

                AnalyticsManager.Ins_Analytics.sendEvent("event_mine_my_favorite", "page");

                fragment = MyFavoriteFrg.newInstanceWithArgs(true, "我的收藏");
                NavigationUtils.showMainFragment(fragment, "MyFavoriteFrg");
                break;
            case R.id.ry_history: // 浏览历史
                fragment = PlayHistoryFrg.newInstance();
                NavigationUtils.showMainFragment(fragment, "PlayHistoryFrg");
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_MINE_HISTORY");
                break;
            case R.id.ry_my_sing://我的演唱会
                AnalyticsManager.Ins_Analytics.sendEvent("event_mine_my_record");
                startActivity(new Intent(getAct(), RecordListActivity.class));
                break;
            case R.id.ry_setting: // 进入设置页面
                fragment = new SettingFrg();
                NavigationUtils.showMainFragment(fragment, "SettingFrg");
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_SYSTEM_SETTING");
                break;
            case R.id.user_attention_rl: // 点击关注按钮
                AnalyticsManager.Ins_Analytics.sendEvent("event_mine_message", "attentions");

                if (UserManager.getInstance().isLoggedIn()) {
                    UserFollowActivity.start(getAct(), 1001);
                } else {
                    if (!ensureLoggedIn(10001)) {
                        fragment = UserLoginFrg.newInstanceWithUpload(false);
                        NavigationUtils.showMainFragment(fragment, "UserLoginFrg");
                    }
                }
                break;
            case R.id.user_fans_rl: // 点击粉丝按钮
                AnalyticsManager.Ins_Analytics.sendEvent("event_mine_message", "fans");

                if (UserManager.getInstance().isLoggedIn()) {
                    UserFollowActivity.start(getAct(), 1000);
                } else {
                    if (!ensureLoggedIn(10001)) {
                        fragment = UserLoginFrg.newInstanceWithUpload(false);
                        NavigationUtils.showMainFragment(fragment, "UserLoginFrg");
                    }
                }
                break;
            case R.id.ry_test:
                fragment = new UpdateServiceDataFrg();
                // Hands the base class's mResBean to the test page as its arguments.
                fragment.setArguments(mResBean.toBundle());
                NavigationUtils.showMainFragment(fragment, "UpdateServiceDataFrg");
                break;
            case R.id.ry_usb:
                fragment = new UsbCopyFragment();
                NavigationUtils.showMainFragment(fragment, "UsbCopyFragment");
                break;

            case R.id.user_message_rl:
                if (UserManager.getInstance().isLoggedIn()) {
                    UserMessageActivity.start(getAct());
                    AnalyticsManager.Ins_Analytics.sendEvent("event_mine_message", "my_message");
                } else {
                    if (!ensureLoggedIn(10001)) {
                        fragment = UserLoginFrg.newInstanceWithUpload(false);
                        NavigationUtils.showMainFragment(fragment, "UserLoginFrg");
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("event_mine_message", "login");
                }
                break;
            case R.id.user_subscribe_rl://关注列表
                AnalyticsManager.Ins_Analytics.sendEvent("CLICK_MINE_SUBSCIRBE_LIST");

                if (UserManager.getInstance().isLoggedIn()) {
                    UserFollowActivity.start(getAct(), 1002);
                } else {
                    if (!ensureLoggedIn(10001)) {
                        fragment = UserLoginFrg.newInstanceWithUpload(false);
                        NavigationUtils.showMainFragment(fragment, "UserLoginFrg");
                    }
                }
                break;
            // The wallet and coin rows share one target, as do the two withdraw rows below.
            case R.id.rl_user_wallet:
            case R.id.ry_xcoin:
                XCoinDetailActivity.launch(mActivity);
                break;
            case R.id.tv_bind_info:
                AnalyticsManager.Ins_Analytics.sendEvent("MINE_BIND_INFO_CLICK");
                BindInfoDialog dialog = new BindInfoDialog(getAct());
                dialog.show();
                break;
            case R.id.rl_withdraw:
            case R.id.ry_withdraw:
                WithdrawalActivity.launch(mActivity);
                break;
            case R.id.ry_live_record://直播记录
                if (UserManager.getInstance().isLoggedIn()) {
                    fragment = new AllLiveDetailFrg();
                    NavigationUtils.showMainFragment(fragment, "AllLiveDetailFrg");
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_mine_my_favorite", "login");
                    if (!ensureLoggedIn(10001)) {
                        fragment = UserLoginFrg.newInstanceWithUpload(false);
                        NavigationUtils.showMainFragment(fragment, "UserLoginFrg");
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initData creates downloadObserver before anything else, so null means initData never ran
        // and nothing was registered.
        if (downloadObserver == null) {
            return;
        }
        // Unregisters the observers so that download and history callbacks do not reach the
        // destroyed views.
        MessageManager.getInstance().removeObserver(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
        HistoryDataMgr.getInstance().removeItem(historyObserver);
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    /**
     * Ends the analytics page only when this fragment is the visible one, mirroring onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("MineHomeFrg");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the download strip and starts the analytics page only when the fragment is
        // visible, attached and has the strip's adapter. A fragment that never built the adapter
        // also skips onPageStart.
        if (getUserVisibleHint() && isAdded() && downloadAdapter != null) {
            refreshDownloadList();//刷新下载数量
            AnalyticsManager.Ins_Analytics.onPageStart("MineHomeFrg");
        }
    }

    /**
     * Handles tab switches: becoming visible refreshes downloads when the adapter exists. Once
     * isCreate is set, visibility also pairs analytics page start and end. On show it sets the
     * status bar colour and the light status bar flag, which replaces all other system UI
     * visibility flags on the decor view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible && downloadAdapter != null) {
            refreshDownloadList();
        }
        if (isCreate) {
            if (isVisible) {
                AnalyticsManager.Ins_Analytics.onPageStart("MineHomeFrg");
                StatusBarUtils
                    .setStatusBarColor(mActivity, mActivity.getResources().getColor(R.color.mine_top_bg), 0);
                mActivity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                AnalyticsManager.Ins_Analytics.onPageEnd("MineHomeFrg");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }
}
