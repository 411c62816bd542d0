/*
 * Full-screen paid wheel dialog, built like the task lottery: the same window setup, login prompt,
 * EventBus login refresh and dismiss hint. Instead of task counters, once the user is logged in it
 * fetches wheel products over HTTP and lists them in a horizontal RecyclerView. Tapping a product
 * starts a spin on LotteryViewXcoin with that product's id and xcoin amount. When logged out, no
 * request is made until a LoginSuccessEvent arrives.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.live.roomutil.commondef.WheelGameProductBean;
import com.melnodex.oldboy.live.view.LotteryViewXcoin;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.WheelGameProductAdapter;
import com.melnodex.oldboy.ui.dialog.UserLoginDialog;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryDialogXcoin extends DialogFragment
        implements LotteryViewXcoin.LotteryXcoinListener, View.OnClickListener {

    private View rootView;
    private LotteryViewXcoin lotteryView;
    private View loginLayout;
    private RecyclerView wheelGameList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DDDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because loading the list needs the RecyclerView and
        // the wheel found there.
        rootView = inflater.inflate(R.layout.dialog_lottery_xcoin, container);
        initView();
        initData();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are only reachable once the dialog exists, hence onStart.
        // setCancelable(true) lets back and outside taps close it.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCancelable(true);
    }

    private void initView() {
        EventBus.register(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        lotteryView = (LotteryViewXcoin) rootView.findViewById(R.id.iv_lottery_view);
        loginLayout = rootView.findViewById(R.id.ll_login);
        wheelGameList = rootView.findViewById(R.id.rl_play_wheel_game);
        loginLayout.setOnClickListener(this);
        lotteryView.setListener(this);
        boolean isLogIn = UserManager.getInstance().isLoggedIn();
        // Unlike the task lottery, there is no chance panel: only the login prompt is toggled.
        loginLayout.setVisibility(isLogIn ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        loadWheelGames();
    }

    private void loadWheelGames() {
        RequestUrl request = NetworkApi.getWheelGameProduct();
        // The request is asynchronous. Errors are ignored, which leaves the list empty.
        DuoHttpRequestFactory.newJsonRequest().asyncGet(request, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                if (result == null) {
                    return;
                }
                // The response can arrive after the dialog has closed. This check stops it from
                // touching views or getActivity() on a fragment that is no longer attached.
                if (isDetached() || !isAdded()) {
                    return;
                }
                // Expects {"data": [...]}. A missing or non-array "data" shows nothing.
                JSONArray array = JsonUtils.getJSONArray(result, "data");
                if (array != null) {
                    // fastjson maps each array element onto a WheelGameProductBean.
                    List<WheelGameProductBean> products = JSON.parseArray(array.toString(), WheelGameProductBean.class);
                    showWheelGames(products);
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {

            }
        });
    }

    /**
     * Builds a new layout manager and adapter on every call, so a second load, such as after a
     * login event, replaces the list instead of appending to it.
     */
    private void showWheelGames(final List<WheelGameProductBean> products) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wheelGameList.setLayoutManager(layoutManager);
        BaseQuickAdapter<WheelGameProductBean, BaseViewHolder> adapter = new WheelGameProductAdapter(products);
        wheelGameList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter is built from this same list, so the click position indexes it
                // directly.
                WheelGameProductBean product = products.get(position);
                // The product id and xcoin price go to the wheel, and the price is also sent as
                // the analytics value, as a string.
                lotteryView.startPlay(product.id, product.xcoin);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_PLAY_XCOIN_WHEEL_GAME",
                        product.xcoin + "");
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // As in the task lottery: a close while a paid spin waits for its result goes through,
        // with the hint.
        if (lotteryView.getIsRunning()) {
            // Shown only when a spin is still in progress at close.
            CustomToast.showHint("正在获取抽奖结果，请稍候");
        }
        // Pairs with the register call in initView.
        EventBus.unregister(this);
        super.onDismiss(dialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof LoginSuccessEvent) {
            // Hides the prompt and fetches the product list now that a user is present.
            loginLayout.setVisibility(View.GONE);
            initData();
        }
    }

    /**
     * 登陆
     */
    @Override
    public void onLoginRequired() {
        if (PhoneLoginUtils.getInstance().isEnvAvailable()) {
            // The analytics event below is sent on both login paths.
            PhoneLoginUtils.getInstance().login(10003);
        } else {
            UserLoginDialog.newInstance().
                    show(getChildFragmentManager(), "UserLoginDialog");
        }
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "直播间转盘");
    }

    @Override
    public void onChancesRequired() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.ll_login:
                // The login row goes through the same path as a wheel-triggered login.
                onLoginRequired();
                break;
            default:
                break;
        }
    }
}
