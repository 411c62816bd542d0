/*
 * Shows the signed-in user's mobile-fee orders one page at a time and lets an order be redeemed by
 * entering a phone number. loadOrders sends an encrypted POST for the current page, and
 * onOrdersLoaded adds the results to the adapter. The page number advances only when the server
 * reports hasmore, and the state view switches among loading, the list, an empty state or a retry
 * prompt. A MenuEvent from the event bus clears the list and reloads from page 0. Tapping an
 * order's exchange button stores that order in UserManager and opens EnterPhoneNumberDialog.
 */
package com.melnodex.oldboy.live.lottery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.MobileFeeOrder;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.MenuEvent;
import com.melnodex.oldboy.live.dialog.EnterPhoneNumberDialog;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.MobileFeeOrderAdapter;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.base.LoadViewHolder;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.QqUtils;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 我的话费订单页面
 */
public class MyTelephoneCharges extends BaseActivity implements View.OnClickListener {

    /**
     * Order list, set up with a vertical layout manager and the adapter in initViews.
     */
    private RecyclerView orderList;
    private MobileFeeOrderAdapter orderAdapter;
    /**
     * Overlay for the loading, empty and failed states. It wraps the rl_root view and is created
     * in initViews.
     */
    private LoadViewHolder stateView;

    /**
     * Zero-based index of the next page to request. onOrdersLoaded increments it after a page
     * whose hasmore is true, and a MenuEvent resets it to 0.
     */
    private int page = 0;
    /**
     * Backing list given to MobileFeeOrderAdapter in initViews. The refresh handler clears it
     * directly.
     */
    private List<MobileFeeOrder> orders = new ArrayList<>();

    private void onOrdersLoaded(JSONObject jsonObject) {
        // Defaults apply when fields are missing: hasmore reads as false and data as an empty
        // string.
        boolean hasMore = JsonUtils.getBoolean(jsonObject, "hasmore", false);
        String data = JsonUtils.getString(jsonObject, "data", "");
        List<MobileFeeOrder> orders = JsonUtils2.parseList(data, MobileFeeOrder.class);
        // An empty result shows the empty state only for the first page. For a later page the
        // orders already shown stay as they are, and page does not change.
        if (CollectionUtils.isEmpty(orders)) {
            if (page == 0) {
                stateView.showEmpty();
            }

            return;
        }

        orderAdapter.addData(orders);
        // With hasmore the next request asks for page + 1 and the adapter is told that more may
        // follow; without it the adapter is told the data has ended.
        if (hasMore) {
            page++;
            orderAdapter.loadMoreComplete();
        } else {
            orderAdapter.loadMoreEnd();
        }

        // Reached only when at least one order arrived, so the list replaces the loading state.
        stateView.hide();
    }

    private void loadOrders() {
        RequestUrl request = NetworkApi.getMobileFeeOrders(page);

        // The body is an empty JSON object; the page number is passed into the RequestUrl built by
        // getMobileFeeOrders.
        JSONObject jsonObject = new JSONObject();
        DuoHttpRequestFactory.newJsonRequest()
                .asyncJsonPostEncrypt(request, jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        // A reply that arrives after the screen has started closing is dropped.
                        if (jsonObject != null && !isFinishing() && !isDestroyed()) {
                            onOrdersLoaded(jsonObject);
                        }
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        // On failure the content is replaced by a retry state. Retry goes through
                        // initListeners, which shows loading again and requests the same page.
                        stateView.showFailed(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initListeners();
                            }
                        });
                    }
                });
    }

    /**
     * Accepts any Context; LotteryActivity and LotteryActivityXcoin both pass themselves.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyTelephoneCharges.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_telephone_charges;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back only finishes this screen; there is no running state to guard here.
                finish();
                break;
            case R.id.tv_chat_kefu:
                AnalyticsManager.Ins_Analytics.sendEvent("event_streamer_banner", "chat_qq");
                // 联系客服
                QqUtils.openChat(this, "1000000001");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the theme status bar colour and clears the light-bar flag set in
        // beforeContentView.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        EventBus.cancelEventDelivery(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // A MenuEvent triggers a full reload: the list is emptied, page goes back to 0 and the
        // first page is requested again, without showing the loading state.
        if (event instanceof MenuEvent) {
            // 刷新页面
            if (orderAdapter != null) {
                orders.clear();
                orderAdapter.notifyDataSetChanged();
            }
            page = 0;
            loadOrders();
        }
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void initListeners() {
        // The loading state is shown before the first request; the retry path in loadOrders also
        // comes back through here.
        stateView.showLoading();
        loadOrders();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registration happens before the adapter is created below, which is why onMessageEvent
        // checks orderAdapter for null.
        EventBus.registerIfNeeded(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_chat_kefu).setOnClickListener(this);

        orderList = (RecyclerView) findViewById(R.id.rv_list);

        View rootView = findViewById(R.id.rl_root);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        orderList.setLayoutManager(manager);
        orderAdapter = new MobileFeeOrderAdapter(orders);
        orderList.setAdapter(orderAdapter);

        // Must exist before initListeners calls showLoading and before any request reply uses it.
        stateView = new LoadViewHolder(rootView);

        orderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                switch (id) {
                    case R.id.tv_exchange_now:
                        // 立即兑换
                        if (position < 0 || position > orders.size() - 1) {
                            return;
                        }

                        // The chosen order is stored in UserManager and is not passed to the
                        // dialog as an argument.
                        UserManager.getInstance().setMobileFeeOrder(orders.get(position));
                        EnterPhoneNumberDialog dialog = EnterPhoneNumberDialog.newInstance();
                        dialog.show(getSupportFragmentManager(), "EnterPhoneNumberDialog");
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
