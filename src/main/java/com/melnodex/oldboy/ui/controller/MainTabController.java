/*
 * Builds and drives the main screen's bottom tab bar over a ViewPager. attach stores the activity
 * and runs setupTabs, which reads tab beans, fragment classes and icon id lists from ChannelMgr,
 * inflates one tab view per non-null bean, registers each fragment with a TabsAdapter and selects
 * the first tab; it then subscribes a download observer. Clicks reach onClick, which restyles the
 * header, status bar and tab panel by tab title before calling selectTab. Page changes refresh
 * icons and the community red dot, hide the download dot on the last tab and may show a tab
 * interstitial ad once every ad counter allows it.
 */
package com.melnodex.oldboy.ui.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.ChannelMgr;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.CommunityEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.TabsAdapter;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.dialog.JoinQuestionnaireDialog;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.ui.widget.CustomViewPager;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.base.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class MainTabController implements View.OnClickListener {

    private static final String TAG = MainTabController.class.getSimpleName();

    private FragmentActivity activity;

    private LayoutInflater inflater;

    private FragmentManager fragmentManager;

    private TabsAdapter tabsAdapter = null;

    private List<Class<?>> fragmentClasses = null;

    private List<CommonBean> tabBeans = new ArrayList<>();

    private List<Integer> normalIconIds = new ArrayList<>();

    private List<Integer> selectedIconIds = new ArrayList<>();

    private List<View> tabViews = new ArrayList<>();

    /**
     * Both colours are resolved once, from the application context, when the controller is
     * constructed; updateTabIcons uses them for selected and unselected tab text.
     */
    private int pressedColor = ContextCompat.getColor(App.getContext(), R.color.main_tab_text_pressed);

    private int normalColor = ContextCompat.getColor(App.getContext(), R.color.main_tab_text_normal);

    /**
     * A value of -1 means no pending tab; selectInitialTab consumes the value and resets it to -1.
     */
    private int pendingTabRid = -1;

    private boolean tabsBuilt = false;

    /**
     * Counts only the tab views actually added, and doubles as each view's tag, so a tag always
     * equals that tab's pager position even when null beans are skipped.
     */
    private int tabCount = 0;

    /**
     * Makes syncDownloadState run its update once per controller.
     */
    private boolean downloadStateSynced = false;

    private TabHost.OnTabChangeListener tabChangeListener = null;

    private CustomViewPager viewPager;
    private ImageView uploadTab;
    private View lineView;
    private LinearLayout tabPanel;
    private Fragment currentFragment;
    private View headerView;

    /**
     * 标记 "动态" tab 是否被用户访问过（点击进入后红点消失）
     */
    private boolean communityVisited = false;

    /**
     * 标记是否已首次进入 "动态" tab
     */
    private boolean communityEntered = false;

    /**
     * Holds the dot view of the tab whose bean has rid 0; it stays null if no such tab exists, and
     * setDockVisible then does nothing.
     */
    public View dockView;

    /**
     * The status value is passed to setDockVisible as a count, so 0 hides the dot and any other
     * value shows it.
     */
    private DownloadObserver downloadObserver = new DownloadListener2() {
        @Override
        public void onCountChanged(int total, int status) {
            // For example, with five tabs and page 4 showing, the dot stays hidden whatever status
            // arrives.
            if (viewPager.getCurrentItem() == tabBeans.size() - 1) {
                //当前在最后一个tab时隐藏红点
                setDockVisible(0);
            } else {
                setDockVisible(status);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // The listener receives the tab's name, not its position.
            if (tabChangeListener != null) {
                tabChangeListener.onTabChanged(tabBeans.get(position).mName);
            }

            updateTabIcons(position);
            //滑动到最后一个tab,红点隐藏
            if (position == tabCount - 1) {
                setDockVisible(0);
            }

            // 标签页插屏广告
            boolean tabAdOpen = AdManager.getInstance().isTabInterstitialAdEnabled();
            if (!tabAdOpen) {
                return;
            }
            if (!AdManager.getInstance().canShowTabInterstitialAd()) {
                return;
            }
            // The guards run in order, so onTabPageSelected counts only selections made while tab
            // ads are enabled, allowed and this launch flag is true.
            boolean launchAdOpen = AppState.LAUNCH_INTERSTITIAL_CLOSE;
            if (!launchAdOpen) {
                return;
            }
            AdManager.getInstance().onTabPageSelected();

            //上次tab页面插屏广告展示的时间
            long lastShowTabInterstitialAdTime = AppState.lastShowTabInterstitialAdTime;
            //上次插屏广告展示的时间
            long lastShowInterstitialAdTime = AppState.lastShowInterstitialAdTime;
            //tab页面插屏广告展示的最小间隔（秒）
            int tabAdInterval = AdManager.getInstance().getTabInterstitialInterval();
            //插屏广告展示所需要的点击次数
            int tabAdClickNum = AdManager.getInstance().getTabInterstitialClickThreshold();
            //当前TAB页面点击次数
            int currTabClickNum = AdManager.getInstance().getTabClickCount();
            //今日插屏广告已展示次数
            int tabAdShowNum = AdManager.getInstance().getTabInterstitialShowCount();
            //每日展示最大上限
            int tabAdShowMaxNum = AdManager.getInstance().getTabInterstitialMaxShowCount();


            // 条件一：距离上次已展示插屏广告的时间间隔
            boolean isAfterFewSec = System.currentTimeMillis() - lastShowInterstitialAdTime > AdManager.getInstance().getInterstitialInterval() * 1000;
            // 条件二：TAB页面展示插屏的时间间隔
            boolean isAfterTabAdIntel = (System.currentTimeMillis() - lastShowTabInterstitialAdTime) >= (tabAdInterval * 1000);
            // 条件三: 当天的点击次数是否超过设定次数
            boolean isClickEnough = currTabClickNum >= tabAdClickNum;
            // 条件四: 插屏广告每日展示最大上限
            boolean isToMax = tabAdShowNum <= tabAdShowMaxNum;
            // 展示广告
            if (isAfterFewSec && isAfterTabAdIntel && isClickEnough && isToMax) {
                // All four conditions must hold together; the show is then recorded through
                // onTabInterstitialAdShown.
                AdManager.getInstance().showInterstitialAd(activity, AdUnitName.TAB_INTERSTITIAL_AD, null);
                AdManager.getInstance().onTabInterstitialAdShown();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View createTabView(int index) {
        // Inflated with a null parent, so the root's XML layout params are dropped; setupTabs
        // supplies weighted params when it adds the view.
        View view = inflater.inflate(R.layout.main_tab_item, null);
        TextView tv = (TextView)view.findViewById(R.id.textview);
        tv.setText(tabBeans.get(index).mName);

        return view;
    }

    public Fragment getCurrentFragment() {
        // Looks up the adapter item at the pager's current position.
        return tabsAdapter.getItem(viewPager.getCurrentItem());
    }

    private void setupTabs() {
        // attach must run after the activity has set a layout that contains these ids; otherwise
        // the views are null and later calls fail.
        inflater = LayoutInflater.from(activity);

        tabPanel = (LinearLayout) activity.findViewById(R.id.main_tab_panel);
        viewPager = (CustomViewPager) activity.findViewById(R.id.main_pager);
        uploadTab = (ImageView) activity.findViewById(R.id.tab_upload);
        lineView = activity.findViewById(R.id.line_view);
        headerView = activity.findViewById(R.id.main_header_view);
        // The separate upload image is shown and made clickable only when the ad config enables
        // it; otherwise it keeps its layout visibility.
        if (AdManager.getInstance().isUploadTabEnabled()) {
            uploadTab.setVisibility(View.VISIBLE);
            uploadTab.setOnClickListener(this);
        }


        viewPager.setCanScroll(false);
        // A limit of 5 keeps up to five pages on each side of the current one alive, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(5);

        // Zero width with weight 1 makes every tab take an equal share of the panel's width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        fragmentClasses = ChannelMgr.getInstance().getFragmentClasses();
        tabBeans = ChannelMgr.getInstance().getTabs();
        normalIconIds = ChannelMgr.getInstance().getIconNormalIds();
        selectedIconIds = ChannelMgr.getInstance().getIconPressedIds();
        // Counters, views and panel children are cleared so that a repeated setupTabs rebuilds the
        // bar without duplicate tabs.
        tabCount = 0;
        tabViews.clear();
        tabPanel.removeAllViews();
        tabsBuilt = true;

        tabsAdapter = new TabsAdapter(MainActivity.getInstance(), activity.getSupportFragmentManager(), viewPager);
        // tabBeans is indexed by the same i as fragmentClasses, so it must hold at least as many
        // entries.
        for (int i = 0; i < fragmentClasses.size() ; ++i) {
            CommonBean bean = tabBeans.get(i);
            if (bean != null) {
                View tabView = createTabView(i);
                // The tag uses tabCount rather than i, so a skipped null bean leaves no gap;
                // onClick parses this tag back into a pager index.
                tabView.setTag(tabCount);
                tabView.setOnClickListener(this);
                tabViews.add(tabView);

                tabPanel.addView(tabView, lp);
                if (bean.mRid == 0) {
                    dockView = tabView.findViewById(R.id.dock_tv);
                }
                tabsAdapter.addTab(bean.mName, bean.mName, fragmentClasses.get(i), bean.toBundle());
                ++tabCount;
            }
        }

        viewPager.setAdapter(tabsAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Runs only after the adapter and page listener are attached, so the first selection can
        // reach both.
        selectInitialTab();
    }

    /**
     * Out-of-range indexes are ignored. Reselecting the current tab posts ScrollToTopEvent with
     * that tab's rid, and every accepted selection sends event_click_tab with the tab title.
     */
    private void selectTab(int index) {
        if (index >= 0 && index <= tabCount && index <= tabsAdapter.getCount() && index <= tabBeans.size()) {
            // Read before setCurrentItem so that a tap on the already shown tab can be detected.
            int lastIndex = viewPager.getCurrentItem();

            viewPager.setCurrentItem(index);
            // ViewPager reports no page selection when the item is already current, so icons are
            // refreshed here as well.
            updateTabIcons(index);
            if (index == lastIndex) {
                // 点击的是当前tab
                EventBus.post(new ScrollToTopEvent(tabBeans.get(index).mRid));
            }
            if ("动态".equals(tabsAdapter.getPageTitle(index))) {
                // 社区tab点击事件上报
                AnalyticsManager.Ins_Analytics.sendEvent("main_community_click");
                EventBus.post(new CommunityEvent());
                // 首次进入"动态"tab时通知广告管理
                if (!communityEntered) {
                    AdManager.getInstance().onCommunityTabEntered();
                    // The ad manager is told only on the first entry into the community tab per
                    // controller instance.
                    communityEntered = true;
                }
            }
            //点击tab时埋点
            AnalyticsManager.Ins_Analytics.sendEvent("event_click_tab",
                    tabsAdapter.getPageTitle(index));
        }
    }

    /**
     * Matches tab rids against pendingTabRid and selects the first tab found; nothing happens when
     * no tab matches.
     */
    private void selectPendingTab(int rid) {
        for (int i = 0; i < tabBeans.size(); ++i) {
            if (tabBeans.get(i).mRid == pendingTabRid) {
                selectTab(i);
                break;
            }
        }
    }

    /**
     * A logged-out user is sent to login instead. A user with storage permission opens
     * UploadActivity directly. Otherwise a confirm dialog asks first, and UploadActivity starts
     * whether the permission is then granted or denied.
     */
    private void handleUploadTab(String uploadTabClick) {
        if (!UserManager.getInstance().isLoggedIn()) {
            AnalyticsManager.Ins_Analytics.sendEvent(uploadTabClick, "login_page");
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "发视频Tab");
            PhoneLoginUtils.getInstance().login(10002);
            return;
        }
        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            AnalyticsManager.Ins_Analytics.sendEvent(uploadTabClick, "upload_page");
            UploadActivity.start(activity);
        } else {
            AnalyticsManager.Ins_Analytics.sendEvent(uploadTabClick, "request_permission");
            ConfirmDialog dialog = new ConfirmDialog(activity, true);
            dialog.show();
            dialog.setContent(activity.getResources().getString(R.string.permission_storage_desc));
            dialog.setOnSureClickListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    PermissionUtils2.requestStoragePermissions(new PermissionUtils2.PermissionListener() {
                        @Override
                        public void onDenied(List<String> deniedPermissions, boolean alwaysDenied) {
                            UploadActivity.start(activity);
                        }

                        @Override
                        public void onGranted(List<String> grantedPermissions, boolean allGranted) {
                            UploadActivity.start(activity);
                        }
                    });
                }
            });
        }
    }

    /**
     * Each tab gets the selected colour and icon when its position equals currIndex, otherwise the
     * normal ones, with icons taken from the lists by tab view position. For example, with the
     * community tab at index 2, selecting 0 shows its red dot until the user has once selected 2;
     * after that communityVisited stays true and the dot is hidden on every later call.
     */
    private void updateTabIcons(int currIndex) {
        for (int i = 0; i < tabViews.size(); ++i) {
            ImageView iv = (ImageView)tabViews.get(i).findViewById(R.id.imageview);
            TextView tv = (TextView) tabViews.get(i).findViewById(R.id.textview);

            // 只有"动态"Tab显示红点，其它Tab不显示任何东西
            if ("动态".equals(tabsAdapter.getPageTitle(i))) {
                ImageView ivHot = (ImageView) tabViews.get(i).findViewById(R.id.hot_iv);
                // 当选中的不是"动态"且从未访问过"动态"时，才显示红点
                if (currIndex != i && !communityVisited) {
                    ivHot.setVisibility(View.VISIBLE);
                } else {
                    // 选中"动态"tab时标记已访问，红点消失
                    if (currIndex == i) {
                        communityVisited = true;
                    }
                    ivHot.setVisibility(View.GONE);
                }
            }

            // set textview color
            tv.setTextColor((i == currIndex) ? (pressedColor) : normalColor);

            List<Integer> res = i == currIndex ? selectedIconIds : normalIconIds;
            // set icon
            iv.setImageResource(res.get(i));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space, so the tab layout does not shift.
     */
    private void setDockVisible(int downloadSize) {
        if (dockView != null) {
            if (downloadSize == 0) {
                dockView.setVisibility(View.INVISIBLE);
            } else {
                dockView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * setupTabs runs before the observer is attached, so viewPager is set before any download
     * callback reads it.
     */
    public void attach(FragmentActivity activity) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();

        // build tabs
        setupTabs();

        // 监听下载状态
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_DOWNLOAD, downloadObserver);
    }

    /**
     * Uses the unfinished download count as a one-time initial state for the dot; later changes
     * arrive through downloadObserver.
     */
    public void syncDownloadState() {
        if (downloadStateSynced) {
            return;
        }
        setDockVisible(DownloadManager2.getInstance().getUnfinishedCount());
        downloadStateSynced = true;
    }

    @Override
    public void onClick(View v) {


        // The separate upload image is matched by id; every other clicked view is treated as a tab
        // whose tag is its pager index.
        if (R.id.tab_upload == v.getId()) {
            AnalyticsManager.Ins_Analytics.sendEvent("tab_upload_click", "click");
            handleUploadTab("tab_upload_click");
        } else {
            try {
                int index = Integer.parseInt(v.getTag().toString());
                // While the upload tab is enabled, its tab opens the upload flow and returns
                // without changing the selected page.
                if ("发视频".equals(tabsAdapter.getPageTitle(index)) && AdManager.getInstance().isUploadTabEnabled()) {
                    AnalyticsManager.Ins_Analytics.sendEvent("tab_upload_click", "click");
                    handleUploadTab("tab_upload_click");
                    return;
                }
                if ("小视频".equals(tabsAdapter.getPageTitle(index))) {
                    // 问卷弹窗
                    if (AdManager.getInstance().isQuestionnaireEnabled()) {
                        boolean isJoinQuestionnaire = PrefUtils.getBoolean("is_join_questionnaire", false);
                        // The dialog needs the questionnaire to be enabled, not joined yet, and
                        // DataManager's check; its show time is then stored in preferences.
                        if (!isJoinQuestionnaire && DataManager.canShowQuestionnaireDialog()) {
                            // getCurrentFragment still returns the previously shown tab here,
                            // because selectTab runs only after the restyling.
                            JoinQuestionnaireDialog.newInstance().show(getCurrentFragment().getChildFragmentManager(), "JoinQuestionnaireDialog");
                            PrefUtils.putLong("questionnaire_dialog_show_time", System.currentTimeMillis());
                            AnalyticsManager.Ins_Analytics.sendEvent("SHOW_QUESTIONNAIRE_DIALOG", "小视频");
                        }
                    }
                    lineView.setVisibility(View.GONE);
                    headerView.setVisibility(View.GONE);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_click_small_video");
                    tabPanel.setBackgroundColor(activity.getResources().getColor(R.color.black));
                    // 沉浸式状态栏，黑色底
                    activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    StatusBarUtils.setColor(activity,activity.getResources().getColor(R.color.black),0);
                } else if ("我的".equals(tabsAdapter.getPageTitle(index))) {
                    // 沉浸式状态栏，背景色相应的变化
                    headerView.setVisibility(View.GONE);
                    lineView.setVisibility(View.VISIBLE);
                    StatusBarUtils.setColor(activity,activity.getResources().getColor(R.color.mine_top_bg),0);
                    // The light status bar flag makes the status icons dark over the mine
                    // background.
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    tabPanel.setBackgroundColor(activity.getResources().getColor(R.color.white));

                } else {
                    headerView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    StatusBarUtils.setColor(activity,activity.getResources().getColor(R.color.theme_color),0);
                    tabPanel.setBackgroundColor(activity.getResources().getColor(R.color.white));
                }
                selectTab(index);
            } catch(Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Finds the tab by bean name and selects the first match; nothing happens if no tab is named
     * 分类.
     */
    public void selectCategoryTab() {
        for (int i = 0; i < tabBeans.size(); ++i) {
            // 切换到分类页
            if ("分类".equals(tabBeans.get(i).mName)) {
                selectTab(i);
                break;
            }
        }
    }

    /**
     * Any pending tab is selected and cleared first, then selectTab(0) runs.
     */
    public void selectInitialTab() {
        if (pendingTabRid != -1) {
            selectPendingTab(pendingTabRid);
            pendingTabRid = -1;
        }

        selectTab(0);
    }

    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Closes the pages opened over the tabs and selects the first tab that shows a HomeFrg, so a
     * caller can go on to one of its sub-tabs.
     */
    public void showHome() {
        NavigationUtils.popToRoot(activity);
        for (int i = 0; i < tabCount; ++i) {
            // The match is by the adapter item's class, so the first tab showing a HomeFrg or a
            // subclass is chosen.
            if (tabsAdapter.getItem(i) instanceof HomeFrg) {
                selectTab(i);
                break;
            }
        }
    }

    /**
     * 选中"动态"Tab（供外部调用）
     */
    public void selectCommunityTab() {
        // Matches on the adapter page title, unlike selectCategoryTab, which matches bean names.
        for (int i = 0; i < tabCount; ++i) {
            if ("动态".equals(tabsAdapter.getPageTitle(i))) {
                selectTab(i);
                break;
            }
        }
    }

    /**
     * Swaps fragments in a container outside the pager. The current fragment is hidden, and the
     * new one is added under its name tag on first use or shown when that tag is already present.
     * Nothing changes if it is already current.
     */
    public void switchFragment(int id, Fragment fragment, String name) {


        if (currentFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }

            if (fragmentManager.findFragmentByTag(name) == null) {
                transaction.add(id, fragment, name);
            } else {
                transaction.show(fragment);
            }

            // commitAllowingStateLoss lets the switch run after the activity has saved its state,
            // at the cost of losing it on restore; currentFragment is updated right away even
            // though the commit runs later.
            transaction.commitAllowingStateLoss();
            currentFragment = fragment;

        }
    }
}
