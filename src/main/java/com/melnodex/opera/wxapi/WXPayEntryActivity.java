/*
 * Receives the WX API's pay result. onCreate, and onNewIntent for a reused activity, hand the
 * incoming intent to an IWXAPI built with PayManager's app id, which then calls onResp. onResp
 * shows a toast for failure or cancel and sends analytics events for every outcome. On success it
 * also posts an OrderResultEvent carrying PayManager.ORDER_ID. The activity always finishes after
 * one response.
 */
package com.melnodex.opera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.OrderResultEvent;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.pay.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private IWXAPI wxApi;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, PayManager.getInstance().getAppId());
        wxApi.handleIntent(getIntent(), this);
    }
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean success = false;
		// Only pay-type responses are read; a null or other response is logged as an empty
		// response and never counts as success.
		if(resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Logger.debug(TAG, "onResp errCode = " + resp.errCode);
			
			// errCode 0 is the only success. -1 and -2 each get their own toast and event, and
			// every pay response also logs its raw code.
			if(resp.errCode == 0) {
				success = true;
			}
			
			if(resp.errCode == -1) {
				CustomToast.show("支付失败");
				AnalyticsManager.Ins_Analytics.sendEvent("event_charge", "sdk支付失败");
			} else if(resp.errCode == -2) {
				CustomToast.show("支付失败，您已取消支付~");
				AnalyticsManager.Ins_Analytics.sendEvent("event_charge", "SDK支付取消");
			}
			AnalyticsManager.Ins_Analytics.sendEvent("event_charge", "error_code"+resp.errCode);
		}else{
			AnalyticsManager.Ins_Analytics.sendEvent("event_charge", "WxAppEmptyResp");
		}
		
	
		if(success) {
			AnalyticsManager.Ins_Analytics.sendEvent("event_charge", "SDK支付成功");
			// Posted with postSticky; failed, cancelled or non-pay responses post no event.
			EventBus.postSticky(new OrderResultEvent(5, PayManager.ORDER_ID));
		}
		
		// Reached on every path, so the activity never stays open after a response.
		finish();
	}
}
