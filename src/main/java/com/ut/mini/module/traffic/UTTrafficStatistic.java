/*
 * Splits one uid's traffic between mobile and Wi-Fi. It reads a cumulative snapshot from
 * UTTrafficUtils on each connection change and on finish, and passes it to UTPhoneTraffic under
 * the network that was in use. finish builds a result from the totals and then starts a new
 * period.
 */
package com.ut.mini.module.traffic;

import android.content.Context;

import com.alibaba.analytics.core.network.OrientationCallback;
import com.alibaba.analytics.utils.StringUtils;

public class UTTrafficStatistic implements  OrientationCallback{

	private UTPhoneTraffic mPhoneTraffic = new UTPhoneTraffic() ;
	private String mStrCurrentNetwork = "";
	/**
	 * The uid whose counters are read; it stays 0 until setUid is called.
	 */
	private int mUid = 0;

	private void _doTrafficIncrement(String strNetworkState, UTTrafficItem trafficItem) {
		if (trafficItem == null || StringUtils.isEmpty(strNetworkState)){
			return;
		}

		// Only the exact string "Wi-Fi" goes to the Wi-Fi total; any other non-empty type counts
		// as mobile.
		if (strNetworkState.equals("Wi-Fi")) {
			mPhoneTraffic.doWifiIncrement(trafficItem);
		} else {
			mPhoneTraffic.doMobileIncrement(trafficItem);
		}
	}

	/**
	 * reset data
	 */
	private void _reset(){
		mPhoneTraffic.clear();
		UTTrafficItem trafficItem = UTTrafficUtils.getTrafficStatistic(mUid);
		// A fresh snapshot taken right after clearing becomes the baseline for the next period.
		_doTrafficIncrement(mStrCurrentNetwork, trafficItem);
	}

	public synchronized UTGetTrafficStatisticResult finish(){

		UTTrafficItem trafficItem = UTTrafficUtils.getTrafficStatistic(mUid);

		_doTrafficIncrement(mStrCurrentNetwork, trafficItem);

		UTGetTrafficStatisticResult result = new UTGetTrafficStatisticResult(mPhoneTraffic);
		_reset();

		return result;
	}

	@Override
	public synchronized void onConnectionChange(Context context,
                                                String strNetworkType, String strNetworkSubtype) {

		UTTrafficItem trafficItem = UTTrafficUtils.getTrafficStatistic(mUid);
		if (trafficItem != null) {
			// Traffic since the last snapshot belongs to the network in use before this change.
			// Only when no network is known yet is the new type used.
			if (!StringUtils.isEmpty(mStrCurrentNetwork)) {
				_doTrafficIncrement(mStrCurrentNetwork, trafficItem);
			} else {
				_doTrafficIncrement(strNetworkType, trafficItem);
			}
		}

		mStrCurrentNetwork = strNetworkType;
	}

	public synchronized void setUid(int nUid) {
		mUid = nUid;
	}
}
