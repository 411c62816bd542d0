/*
 * Lazily created singleton that routes a payment to the handler for its channel and holds the app
 * id that the WeChat wrapper reads. init stores the app id and registers the WeChat API, so it
 * must run before pay or any availability check. Each call builds a fresh handler through
 * createHandler, and pay goes ahead only when that handler reports itself available.
 */
package com.melnodex.pay;

import android.app.Activity;

import org.json.JSONObject;

public class PayManager {

    public static final String KEY_IS_SUCCESS = "key_is_success";
    public static final String KEY_PAY_CHANNEL = "key_pay_channel";

    /**
     * Written by WxApiWrapper.sendPayRequest from the order_id field, so it holds only the most
     * recent request's order.
     */
    public static String ORDER_ID;

    private static class InstanceHolder {
        private static final PayManager instance = new PayManager();
    }

    private PayManager() {
    }

    public static PayManager getInstance() {
        return InstanceHolder.instance;
    }

    private static PayHandler createHandler(PayChannel channel) {
        if (channel == PayChannel.Wx) {
            return new WxPayHandler();
        }
        else if (channel == PayChannel.Ali) {
            return new NoopPayHandler();
        }
        return null;
    }

    public boolean isChannelAvailable(Activity activity, PayChannel payChannel) {
        PayHandler handler = createHandler(payChannel);
        if (handler != null) {
            return handler.isAvailable(activity);
        }
        else {
            return false;
        }
    }

    private String appId = "";

    public String getAppId() {
        return appId;
    }

    public void init(Activity host, String appId) {
        this.appId = appId;
        //注册微信
        WxApiWrapper.create(host).register();
    }

    public void pay(Activity host, PayChannel channel, JSONObject data) {
        PayHandler handler = createHandler(channel);
        if (handler != null && handler.isAvailable(host)) {
            handler.pay(host, data);
        }
    }
}
