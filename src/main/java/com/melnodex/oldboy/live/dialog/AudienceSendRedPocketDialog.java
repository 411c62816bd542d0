/*
 * Lets a viewer set up and send a coin red pocket into the current streamer's room. The amount per
 * share, the number of winners and the countdown length are each picked in an
 * XcoinRedPocketSelectDialog. initView finds the views, and initData, which uses them, fills in
 * the default values and the send-button total. Sending first checks the user's coin balance
 * against amount times shares and opens ChargeDialog when it falls short. Otherwise sendRedPocket
 * posts the request, writes the returned balance to the user data and announces it on the event
 * bus.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.live.roomutil.commondef.SysRedevlpInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONObject;

public class AudienceSendRedPocketDialog extends BaseFragmentDialog implements View.OnClickListener {
    /**
     * Log tag for the server response.
     */
    public static final String TAG = "SendXcoinRedPocketDialog";

    private TextView eachXcoinView;

    private TextView winCountView;

    private TextView countDownView;

    private TextView titleView;

    private TextView sendButton;

    /**
     * Each index is the position last picked in the select dialog and is passed back to it as the
     * preselected item. It is updated together with the matching value below.
     */
    private int eachXcoinIndex = 0;
    private int winCountIndex = 8;
    private int countDownIndex = 1;

    /**
     * The defaults give a total of 5 × 10 = 50 coins and a three-minute countdown.
     */
    private int eachXcoinAmount = 5;
    private int shareCount = 10;
    private int countDownMinutes = 3;

    private SysRedevlpInfo sysRedInfo;

    @Override
    protected void initData() {
        // Relies on initView having already run, since every view used here is looked up there.
        titleView.getPaint().setFakeBoldText(true);

        eachXcoinView.setText(String.format("%d 戏币", eachXcoinAmount));
        eachXcoinView.setOnClickListener(this);
        eachXcoinView.getPaint().setFakeBoldText(true);

        winCountView.setText(String.format("%d 人", shareCount));
        winCountView.getPaint().setFakeBoldText(true);
        winCountView.setOnClickListener(this);

        sendButton.getPaint().setFakeBoldText(true);
        sendButton.setOnClickListener(this);
        // The button shows the total cost, amount per share times shares, which is 50 with the
        // defaults.
        sendButton.setText(String.format("发红包（共%d戏币）", eachXcoinAmount * shareCount));

        countDownView.setText(String.format("%d 分钟", countDownMinutes));
        countDownView.setOnClickListener(this);
        countDownView.getPaint().setFakeBoldText(true);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View closeView = rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        View countDownIv = rootView.findViewById(R.id.iv_count_down);
        countDownIv.setOnClickListener(this);
        View winCountIv = rootView.findViewById(R.id.iv_win_count);
        winCountIv.setOnClickListener(this);

        View eachXcoinIv = rootView.findViewById(R.id.iv_each_xcoin);
        eachXcoinIv.setOnClickListener(this);

        eachXcoinView = rootView.findViewById(R.id.tv_each_red_xcoin);

        winCountView = rootView.findViewById(R.id.tv_win_count);

        sendButton = rootView.findViewById(R.id.btn_send);

        countDownView = rootView.findViewById(R.id.tv_count_down_time);

        titleView = rootView.findViewById(R.id.tv_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audience_send_redpocket;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.tv_count_down_time:
            // The label and its icon open the same picker, here for the countdown.
            case R.id.iv_count_down:
                showSelectDialog(XcoinRedPocketSelectDialog.SELECT_COUNT_DOWN, countDownIndex);
                break;

            case R.id.tv_each_red_xcoin:
            case R.id.iv_each_xcoin:
                showSelectDialog(XcoinRedPocketSelectDialog.SELECT_EACH_RED_XCOIN, eachXcoinIndex);
                break;

            case R.id.tv_win_count:
            case R.id.iv_win_count:
                showSelectDialog(XcoinRedPocketSelectDialog.SELECT_WIN_USER_COUNT, winCountIndex);
                break;

            case R.id.btn_send:
                // The balance must cover the whole pocket. With 20 per share and 10 shares, a
                // balance below 200 shows a toast, opens ChargeDialog as a child dialog and stops
                // there.
                if(UserManager.getInstance().getUserData().getXcoin() < eachXcoinAmount * shareCount) {
                    CustomToast.showToast("余额不足，请先充值");
                    new ChargeDialog().show(getChildFragmentManager(), "ChargeDialog");
                    return;
                }
                sendRedPocket();
                break;
        }
    }

    private void sendRedPocket() {
        // The loading indicator is closed in both the success and error callbacks.
        LoadingDialog.showLoading(getActivity());
        RequestUrl request = NetworkApi.livebcGiveRedevlp();

        JSONObject body = new JSONObject();
        try {
            body.put("streamer_suid", AppState.enterStreamerSuid);
            body.put("shares", shareCount);
            body.put("ammount_each", eachXcoinAmount);
            // The wait is sent in seconds, so the default of 3 minutes goes out as 180.
            body.put("wait_seconds", countDownMinutes * 60);
            // These three fields are sent the same for every pocket from this dialog; only the
            // three chosen values vary.
            body.put("is_sys_redevlp", 0);
            body.put("participant", 1);
            body.put("password", "");
        } catch (Exception e) {
        }

        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(request, body, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                Logger.debug(TAG, result.toString());
                try {
                    // The balance from the response is stored in the user data and posted as a
                    // BalanceChangeEvent for event bus subscribers.
                    int balance = JsonUtils.getInt(result, "balance");
                    UserManager.getInstance().getUserData().setXcoin(balance);
                    EventBusHelper.post(new BalanceChangeEvent(balance));
                } catch (Exception e) {

                }

                AnalyticsManager.Ins_Analytics.sendEvent("audience_send_redpocket", "success");

                LoadingDialog.dismissLoading();
                CustomToast.showToast("红包发送成功");
                // The dialog closes only on success. On error it stays open with the chosen
                // values, so the user can send again.
                dismiss();
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError httpError) {
                // The server's error message is shown as it is and also sent to analytics.
                CustomToast.showToast(httpError.message);
                LoadingDialog.dismissLoading();
                AnalyticsManager.Ins_Analytics.sendEvent("audience_send_redpocket", "fail");
                AnalyticsManager.Ins_Analytics.sendEvent("audience_send_redpocket_fail", httpError.message);
            }
        });
    }

    private void showSelectDialog(final int selectType, int selectedPos) {
        // The picker opens as a child dialog and gets its callback right after show. selectType is
        // final so the anonymous callback can read it.
        XcoinRedPocketSelectDialog frg = XcoinRedPocketSelectDialog.newInstance(selectType, selectedPos);
        frg.show(getChildFragmentManager(), "XcoinRedPocketSelectDialog");
        frg.setSelectCallback(new XcoinRedPocketSelectDialog.SelectCallback() {
            @Override
            public void onSelect(int pos, int amount) {
                // Stores the picked position and value for the picker type that opened it.
                // Changing the amount or the winner count also refreshes the button total; for
                // example, 20 per share with 10 shares reads 200.
                switch (selectType) {
                    case XcoinRedPocketSelectDialog.SELECT_COUNT_DOWN:
                        countDownIndex = pos;
                        countDownMinutes = amount;
                        countDownView.setText(String.format("%d 分钟", countDownMinutes));
                        break;
                    case XcoinRedPocketSelectDialog.SELECT_EACH_RED_XCOIN:
                        eachXcoinIndex = pos;
                        eachXcoinAmount = amount;
                        eachXcoinView.setText(String.format("%d 戏币", eachXcoinAmount));
                        sendButton.setText(String.format("发红包（共%d戏币）", eachXcoinAmount * shareCount));
                        break;
                    case XcoinRedPocketSelectDialog.SELECT_WIN_USER_COUNT:
                        winCountIndex = pos;
                        shareCount = amount;
                        winCountView.setText(String.format("%d 人", shareCount));
                        sendButton.setText(String.format("发红包（共%d戏币）", eachXcoinAmount * shareCount));
                        break;
                }
            }
        });
    }
}
