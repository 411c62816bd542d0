/*
 * Robolectric tests of the wallet, recharge and withdrawal screens, driven through Drive. Drive
 * starts the app, taps views by their text or view id name, waits for text and checks which
 * activity is current. mine() opens the 我的 tab and signs in. Every amount, order and limit
 * asserted here comes from the test server's data for that account. Drive.leave() runs after every
 * case.
 */
package com.melnodex.oldboy.ui.view.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.data.bean.UserWithdrawData;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.model.OrderResultEvent;
import com.melnodex.oldboy.userverify.IdCardInputActivity;

import com.melnodex.oldboy.event.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet, recharge and withdrawal from the "mine" tab, against the stand-in's store (user 1001's wallet). */
@RunWith(RobolectricTestRunner.class)
public class WalletFromServerTest {

    @After
    public void leave() {
        // @After runs even when a case fails, so a failed case does not leave its screens for the
        // next one.
        Drive.leave();
    }

    private Drive mine() {
        // A new Drive for each case. tap accepts either shown text such as 我的 or a view id name
        // such as rl_user_wallet, and each call returns the Drive so that steps chain.
        return new Drive().start().tap("我的").signIn("13800000001");
    }

    @Test
    public void walletShowsTheBalanceAndTheCoinRecords() {
        Drive d = mine().tap("rl_user_wallet");
        d.on(XCoinDetailActivity.class);
        assertTrue(d.waitFor("给主播打赏"));
        assertTrue(d.texts().contains("500"));
        // The list shows 500 and the balance line reads 余额：490戏币. Both are checked as exact
        // entries of the screen's texts, so a changed format fails the case.
        assertTrue(d.texts().contains("余额：490戏币"));
        // a gift record opens its order's detail
        d.tap("给主播打赏");
        // The order detail's three lines are matched as a single newline-joined text. The dialog
        // is dismissed afterwards so that the 收入 tap reaches the activity beneath it.
        assertTrue(d.waitFor("订单号：9002\n消费：60 多多币\n余额：540 多多币"));
        ShadowDialog.getLatestDialog().dismiss();
        // the income tab lists what came in only
        d.tap("收入");
        assertTrue(d.waitFor("转盘游戏中奖"));
    }

    @Test
    public void rechargeListsTheSaleItemsAndAnUnpaidOrderKeepsTheBalance() {
        Drive d = mine().tap("rl_user_wallet").tap("tv_charge");
        assertTrue(d.waitFor("立即充值6元（得60戏币）"));
        assertTrue(d.texts().contains("￥98"));
        // The test environment has no WeChat app, so the charge button stops at this toast instead
        // of opening a payment.
        d.tap("btn_charge");
        assertEquals("您未安装微信客户端或当前微信版本太低", ShadowToast.getTextOfLatestToast());
        // WeChat's return screen reports the payment; the server's check answers unpaid
        EventBus.postSticky(new OrderResultEvent(5, ""));
        // The failure message is the list of on-screen texts, which shows what the page displayed
        // instead.
        assertTrue(d.texts().toString(), d.waitFor("如果支付成功充值失败，请联系客服解决"));
        // The balance is still 500 because the unpaid order added nothing.
        assertTrue(d.texts().contains("500戏币"));
    }

    @Test
    public void withdrawalIsCheckedAgainstTheWithdrawableAmount() {
        Drive d = mine();
        // the WeChat account bound before (its binding runs through WeChat's SDK, which does not run here)
        UserManager.getInstance().setWithdrawWechat(new UserWithdrawData("wx-o-1001", "", "小王的微信"));
        d.tap("rl_withdraw");
        assertTrue(d.waitFor("可提现金额 50.0元"));
        EditText amount = (EditText) d.find("input_deposit_edt");
        // 50.5 exceeds the withdrawable 50.0, so the warning appears while typing and submitting
        // is refused with a toast.
        amount.setText("50.5");
        assertTrue(d.waitFor("输入金额超过可提现金额"));
        d.tap("withdraw_tv");
        assertEquals("提现金额不能大于可提现额度", ShadowToast.getTextOfLatestToast());
        // 10 is within the withdrawable amount but below the 20 minimum; the empty input after it
        // gets its own toast.
        amount.setText("10");
        d.tap("withdraw_tv");
        assertEquals("提现金额不能小于20元", ShadowToast.getTextOfLatestToast());
        amount.setText("");
        d.tap("withdraw_tv");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // an amount within the limit goes on to the real-name check first
        amount.setText("30");
        d.tap("withdraw_tv");
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
        d.on(IdCardInputActivity.class);
    }

    /** An eighth digit typed before the decimal point is taken off again, keeping seven before it. */
    @Test
    public void anEighthDigitBeforeThePointIsTakenOff() {
        Drive d = mine();
        d.tap("rl_withdraw");
        assertTrue(d.waitFor("可提现金额 50.0元"));
        EditText amount = (EditText) d.find("input_deposit_edt");
        // "1234567.5" has seven digits before the point. Inserting 9 at index 0 makes eight, and
        // the expected "9123456.5" shows that the trailing 7 is removed, not the digit just typed.
        amount.setText("1234567.5");
        amount.getText().insert(0, "9");
        assertEquals("9123456.5", amount.getText().toString());
    }
}
