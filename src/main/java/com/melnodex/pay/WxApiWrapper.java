/*
 * Wraps the WeChat SDK API object to register the app, check that the client is installed and send
 * a payment request built from a JSON object. Each create call builds a new API object with the
 * app id PayManager holds and replaces the static instance. If creation throws, the wrapper keeps
 * a null API, and every method then does nothing or returns false.
 */
package com.melnodex.pay;

import android.app.Activity;

import com.melnodex.base.log.AppLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import com.melnodex.oldboy.utils.JsonUtils;

public class WxApiWrapper {

    private static final String TAG = "e";

    private static WxApiWrapper instance;
    private IWXAPI api = null;

    private WxApiWrapper(IWXAPI api) {
        this.api = api;
    }

    public static WxApiWrapper create(Activity host) {
        IWXAPI api = null;
        // Uses whatever app id PayManager holds at this moment, so PayManager.init must have
        // stored it first.
        try {
            api = WXAPIFactory.createWXAPI(host, PayManager.getInstance().getAppId());
        } catch (Exception e) {

        }
        instance = new WxApiWrapper(api);
        return instance;
    }

    public void sendPayRequest(JSONObject json) {
        if (api == null || json == null) return;
        try {

            PayReq req = new PayReq();
            // 微信APP ID
            req.appId = PayManager.getInstance().getAppId();
            // 微信支付商户号
            req.partnerId = JsonUtils.getString(json, "partner_id", "");
            // 预支付订单
            req.prepayId = JsonUtils.getString(json, "prepay_id", "");
            // Defaults to Sign=WXPay when the JSON lacks pkgvalue; the other fields default to
            // empty strings.
            req.packageValue = JsonUtils.getString(json, "pkgvalue", "Sign=WXPay");
            // 随机串
            req.nonceStr = JsonUtils.getString(json, "noncestr", "");
            // 时间戳
            req.timeStamp = JsonUtils.getString(json, "timestamp", "");

            req.sign = JsonUtils.getString(json, "sign", "");

            // Stored in the shared PayManager.ORDER_ID before the request is sent, overwriting any
            // earlier order.
            PayManager.ORDER_ID = JsonUtils.getString(json, "order_id", "");

            api.sendReq(req);

        } catch (Exception e) {
            AppLog.error(TAG, "callWxPay error");
        }
    }

    /**
     * 是否安装了WXApp客户端
     */
    public boolean isInstalled() {
        if(api == null) {
            return false;
        }
        try {
            return api.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 向微信端注册API
     */
    public void register() {
        try {
            if (api != null) {
                api.registerApp(PayManager.getInstance().getAppId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
