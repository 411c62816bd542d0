/*
 * Lets the user buy coins through WeChat Pay and then confirms the purchase with the server. A
 * click on the charge button initializes the payment manager and checks that the WeChat channel is
 * usable. It then asks the server to create an order for product 1 and passes the server's
 * response straight to the payment manager. The static order polling re-queries the order status
 * until it reports success or its retry count runs out. It then reports the result through a
 * dialog on whichever activity is current, falling back to a toast.
 */
package com.melnodex.oldboy.ui.view.coin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.view.View;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.ActivityUtil;
import com.melnodex.oldboy.utils.TextSpanUtils;
import com.melnodex.pay.PayChannel;
import com.melnodex.pay.PayManager;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {
    /**
     * Each call spends one retry. With retryCount 3 and a non-zero status every time, it queries
     * three times, and the fourth call, made with 0, shows the failure tip without querying; a
     * start value of 0 or less shows the tip at once. Polling also ends without any dialog on a
     * null response, a response without status, a JSON error, or a network error, which only
     * toasts.
     */
    public static void queryOrderStatus(final int retryCount, final String orderId) {
        if (retryCount <= 0) {
            showRechargeFailedTip();
            return;
        }

        // sleep 500ms before next query
        try {
            // This is a plain sleep, not a scheduled delay, so it blocks whichever thread calls
            // this method, including calls made again from the result callback.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final RequestUrl orderCheckUrl = NetworkApi.checkXcoinOrder();
        JSONObject jsonObject = new JSONObject();
        try {
            // A null order id is sent as an empty string rather than being left out.
            jsonObject.put("order_id", com.melnodex.common.util.StringHelper.valueOrDefault(orderId, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(orderCheckUrl, jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject response) {
                try {
                    if (response != null && response.has("status")) {
                        int status = JsonUtils.getInt(response, "status", -1);
                        // Any status other than 0 is treated as not yet paid and spends a retry.
                        if (status == 0) {
                            // charge succeeded
                            String coinAmount = JsonUtils.getString(response, "inc_coin");
                            showRechargeSuccess(coinAmount);
                        } else {
                            queryOrderStatus(retryCount - 1, orderId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                if (StringUtils.isEmpty(error.message)) {
                    CustomToast.show("请求失败");
                } else {
                    CustomToast.show(error.message);
                }
            }
        });
    }

    private static void showRechargeFailedTip() {
        // A static method has no activity of its own, so the dialog attaches to whatever activity
        // the application reports as current; if that one is destroyed, a toast is shown instead.
        final Activity activity = App.getApp().getCurrentActivity();
        if (!ActivityUtil.isActivityDestroyed(activity)) {
            new CommonDialog.Builder(activity).setMessage("如果支付成功充值失败，请联系客服解决")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButtonColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                    .setLeftButton("确定", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            CustomToast.show("如果支付成功充值失败，请联系客服解决");
        }
    }

    private static void showRechargeSuccess(String coinAmount) {
        final Activity activity = App.getApp().getCurrentActivity();
        if (!ActivityUtil.isActivityDestroyed(activity)) {
            // With coinAmount "100", the message becomes "您已成功充值 100 多多币", and the "100 多多币" part
            // is passed to the span helper together with the coin price color.
            String coinSpan = coinAmount + " 多多币";
            String rawMessage = "您已成功充值 " + coinSpan;
            Spannable rechargeMsg = TextSpanUtils.createHighlightSpannable(rawMessage,
                    coinSpan,
                    ContextCompat.getColor(activity.getApplicationContext(), R.color.dd_coin_price_color),
                    0,
                    false);
            new CommonDialog.Builder(activity).setTitle("充值成功")
                    .setMessage(rechargeMsg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButtonColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                    .setLeftButton("确定", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            CustomToast.show("支付成功");
        }
    }

    private void prepareData() {

    }

    public void payWithWechat(final int xcoinProductId) {

        // The loading dialog is dismissed on every path below: after the pay hand-off, after a
        // null response, and on a network error.
        LoadingDialog.showLoadingWithMessage(this, "正在生成订单");
        final RequestUrl makeXcoinOrderUrl = NetworkApi.makeXcoinOrder();
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("pay_channel", "Weixin");
            // The product id is sent as a string, so 1 becomes "1".
            requestJson.put("id", String.valueOf(xcoinProductId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(makeXcoinOrderUrl, requestJson, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject response) {
                if (response != null) {
                    try {
                        // The whole order response goes to the payment manager unparsed, and any
                        // exception it throws is reported to the user as a failed order creation.
                        PayManager.getInstance().pay(RechargeActivity.this, PayChannel.Wx, response);
                    } catch (Exception e) {
                        CustomToast.show("订单生成失败");
                    }
                } else {
                    CustomToast.show("服务异常");
                }
                LoadingDialog.dismissLoading();
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                LoadingDialog.dismissLoading();

                if (StringUtils.isEmpty(error.message)) {
                    CustomToast.show("订单生成失败");
                } else {
                    CustomToast.show(error.message);
                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.btn_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is initialized on every click, before the availability check; when
                // WeChat is unavailable the click does nothing more and no order is created.
                final PayManager payManager = PayManager.getInstance();
                payManager.init(RechargeActivity.this, "YOUR_WX_APP_ID");
                if (!payManager.isChannelAvailable(RechargeActivity.this, PayChannel.Wx)) {
                    return;
                }
                payWithWechat(1);
            }
        });
    }

    @Override
    protected void initListeners() {
        prepareData();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }
}
