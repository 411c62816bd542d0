/*
 * Shows the message center as three tabs (messages, chat and system messages) and routes taps on
 * system message entries to their target screens. initData fills the titles and fragments in
 * matching order and records at most one unread-tab marker for the indicator. It then selects the
 * starting tab from the page argument. handleMessageClick is static, maps a message type to a
 * screen and ignores types it does not list.
 */
package com.melnodex.oldboy.ui.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.advert.AppMarketHelper;
import com.melnodex.oldboy.chat.UnreadMessageManager;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.UserSysMessageBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseTabFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.comment.PostDetailActivity;
import com.melnodex.oldboy.ui.view.mine.VipActivity;
import com.melnodex.oldboy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 消息
 */
public class UserMessageFrg extends BaseTabFragment {
    /**
     * Values 0 to 2 match the tab positions, and 1 and 2 are also passed to the sub-fragments in
     * initData.
     */
    public static final int PAGE_FRAGMENT_DYNAMIC_MESSAGE = 0;
    public static final int PAGE_FRAGMENT_COMMON_MESSAGE = 1;
    public static final int PAGE_FRAGMENT_SYSTEM_MESSAGE = 2;

    /**
     * Starting tab, read from the page argument in initData.
     */
    public int pageIndex2 = 0;
    private String[] titles = {"我的消息", "聊天", "系统消息"};

    /**
     * Indices of tabs to mark for the indicator; initData adds at most one.
     */
    private List<Integer> tabTypes = new ArrayList<>();

    /**
     * A null message is ignored. E.g. type 2000 reopens this screen at tab 2 and type 2005 at tab
     * 0, while an unlisted type does nothing.
     */
    public static void handleMessageClick(Context con, UserSysMessageBean messageBean) {
        if (messageBean == null) {
            return;
        }
        int type = messageBean.getType();
        switch (type) {
            case 2000:
            case 2001:
                UserMessageActivity.startWithPage(con, 2);
                break;
            case 2003:
            {
                // Only the id is set on the PostBean, so the detail page gets nothing else from
                // the message.
                PostBean postBean = new PostBean();
                postBean.setId(messageBean.getPostId());
                PostDetailActivity.start(con, postBean, 0, CommentList.COMMENT_TYPE.POST);
            }
            break;
            case 2004:
            case 2005:
            case 2006:
            case 2007:
                UserMessageActivity.startWithPage(con, 0);
                break;
            case 1007://升级消息
            {
                String newVerCode = messageBean.getVersionName();
                // Versions are compared part by part: "1.10" against "1.9" prompts an update.
                if (newVerCode != null && CommonUtils.compareVersions(newVerCode, DeviceInfo.VERSION_CODE) > 0) {
                    AppMarketHelper.shouldPromptUpdate(App.pkgName, messageBean.getUpdateUrl(), DeviceInfo.APP_NAME);
                } else {
                    // Also reached for a null version name, not only for an equal or older one.
                    CustomToast.show("版本已更新");
                }
            }
            break;
            case 2009:
                NavigationUtils.showMainFragment(LivebcListFrg.getTitleOpenFirstIns(true), "LivebcListFrg");
                break;
            // Opens the live list first, then the single room built from the message's user info.
            case 2008:
                NavigationUtils.showMainFragment(LivebcListFrg.getTitleIns(), "LivebcListFrg");
                RoomInfo roomInfo = new RoomInfo();
                roomInfo.streamer = messageBean.getUserInfo();
                AudienceActivity.startSingleRoom(con, roomInfo);
                break;
            case 2012:
            {
                String s = "message_push";
                // Logs message_push as the VIP page entry source before opening the page.
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", s);
                VipActivity.start(con);
            }
            break;
        }
    }

    @Override
    protected String getTitle() {
        return "我的消息";
    }

    @Override
    protected void onLeftBtnClick() {
        // When NavigationUtils handles back, nothing more happens. Otherwise the host activity is
        // finished unless it is MainActivity.
        if (NavigationUtils.handleBack(getAct())) {

        } else {
            if (!(getAct() instanceof MainActivity)) {
                getAct().finish();
            }
        }
    }

    /**
     * Empty arguments mean initData reads page 0.
     */
    public static UserMessageFrg newInstance() {
        UserMessageFrg frg = new UserMessageFrg();
        Bundle b = new Bundle();
        frg.setArguments(b);
        return frg;
    }

    public static UserMessageFrg newInstanceAtPage(int page) {
        UserMessageFrg frg = new UserMessageFrg();
        Bundle b = new Bundle();
        b.putInt("page", page);
        frg.setArguments(b);
        return frg;
    }

    @Override
    protected void initData() {
        setState(STATE_SUCCESS);
        // getArguments() must be non-null here, and both factories set a Bundle.
        pageIndex2 = getArguments().getInt("page", 0);
        // Titles and fragments are cleared before filling, so a repeated initData does not
        // duplicate tabs.
        getTitles().clear();
        getFragments().clear();
        getTitles().addAll(Arrays.asList(titles));
        // The checks run in order and stop at the first hit, so unread new messages mark tab 0
        // even when chat or system messages are also unread.
        if (UnreadMessageManager.getInstance().hasNewMessage()) {
            tabTypes.add(0);
        } else if (UnreadMessageManager.getInstance().hasUnreadIm()) {
            tabTypes.add(1);
        } else if (UnreadMessageManager.getInstance().hasNewSysMessage()) {
            tabTypes.add(2);
        }
        // Fragment order must match the titles: messages, chat, then system messages.
        getFragments().add(UserMessageSubFrg.newInstance(PAGE_FRAGMENT_COMMON_MESSAGE, PAGE_FRAGMENT_COMMON_MESSAGE));
        Fragment frg = ChatComponent.Ins.service().getChatFragment();
        getFragments().add(frg);
        getFragments().add(SystemMessageFrg.newInstance(PAGE_FRAGMENT_SYSTEM_MESSAGE, PAGE_FRAGMENT_SYSTEM_MESSAGE));

        // The pager is set up before a tab is selected below.
        setupIndicatorAndPager();
        // Page 0 is the default tab, so nothing more is done. Page 2 also opens the account notice
        // web page before switching to the system tab.
        if (pageIndex2 == 0) {
            return;
        } else if (pageIndex2 == 2) {
            Intent iword = new Intent(getAct(), WebViewActivity.class);
            iword.putExtra("url", NetworkApi.getUserForbidUrl());
            iword.putExtra("title", "账号异常");
            getAct().startActivity(iword);
        }
        mViewPager.setCurrentItem(pageIndex2);
    }

    @Override
    protected int getOffscreenPageLimit() {
        // 3 is at least the tab count minus one, so every tab stays within the offscreen range.
        return 3;
    }

    @Override
    protected void onNavigatorCreated(CommonNavigator commonNavigator) {
        if (commonNavigator != null) {
            // Adjust mode spreads the three tabs across the navigator's width, and tabTypes is
            // handed to the adapter along with the titles.
            commonNavigator.setAdjustMode(true);
            commonNavigator.setAdapter(new TabIndicatorAdapter2(getViewPager(), getTitles(), tabTypes));
        }
    }
}
