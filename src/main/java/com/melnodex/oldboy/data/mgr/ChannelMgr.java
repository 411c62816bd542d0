/*
 * Builds the bottom navigation tabs once, as four parallel lists that share one index: the
 * fragment class, a CommonBean holding the tab's type code and title, and the normal and pressed
 * icon resource ids. getInstance creates the singleton and calls initTabs. initTabs allocates
 * fresh lists, picks the tab order by product and by the AdManager switches, and ends with the
 * mine tab. Each add method appends to all four lists together, so callers can read one position
 * from every getter. The getters hand out the live lists.
 */
package com.melnodex.oldboy.data.mgr;

import android.os.Build;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.view.community.PostAllFragment;
import com.melnodex.oldboy.ui.view.frg.BanZouSelectFrg;
import com.melnodex.oldboy.ui.view.frg.EmptyFragment;
import com.melnodex.oldboy.ui.view.frg.HomeFrg;
import com.melnodex.oldboy.ui.view.frg.OperaAllAlbumFrg;
import com.melnodex.oldboy.ui.view.frg.SmallVideoFragment;
import com.melnodex.oldboy.ui.view.mine.MineHomeFrg;

import java.util.ArrayList;
import java.util.List;

public class ChannelMgr {

    private static ChannelMgr sInstance;

    /**
     * Index i in these four lists describes the same tab. A new tab must append to all four, or
     * the positions drift apart.
     */
    private List<Class<?>> fragmentClasses = null;
    private List<CommonBean> tabs = null;
    private List<Integer> iconNormalIds = null;
    private List<Integer> iconPressedIds = null;

    private ChannelMgr() {

    }

    // 添加专辑分类
    private void addCategoryTab() {
        fragmentClasses.add(OperaAllAlbumFrg.class);
        // The category tab shares type code 7 with the sing tab, and initTabs adds only one of the
        // two.
        tabs.add(new CommonBean(7, "分类"));
        iconNormalIds.add(R.drawable.icon_coll_list_nomal);
        iconPressedIds.add(R.drawable.icon_coll_list_select);
    }

    // 添加我要唱
    private void addSingTab() {
        fragmentClasses.add(BanZouSelectFrg.class);
        tabs.add(new CommonBean(7, "唱戏"));
        iconNormalIds.add(R.drawable.icon_sing_normal);
        iconPressedIds.add(R.drawable.icon_sing_pressed);
    }

    private void addDanceTab() {
        // HomeFrg serves the dance, healthy and opera tabs. Their beans differ in the codes 1, 2
        // and 3.
        fragmentClasses.add(HomeFrg.class);
        tabs.add(new CommonBean(1, "广场舞"));
        iconNormalIds.add(R.drawable.icon_dance_normal);
        iconPressedIds.add(R.drawable.icon_dance_pressed);
    }

    private void addPostTab() {
        fragmentClasses.add(PostAllFragment.class);
        tabs.add(new CommonBean(-15, "动态"));
        iconNormalIds.add(R.drawable.icon_home_normal);
        iconPressedIds.add(R.drawable.icon_home_pressed);
    }

    private void addHealthyTab() {
        fragmentClasses.add(HomeFrg.class);
        tabs.add(new CommonBean(2, AccountManager.isTaiji() ? "多太极" : "太极养生"));
        iconNormalIds.add(R.drawable.icon_healthy_normal);
        iconPressedIds.add(R.drawable.icon_healthy_pressed);
    }

    private void addOperaTab() {
        fragmentClasses.add(HomeFrg.class);
        tabs.add(new CommonBean(3, "戏曲"));
        iconNormalIds.add(R.drawable.icon_opera_normal);
        iconPressedIds.add(R.drawable.icon_opera_pressed);
    }

    private void addSmallVideoTab() {
        fragmentClasses.add(SmallVideoFragment.class);
        tabs.add(new CommonBean(-14, "小视频"));
        iconNormalIds.add(R.drawable.icon_video_normal);
        iconPressedIds.add(R.drawable.icon_video_pressed);
    }

    /**
     * Adds nothing when publishing video is off, so the tab count can shrink by one. When it is
     * on, the slot gets a blank fragment and blank icons.
     */
    private void addPublishTab() {

        if (AdManager.getInstance().isPublishVideoEnabled()) {
            fragmentClasses.add(EmptyFragment.class);
            if (AccountManager.isOldboy()) {
                tabs.add(new CommonBean(0, "发视频"));
            } else {
                tabs.add(new CommonBean(0, "发视频"));
            }

            iconNormalIds.add(R.drawable.empty_icon);
            iconPressedIds.add(R.drawable.empty_icon);
        }
    }

    /**
     * The lists are built on first access only, so later changes to the product or the AdManager
     * switches do not alter the tabs.
     */
    public static ChannelMgr getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelMgr();
            sInstance.initTabs();
        }
        return sInstance;
    }

    private void initTabs() {
        fragmentClasses = new ArrayList<>();
        tabs = new ArrayList<>();
        iconNormalIds = new ArrayList<>();
        iconPressedIds = new ArrayList<>();

        String product = AccountManager.getProduct();
        // A switch on a String matches case-sensitively with equals. Only the exact lower-case
        // oldboy and opera codes get product tabs, and any other product, taiji included, gets
        // only the mine tab.
        switch (product) {
            case AccountManager.APP_PROD_OLDBOY:
                addDanceTab();
                // Trace for oldboy: with small video on, the order is dance, opera, post, small
                // video, mine. With it off, the order is dance, post, publish if enabled, opera,
                // mine.
                if (AdManager.getInstance().isSmallVideoEnabled()) { // 添加小视频
                    addOperaTab();
                    addPostTab();
                    addSmallVideoTab();
                } else { // 添加发视频
                    addPostTab();
                    addPublishTab();
                    addOperaTab();
                }
                break;
            case AccountManager.APP_PROD_OPERA:
                addOperaTab();
                if (AdManager.getInstance().isSmallVideoEnabled()) {
                    // The sing tab needs both the sing switch and API level LOLLIPOP or higher.
                    // Otherwise the category tab takes second place.
                    if (AdManager.getInstance().isSingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        addSingTab(); // 添加唱戏
                    } else {
                        addCategoryTab(); // 添加分类
                    }
                    addPostTab();
                    addSmallVideoTab();
                } else {
                    // Without small video, the opera order is opera, sing or category, publish if
                    // enabled, post, then mine.
                    if (AdManager.getInstance().isSingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        addSingTab(); // 添加唱戏
                    } else {
                        addCategoryTab(); // 添加分类
                    }
                    addPublishTab();
                    addPostTab();
                }
                break;
        }

        // Appended after the switch for every product, so the mine tab is always last.
        fragmentClasses.add(MineHomeFrg.class);
        tabs.add(new CommonBean(0, "我的"));
        iconNormalIds.add(R.drawable.icon_mine_normal);
        iconPressedIds.add(R.drawable.icon_mine_pressed);
    }

    public List<Class<?>> getFragmentClasses() {
        return fragmentClasses;
    }

    public List<Integer> getIconNormalIds() {
        return iconNormalIds;
    }

    public List<CommonBean> getTabs() {
        return tabs;
    }

    public List<Integer> getIconPressedIds() {
        return iconPressedIds;
    }
}
