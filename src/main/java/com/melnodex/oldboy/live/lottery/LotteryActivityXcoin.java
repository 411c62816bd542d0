/*
 * Runs a second prize wheel screen, where each draw is started from a product picked in a
 * horizontal list; the product's id and xcoin value are passed to LotteryViewXcoin.startPlay.
 * initListeners fires two independent GET requests, one for winner records and one for the
 * products. Each reply is dropped if the activity is already finishing or destroyed, and a failed
 * request shows nothing, leaving that list empty. The wheel calls back through
 * LotteryXcoinListener to request a login or to leave when chances run out, and back navigation is
 * refused while a draw runs. Status bar styling and scroller polling follow the same lifecycle
 * steps as LotteryActivity.
 */
package com.melnodex.oldboy.live.lottery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.live.roomutil.commondef.WheelGameProductBean;
import com.melnodex.oldboy.live.roomutil.commondef.WinLotteryBean;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.live.view.AutoPollRecyclerView;
import com.melnodex.oldboy.live.view.LotteryViewXcoin;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.WheelGameProductAdapter;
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
public class LotteryActivityXcoin extends BaseActivity implements View.OnClickListener,
        LotteryViewXcoin.LotteryXcoinListener {

    /**
     * Wheel widget. It receives this activity as its listener in initListeners, is started from
     * product taps in showProducts, and is checked in onBackPressed.
     */
    private LotteryViewXcoin lotteryView;

    /**
     * Winner records for the scroller. Records are only appended to this list, and the adapter
     * reads this same list instance.
     */
    private List<WinLotteryBean> prizes = new ArrayList<>();
    private AutoPollRecyclerView prizeList;
    /**
     * Horizontal list of play products. It has no adapter or layout manager until loadProducts
     * succeeds.
     */
    private RecyclerView productList;
    private UserLoginDialog loginDialog;

    /**
     * 请求登录，如果没登录
     */
    private void requestLogin() {

        // Uses the phone-number login when its environment check passes and the login dialog
        // otherwise; the analytics event is sent either way.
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

    private void loadProducts() {
        RequestUrl request = NetworkApi.getWheelGameProduct();

        DuoHttpRequestFactory.newJsonRequest()
                .asyncGet(request, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        // Ignores a reply that arrives after the screen has started to close, so
                        // views of a finished activity are not touched.
                        if (jsonObject != null && !isDestroyed() && !isFinishing()) {
                            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data");
                            if (jsonArray != null) {
                                List<WheelGameProductBean> products = JSON.parseArray(jsonArray.toString(), WheelGameProductBean.class);
                                // Products are handed straight to the adapter and are not stored
                                // in a field. The click handler in showProducts reads from this
                                // same list.
                                showProducts(products);
                            }
                        }
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {

                    }
                });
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
                        // Same guard as loadProducts. The two requests are independent, so their
                        // replies can arrive in either order.
                        if (jsonObject != null && !isDestroyed() && !isFinishing()) {
                            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data");
                            if (jsonArray != null) {
                                List<WinLotteryBean> winners = JSON.parseArray(jsonArray.toString(), WinLotteryBean.class);
                                // Appended, not replaced: another successful load would repeat the
                                // records already shown.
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
        // A new adapter and a new vertical layout manager are built on each call, so the whole
        // list is rebound.
        AutoWinnerAdapter adapter = new AutoWinnerAdapter(this, prizes);
        prizeList.setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        prizeList.setLayoutManager(manager);
        // The delay of 200 ms queues startPolling after the binding above has been applied.
        prizeList.postDelayed(new Runnable() {
            @Override
            public void run() {
                prizeList.startPolling();
            }
        }, 200);
    }

    private void showProducts(List<WheelGameProductBean> products) {
        // Products scroll sideways, unlike the vertical winner list.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productList.setLayoutManager(manager);

        BaseQuickAdapter<WheelGameProductBean, BaseViewHolder> adapter = new WheelGameProductAdapter(products);
        productList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the same list that was given to the adapter, so a tap maps to
                // the product on screen. The wheel gets that product's id and xcoin value, and the
                // xcoin value is also the analytics label; for example, a product with xcoin 10 is
                // logged as "10".
                WheelGameProductBean product = products.get(position);
                lotteryView.startPlay(product.id, product.xcoin);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_PLAY_XCOIN_WHEEL_GAME", product.xcoin + "");
            }
        });
    }

    /**
     * Requires an Activity to launch from.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, LotteryActivityXcoin.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lottery_xcoin;
    }

    @Override
    protected boolean isEventBusEnabled() {
        // The base class does not manage the bus here; registration happens directly in
        // initListeners.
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
        // While a draw is running, back is refused with a toast; the iv_back button also goes
        // through this check.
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
        // Restores the theme-coloured status bar and clears the light-bar flag set in
        // beforeContentView.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        EventBus.cancelEventDelivery(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the winner scroller while the screen is not in the foreground; onResume starts it
        // again.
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
        // Dark status bar icons stay readable on the white bar set on the line above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void initListeners() {
        // Both loads start together, and neither waits for the other.
        loadWinRecords();
        loadProducts();

        lotteryView.setListener(this);
        // Registers this activity with the event bus directly, since isEventBusEnabled returns
        // false.
        EventBus.registerIfNeeded(this);

        // 进入摇奖页面
        AnalyticsManager.Ins_Analytics.sendEvent("XCOIN_WHEEL_GAME_PAGE", "show");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // prizeList and lotteryView are used later without null checks, so they must be looked up
        // here.
        prizeList = (AutoPollRecyclerView) findViewById(R.id.rv_prize);
        lotteryView = (LotteryViewXcoin) findViewById(R.id.iv_lottery_view);
        productList = (RecyclerView) findViewById(R.id.rl_play_wheel_game);

        // Only the back and my-fee buttons get click listeners in this layout.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_my_huafei).setOnClickListener(this);
    }
}
