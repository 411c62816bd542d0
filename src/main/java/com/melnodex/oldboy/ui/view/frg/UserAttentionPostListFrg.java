/*
 * Backs the followed-users feed: a login prompt when logged out, otherwise one child fragment
 * chosen by followee count. refreshContent places UserAttentionPostListSubFrg when the user
 * follows anyone and RecommendAttentionList otherwise, and clears the other field, so at most one
 * of the two is set. Login, logout and feed-refresh events come on the main thread through the
 * event bus this fragment opts into. They move the screen between the prompt and the content.
 * setUserVisibleHint passes visibility on to whichever child is present.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.LogoutEvent;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;
import com.melnodex.oldboy.ui.view.user.RecommendAttentionList;
import com.melnodex.oldboy.ui.view.user.UserAttentionPostListSubFrg;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserAttentionPostListFrg extends BaseFragmentV2 {

    /**
     * Post-list child. It is set only when the followee count is above zero and cleared on logout
     * or when the recommend list replaces it.
     */
    UserAttentionPostListSubFrg subFragment;
    private RecommendAttentionList recommendFragment;


    public static UserAttentionPostListFrg newInstance() {
        Bundle args = new Bundle();
        UserAttentionPostListFrg fragment = new UserAttentionPostListFrg();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_attention_post_list;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A logged-out start turns the empty page into a login prompt whose button launches login
        // with request code 10001.
        if (!UserManager.getInstance().isLoggedIn()) {
            setEmptyBtnText("立即登录");
            setEmptyText("您还没有登录\n登录账号，查看您关注的精彩内容");
            setEmptyIcon(R.drawable.icon_empty_view_upload);
            setEmptyBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_user_attention_click_login");
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "我的关注");
                    PhoneLoginUtils.getInstance().login(10001);
                }
            });
            showPageEmpty();
        } else {
            refreshContent();
        }
    }

    @Override
    protected void initData() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Events are skipped while the fragment is not attached, since the handlers use the child
        // fragment manager and page views.
        if (isDetached() || !isAdded()) {
            return;
        }
        if (event instanceof LoginSuccessEvent) {
            // The login and logout handlers re-check UserManager's state instead of relying on the
            // event type alone.
            if (UserManager.getInstance().isLoggedIn()) {
                showPageContent();
                refreshContent();
            }
            // Login handling ends here, so a login event never reaches the refresh check below.
            return;
        }
        if (event instanceof LogoutEvent) {
            if (!UserManager.getInstance().isLoggedIn()) {
                setEmptyBtnText("去登录");
                setEmptyText("您还没有登录\n登录账号，查看您关注的精彩内容");
                setEmptyIcon(R.drawable.icon_empty_view_upload);
                setEmptyBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_user_attention_click_login");
                        PhoneLoginUtils.getInstance().login(10001);
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "我的关注");
                    }
                });
                showPageEmpty();

                // resetMessagesAsync runs on the post list before it is removed. The reference is
                // then dropped, so the next login builds a fresh child.
                if (subFragment != null) {
                    subFragment.resetMessagesAsync();
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.remove(subFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    subFragment = null;
                }
                if (recommendFragment != null) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.remove(recommendFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    recommendFragment = null;
                }
            }


        }
        // This is not an else branch. A refresh event reloads while logged in, whatever login event
        // came before.
        if (event instanceof FeedRefreshEvent && UserManager.getInstance().isLoggedIn()) {
            showPageContent();
            refreshContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For example, a followee_count of 3 places the post list and 0 places the recommend list.
     * When the matching child already exists, the transaction is never committed and the current
     * child stays as it is.
     */
    private void refreshContent() {
        int followeCount = UserManager.USER_DATA.getFollowee_count();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (followeCount > 0) {
            if (subFragment == null) {
                subFragment = UserAttentionPostListSubFrg.newInstance(0, 0);
                fragmentTransaction.replace(R.id.content_fl, subFragment);
                fragmentTransaction.commitAllowingStateLoss();
                // replace took the other child out of the container, so its field is cleared as
                // well.
                recommendFragment = null;
            }
        } else {
            if (recommendFragment == null) {
                recommendFragment = RecommendAttentionList.newInstance();
                fragmentTransaction.replace(R.id.content_fl, recommendFragment);
                fragmentTransaction.commitAllowingStateLoss();
                subFragment = null;
            }
        }
    }

    /**
     * Until isCreate is set, children receive false whatever the argument; afterwards they get the
     * real visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        if (subFragment != null) {
            if (isCreate) {
                subFragment.setUserVisibleHint(isUserVisible);
            } else {
                subFragment.setUserVisibleHint(false);
            }
        }
        if (recommendFragment != null) {
            if (isCreate) {
                recommendFragment.setUserVisibleHint(isUserVisible);
            } else {
                recommendFragment.setUserVisibleHint(false);
            }
        }
    }
}
