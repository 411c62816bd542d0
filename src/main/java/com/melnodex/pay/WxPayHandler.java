/*
 * Sends WeChat payment requests, and reports availability from whether the client is installed,
 * showing a toast when it is not.
 */
package com.melnodex.pay;

import android.app.Activity;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CustomToast;

import org.json.JSONObject;

public class  WxPayHandler implements PayHandler {

    private static final String TAG = "d";

    @Override
    public void pay(Activity activity, JSONObject params) {
        WxApiWrapper.create(activity).sendPayRequest(params);
        AppLog.debug(TAG, "wx pay call app");
    }

    @Override
    public boolean isAvailable(Activity activity) {
        // Builds a fresh wrapper for each check; a null API also makes isInstalled return false.
        WxApiWrapper wrapper =  WxApiWrapper.create(activity);
        if(wrapper == null || !wrapper.isInstalled()){
            CustomToast.show("您未安装微信客户端或当前微信版本太低");
            return false;
        }
        return true;
    }

}
