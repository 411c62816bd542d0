/*
 * Hosts the community screen as a pager of post-list fragments with a title for each tab. initData
 * rebuilds both lists in matching order and then calls setupIndicatorAndPager: three fixed tabs,
 * an optional custom tab, and two genre tabs ordered by the account's gender. AdManager flags
 * decide whether a streamer banner and a floating upload button appear. Login and logout events
 * run initData again. Visibility changes are forwarded to the current page and recorded as page
 * start and end.
 */
package com.melnodex.oldboy.ui.view.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.CommunityEvent;
import com.melnodex.oldboy.event.model.LogoutEvent;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseTabFragment;
import com.melnodex.oldboy.ui.dialog.StreamerRecruitDialog;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.view.frg.UserAttentionPostListFrg;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PostAllFragment extends BaseTabFragment implements View.OnClickListener {
    private String[] tabTitles = new String[]{"我的关注", "最热", "最新"};
    private List<Integer> tabTypes = new ArrayList<>();
    /**
     * Inflated once and reused each time initData runs, so the same view is moved instead of a new
     * one being added.
     */
    private View streamerBanner;

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Before the view exists nothing is reported or forwarded, which keeps start and end calls
        // limited to a created view.
        if (!viewCreated) {
            return;
        }
        if (isVisibleToUser) {
            AnalyticsManager.Ins_Analytics.onPageStart("PostAllFragment");
        } else {
            AnalyticsManager.Ins_Analytics.onPageEnd("PostAllFragment");
        }
        // 通知ViewPager当前选中的Fragment可见性变化
        if (getFragments().size()>0&&mViewPager!=null){
            ((Fragment) getFragments().get(mViewPager.getCurrentItem())).setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected void initData() {
        // initData also runs from bus events, which can arrive while the fragment is not attached
        // to an activity.
        if (!isAdded()) return;
        setState(STATE_SUCCESS);

        if (AdManager.getInstance().isStreamerBannerEnabled()) {
            if (streamerBanner == null) {
                streamerBanner = getAct().getLayoutInflater().inflate(R.layout.streamer_go, null);
            }
            streamerBanner.findViewById(R.id.rl_streamer_banner).setOnClickListener(this);
            streamerBanner.findViewById(R.id.iv_close_streamer_ad).setOnClickListener(this);
            // Removing before adding keeps a repeated initData from stacking the banner and puts
            // it back at the top (index 0), even after the close button removed it.
            mContentLayout.removeView(streamerBanner);
            mContentLayout.addView(streamerBanner, 0);
        }
        // Index 2 is the third title, "最新".
        setDefaultIndex(2);
        // Cleared so a rebuild after login or logout starts from empty lists instead of adding a
        // second set of tabs.
        getFragments().clear();
        getTitles().clear();
        tabTypes.clear();
        // Passed to the second tab: 1002 when AccountManager.isMale() is true, 1001 otherwise.
        int newPost = AccountManager.isMale() ? 1002 : 1001;

        if (AdManager.getInstance().isFloatUploadEnabled()) {
            mFloatUploadIcon.setVisibility(View.VISIBLE);
            mFloatUploadIcon.setOnClickListener(this);
        }
        UserAttentionPostListFrg userListFrg = UserAttentionPostListFrg.newInstance();
        getFragments().add(userListFrg);
        // Each list gets its own mRid, 1 through 5, across the five PostListFrg instances.
        CommonBean commonBean = new CommonBean();
        commonBean.mRid = 1;
        PostListFrg postListFrg = PostListFrg.newHotInstance(commonBean, true, newPost);
        getFragments().add(postListFrg);
        CommonBean commonBean2 = new CommonBean();
        commonBean2.mRid = 2;
        // This fragment is the third entry, so it pairs with the third title, "最新".
        PostListFrg postListHot = PostListFrg.newInstance(commonBean2, 999999990);
        getFragments().add(postListHot);
        CommonBean commonBean3 = new CommonBean();
        commonBean3.mRid = 3;
        // Both genre lists are built here but added only after the optional custom tab, so that
        // tab sits between the fixed tabs and the genre tabs.
        PostListFrg men = PostListFrg.newHotInstance(commonBean3, true, 1004);
        CommonBean commonBean4 = new CommonBean();
        commonBean4.mRid = 4;

        PostListFrg women = PostListFrg.newHotInstance(commonBean4, true, 1003);
        // Titles and fragments are paired by index. Every later add puts one title and one
        // fragment in matching positions.
        getTitles().addAll(Arrays.asList(tabTitles));

        //自定义广场
        if (AdManager.getInstance().isCustomTabEnabled()) {
            String string = AdManager.getInstance().getCustomTabTitle();
            // An enabled custom tab with an empty title is skipped. The genre tabs and
            // setupIndicatorAndPager still follow.
            if (!TextUtils.isEmpty(string)) {
                CommonBean commonBean5 = new CommonBean();
                commonBean5.mRid = 5;
                PostListFrg custom = PostListFrg.newHotInstance(commonBean5, true, 1005);
                getTitles().add(string);
                getFragments().add(custom);
            }
        }


        // When male, 戏曲 (1004) comes before 广场舞 (1003); otherwise the order is reversed. With the
        // custom tab enabled and titled there are six tabs in all, otherwise five.
        if (AccountManager.isMale()) {
            getFragments().add(men);
            getFragments().add(women);
            getTitles().add("戏曲");
            getTitles().add("广场舞");
        } else {
            getTitles().add("广场舞");
            getTitles().add("戏曲");
            getFragments().add(women);
            getFragments().add(men);
        }

        setupIndicatorAndPager();
    }

    @Override
    protected int getOffscreenPageLimit() {
        // Keeps every other page loaded up to a cap of four: six or five fragments give 4, three
        // give 2, and two or fewer give 1.
        if (getFragments().size() > 5) {
            return 4;
        } else if (getFragments().size() > 2) {
            return getFragments().size() - 1;
        }
        return 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_streamer_banner:
                new StreamerRecruitDialog().show(getChildFragmentManager(), "StreamerRecruitDialog");
                AnalyticsManager.Ins_Analytics.sendEvent("event_click_streamer_recruit");
                break;
            case R.id.iv_close_streamer_ad:
                // Removes the banner only until initData runs again with the banner flag on.
                mContentLayout.removeView(streamerBanner);
                break;
            case R.id.iv_float_upload:
                AnalyticsManager.Ins_Analytics.sendEvent("float_upload_click", "click");
                startUpload("float_upload_click");
                break;
        }
    }

    /**
     * When not logged in, the login flow starts with request code 10002. When logged in with
     * storage permission, the upload screen opens directly. Otherwise a confirm dialog leads to a
     * permission request, and UploadActivity starts whether the request is granted or denied. Each
     * branch sends the stat event with a label for the step reached.
     */
    private void startUpload(String stat) {
        if (!UserManager.getInstance().isLoggedIn()) {
            AnalyticsManager.Ins_Analytics.sendEvent(stat, "login_page");
            PhoneLoginUtils.getInstance().login(10002);
        } else {
            if (PermissionUtils2.hasStoragePermissionsGranted()) {
                AnalyticsManager.Ins_Analytics.sendEvent(stat, "upload_page");
                UploadActivity.start(getAct());
            } else {
                AnalyticsManager.Ins_Analytics.sendEvent(stat, "request_permission");
                ConfirmDialog confirmDialog = new ConfirmDialog(getAct(), true);
                confirmDialog.show();
                confirmDialog.setStorageDesc(getAct().getResources().getString(R.string.permission_storage_desc));
                confirmDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {

                        PermissionUtils2.requestStoragePermission(new PermissionUtils2.PermissionListener() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                UploadActivity.start(getAct());
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean isAll) {
                                UploadActivity.start(getAct());
                            }
                        });

                    }
                });
            }


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events arrive for the
        // fragment's whole life, not only while its view exists.
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof LogoutEvent || event instanceof LoginStateEvent) {
            // A change in login state rebuilds every tab and the banner.
            initData();
        }

        if (event instanceof CommunityEvent) {
            HashMap<String, String> map = new HashMap<>();
            // Sends the current page index as a string; for example, "2" when the 最新 tab is
            // showing.
            map.put("type", mViewPager.getCurrentItem() + "");
            AnalyticsManager.Ins_Analytics.sendEvent("hot_post_page", map);
        }
    }

    @Override
    protected String getTitle() {
        // The title bar text is left empty.
        return "";
    }

    @Override
    protected void onNavigatorCreated(CommonNavigator commonNavigator) {
        if (commonNavigator != null) {
            // Turning adjust mode off lets each tab keep its own width and scroll, instead of
            // being stretched to fill the bar.
            commonNavigator.setAdjustMode(false);
            commonNavigator.setAdapter(new TabIndicatorAdapter2(getViewPager(), getTitles(), tabTypes));
        }
    }

    public void selectTab(int position) {
        // Passing false jumps to the tab without the scroll animation.
        mViewPager.setCurrentItem(position, false);
    }

    protected boolean isSmoothScrollEnabled() {
        return false;
    }

}
