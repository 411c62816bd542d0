/*
 * Drives the app from the "mine" tab to the VIP page and checks the plan list and membership state
 * against the server's answers. Each case builds a Drive chain of start, taps and an optional
 * sign-in, and Drive.leave runs after every case, even a failed one, so the next case starts
 * fresh. The first case follows an order to its unpaid end. A sticky OrderResultEvent posted by
 * the test takes the place of WeChat's return screen. The last two cases share
 * expiredMemberSignsInOnTheVipPage, which registers an adapter observer before the sign-in so that
 * a case can watch what the sign-in does to the shown plans.
 */
package com.melnodex.oldboy.ui.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.OrderResultEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The VIP page from the "mine" tab: the store's VIP items; an order checks unpaid and the user stays no member. */
@RunWith(RobolectricTestRunner.class)
public class VipFromServerTest {

    @After
    public void leave() {
        Drive.leave();
    }

    @Test
    public void vipItemsShowAndAnUnpaidOrderLeavesTheUserNoMember() {
        Drive d = new Drive().start().tap("我的").signIn("13800000001").tap("rl_vip");
        d.on(VipActivity.class);
        assertTrue(d.waitFor("（月度会员）"));
        // Exactly three plans must be in the adapter, so a plan dropped or listed twice fails
        // here.
        assertEquals(3, ((RecyclerView) d.find("ry_vip_item")).getAdapter().getItemCount());
        assertTrue(d.texts().contains("您还不是会员"));
        d.tap("tv_pay");
        // The toast that no WeChat client is installed is the expected result of the pay tap here;
        // the flow then goes on through the posted event.
        assertEquals("您未安装微信客户端或当前微信版本太低", ShadowToast.getTextOfLatestToast());
        // WeChat's return screen reports the payment; the server's check answers unpaid
        EventBus.postSticky(new OrderResultEvent(3, ""));
        // This advice text appears only once the order check has answered, so waiting for it
        // orders the membership checks after the answer.
        assertTrue(d.waitFor("如果支付成功充值失败，请联系客服解决"));
        assertTrue(d.texts().contains("您还不是会员"));
        // The stored user state is checked as well as the page text.
        assertFalse(UserManager.getInstance().isVip());
    }

    /** Opened with no network, the VIP page's plan list fails and offers a reload, which shows the plans once online. */
    @Test
    public void aFailedPlanListOffersAReload() {
        Drive d = new Drive().start().tap("我的");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active NetworkInfo is saved before being cleared so that the same object can be
        // restored before the reload.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        d.tap("rl_vip").on(VipActivity.class);
        // With no active network the plan request fails and the page offers the reload text.
        assertTrue(d.waitFor("重新加载"));
        shadowOf(cm).setActiveNetworkInfo(online);
        d.tap("重新加载");
        assertTrue(d.waitFor("月度会员"));
    }

    /** A guest on the VIP page signs in from its buy button as 13800000007, whose membership has expired. */
    private static VipActivity expiredMemberSignsInOnTheVipPage(Drive d, RecyclerView.AdapterDataObserver shownList) {
        // The page is opened signed out, so the buy button leads to the login screen.
        VipActivity vip = d.start().tap("我的").tap("rl_vip").on(VipActivity.class);
        assertTrue(d.waitFor("月度会员"));
        ((RecyclerView) vip.findViewById(R.id.ry_vip_item)).getAdapter().registerAdapterDataObserver(shownList);
        d.tap("tv_pay");
        // d.screen is the login screen the pay tap opened.
        View login = d.screen.getWindow().getDecorView();
        StandInUser.typeCode(login, "13800000007");
        login.findViewById(R.id.rl_privacy).performClick();
        login.findViewById(R.id.btn_bind_login).performClick();
        // The status row reads the expired text only after the sign-in has finished and the page
        // has refreshed.
        assertTrue(StandInUser.waitFor(() -> "会员已过期".contentEquals(((android.widget.TextView) vip.findViewById(R.id.tv_status)).getText())));
        return vip;
    }

    @Test
    public void anExpiredMembersSignInTellsTheShownPlansTheyAreCleared() {
        // A one-element array, because the anonymous observer can only change effectively final
        // locals.
        final int[] told = {0};
        expiredMemberSignsInOnTheVipPage(new Drive(), new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }
        });
        // At least one onChanged must have reached the observer.
        assertTrue(told[0] > 0);
    }

    @Test
    public void anExpiredMembersSignInShowsEachPlanOnce() {
        // An empty observer, since this case counts the plans, not the notifications.
        VipActivity vip = expiredMemberSignsInOnTheVipPage(new Drive(), new RecyclerView.AdapterDataObserver() {
        });
        // The pause lets any late reload land; a second load appended to the first would give 6
        // items instead of 3.
        StandInUser.pause(2000);
        assertEquals(3, ((RecyclerView) vip.findViewById(R.id.ry_vip_item)).getAdapter().getItemCount());
    }
}
