/*
 * Same callback activity under the opera package: on close it requests landscape whenever a
 * VideoPlayActivity instance is still set.
 */
package com.melnodex.opera.wxapi;

import android.content.pm.ActivityInfo;

import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
	@Override
	protected void onDestroy() {
		if(VideoPlayActivity.Instance != null){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		super.onDestroy();
	}
}
