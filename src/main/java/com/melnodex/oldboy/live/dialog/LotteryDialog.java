/*
 * Full-screen task-lottery dialog. For a logged-in user it fills today's task progress from
 * DataManager beside a LotteryView, which calls back through LotteryListener when it needs a
 * login. It registers with EventBus while its view is built and unregisters on dismiss. A
 * LoginSuccessEvent received while open therefore swaps the login prompt for the chance panel and
 * reloads the counters. Login uses PhoneLoginUtils when its environment is available, otherwise
 * UserLoginDialog.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.live.view.LotteryView;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.UserLoginDialog;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LotteryDialog extends DialogFragment
        implements LotteryView.LotteryListener, View.OnClickListener {

    private View rootView;
    private LotteryView lotteryView;
    private TextView watchLbcStateView;
    private TextView commentStateView;
    private TextView praiseStateView;
    private TextView giftCountView;
    private View chanceLayout;
    private View loginLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DDDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_lottery, container);
        // initData writes into the views found by initView, so this order is required.
        initView();
        initData();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists only from onStart, so the full-screen size and centring are
        // applied here rather than in onCreateView.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCancelable(true);
    }

    private void initView() {
        // Registered here and unregistered in onDismiss.
        EventBus.register(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        lotteryView = (LotteryView) rootView.findViewById(R.id.iv_lottery_view);
        watchLbcStateView = (TextView) rootView.findViewById(R.id.tv_prize_watchlbc_state);
        commentStateView = (TextView) rootView.findViewById(R.id.tv_prize_comment_state);
        praiseStateView = (TextView) rootView.findViewById(R.id.tv_prize_praise_state);
        giftCountView = (TextView) rootView.findViewById(R.id.tv_send_gift_cnt);
        chanceLayout = rootView.findViewById(R.id.ll_get_chance);
        loginLayout = rootView.findViewById(R.id.ll_login);
        loginLayout.setOnClickListener(this);
        lotteryView.setListener(this);
        boolean isLogIn = UserManager.getInstance().isLoggedIn();
        // Exactly one of the chance panel and the login prompt is visible, chosen by the login
        // state.
        chanceLayout.setVisibility(isLogIn ? View.VISIBLE : View.GONE);
        loginLayout.setVisibility(isLogIn ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        // When logged out the counters keep their layout text. They are filled later by
        // onMessageEvent after a login.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        // Each one-off daily task that is already done shows "1/1" in the theme colour. A
        // watch-prize count above 1 is still shown as "1/1".
        if (DataManager.isCommentPrizedToday()) {
            commentStateView.setText("1/1");
            commentStateView.setTextColor(getResources().getColor(R.color.theme_color));
        }

        if (DataManager.isPraisePrizedToday()) {
            praiseStateView.setText("1/1");
            praiseStateView.setTextColor(getResources().getColor(R.color.theme_color));
        }

        if (DataManager.getTodayWatchLbcPrizeCount() >= 1) {
            watchLbcStateView.setText("1/1");
            watchLbcStateView.setTextColor(getResources().getColor(R.color.theme_color));
        }

        // Gift count has three cases. At 0 the layout text stays. From 1 to 9 the text is "n/10"
        // in the default colour, for example 3 gives "3/10". At 10 or more it is capped at "10/10"
        // and highlighted, for example 15 gives "10/10".
        int giftCount = DataManager.getTodaySendGiftCount();
        if (giftCount >= 10) {
            giftCountView.setText("10/10");
            giftCountView.setTextColor(getResources().getColor(R.color.theme_color));
        } else if (giftCount >= 1) {
            giftCountView.setText(String.format("%d/10", giftCount));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The window is closed by the time this runs, so a close while a draw result is pending
        // goes through too, with a hint.
        if (lotteryView.getIsRunning()) {
            CustomToast.showHint("正在获取抽奖结果，请稍后");
        }
        // Pairs with the register call in initView, so no events reach a closed dialog.
        EventBus.unregister(this);
        super.onDismiss(dialog);
    }

    /**
     * Delivered on the main thread, so the views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // All other event types are ignored.
        if (event instanceof LoginSuccessEvent) {
            chanceLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            initData();
        }
    }

    /**
     * 登陆
     */
    @Override
    public void onLoginRequired() {
        // The analytics event below is sent on both login paths, tagging the entry as the
        // live-room wheel.
        if (PhoneLoginUtils.getInstance().isEnvAvailable()) {
            PhoneLoginUtils.getInstance().login(10003);
        } else {
            UserLoginDialog.newInstance().
                    show(getChildFragmentManager(), "UserLoginDialog");
        }
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "直播间转盘");
    }

    /**
     * A request for more chances from the wheel is not acted on here.
     */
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
                // The login row reuses the wheel's login path, including its analytics event.
                onLoginRequired();
                break;
        }
    }
}
