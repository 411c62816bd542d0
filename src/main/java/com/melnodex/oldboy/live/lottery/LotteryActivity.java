/*
 * Runs the prize wheel screen: a LotteryView that performs draws, an auto-scrolling list of recent
 * winners, and buttons to the mobile-fee order page and the live list. The wheel calls back
 * through LotteryListener, so this activity starts a login when the user is signed out and leaves
 * for the live list when no chances remain. Winner records are fetched once from initListeners,
 * appended to prizes and bound to the scroller. The scroller starts polling 200 ms later and stops
 * and restarts with onPause and onResume. A LoginSuccessEvent from the event bus makes the wheel
 * refresh its chance count, and the status bar is white with light-bar icons from
 * beforeContentView until onDestroy restores the theme colour.
 */
package com.melnodex.oldboy.live.lottery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.live.roomutil.commondef.WinLotteryBean;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.live.view.AutoPollRecyclerView;
import com.melnodex.oldboy.live.view.LotteryView;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.AutoWinnerAdapter;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.UserLoginDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摇奖页面
 */
public class LotteryActivity extends BaseActivity implements View.OnClickListener,
        LotteryView.LotteryListener {

    /**
     * Wheel widget, looked up in initViews. It gets this activity as its listener in
     * initListeners, and its getIsRunning result decides whether back navigation is allowed.
     */
    private LotteryView lotteryView;

    /**
     * Winner records shown by the scroller. The shown code only ever appends to this list, and the
     * adapter built in showWinRecords reads this same list instance.
     */
    private List<WinLotteryBean> prizes = new ArrayList<>();
    private AutoPollRecyclerView prizeList;
    /**
     * Holds the dialog from the most recent fallback login; it is replaced each time requestLogin
     * takes the dialog branch.
     */
    private UserLoginDialog loginDialog;

    /**
     * 请求登录，如果没登录
     */
    private void requestLogin() {

        // The phone-number login is used when its environment check passes; otherwise the in-app
        // login dialog is shown. The analytics event below is sent in both cases.
        if(PhoneLoginUtils.getInstance().isEnvAvailable())
        {
            PhoneLoginUtils.getInstance().login(10003);
        }
        else
        {
            loginDialog = UserLoginDialog.newInstance();
            loginDialog.show(getSupportFragmentManager(), "UserLoginDialog");
        }

        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "转盘");
    }

    private void loadWinRecords() {
        RequestUrl request = NetworkApi.getWheelGameWinner();

        DuoHttpRequestFactory.newJsonRequest()
                .asyncGet(request, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        // The reply can land after the user has left, so it is ignored once the
                        // activity is destroyed or finishing, which avoids binding views of a dead
                        // screen. A missing data array leaves the scroller without an adapter.
                        if (jsonObject != null && !isDestroyed() && !isFinishing()) {
                            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data");
                            if (jsonArray != null) {
                                List<WinLotteryBean> winners = JSON.parseArray(jsonArray.toString(), WinLotteryBean.class);
                                // Records are appended rather than replaced, so a second
                                // successful load would show the earlier records followed by the
                                // new ones.
                                prizes.addAll(winners);
                                showWinRecords();
                            }
                        }
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {

                    }
                });
    }

    private void showWinRecords() {
        // A new adapter and layout manager are created on every call, so calling this again
        // rebinds the whole list rather than updating it in place.
        AutoWinnerAdapter adapter = new AutoWinnerAdapter(this, prizes);
        prizeList.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        prizeList.setLayoutManager(manager);
        // The delay of 200 ms queues startPolling after the adapter and layout manager set above
        // have been applied, instead of running it in the same pass.
        prizeList.postDelayed(new Runnable() {
            @Override
            public void run() {
                prizeList.startPolling();
            }
        }, 200);
    }

    /**
     * Requires an Activity, unlike MyTelephoneCharges.start, which takes any Context.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, LotteryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lottery;
    }

    @Override
    protected boolean isEventBusEnabled() {
        // The base class is told not to handle the bus; this screen registers itself directly in
        // initListeners and calls cancelEventDelivery in onDestroy.
        return false;
    }

    @Override
    public void onLoginRequired() {
        requestLogin();
    }

    @Override
    public void onChancesRequired() {
        finish();
        NavigationUtils.showMainFragment(LivebcListFrg.getTitleOpenFirstIns(false), "LivebcListFrg");
    }

    @Override
    public void onBackPressed() {
        // While the wheel reports a draw in progress, back is refused with a toast. The iv_back
        // button routes here too, so both ways out follow this rule.
        if (lotteryView.getIsRunning()) {
            CustomToast.show("正在抽奖中，请稍候");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_my_huafei:
                // 打开我的话费页面
                if (!UserManager.getInstance().isLoggedIn()) {
                    requestLogin();
                    return;
                }
                MyTelephoneCharges.start(this);
                AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_PAGE", "go_mobile_fee");
                break;
            case R.id.tv_go_lbc:
                // 跳转到领币Tab
                onChancesRequired();
                AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_PAGE", "go_lbc");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses beforeContentView: the status bar goes back to the theme colour and the
        // light-bar icon flag is cleared.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        EventBus.cancelEventDelivery(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof LoginSuccessEvent) {
            // The null check covers an event delivered before initViews has looked up the wheel.
            if (lotteryView != null) {
                lotteryView.refreshChances();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the scroller moves only while the screen is in the foreground.
        prizeList.stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        prizeList.startPolling();
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        // The light-status-bar flag gives dark icons that stay visible on the white bar set just
        // above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void initListeners() {
        loadWinRecords();

        lotteryView.setListener(this);
        // Registration lets a LoginSuccessEvent, for example after a login started from this
        // screen, reach onMessageEvent.
        EventBus.registerIfNeeded(this);

        // 进入摇奖页面
        AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_PAGE", "show");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // onPause, onResume and onBackPressed use prizeList and lotteryView without null checks,
        // so both must be found here.
        prizeList = (AutoPollRecyclerView) findViewById(R.id.rv_prize);
        lotteryView = (LotteryView) findViewById(R.id.iv_lottery_view);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_my_huafei).setOnClickListener(this);
        findViewById(R.id.tv_go_lbc).setOnClickListener(this);
    }
}
