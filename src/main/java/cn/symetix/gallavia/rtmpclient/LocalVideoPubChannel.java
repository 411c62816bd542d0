/*
 * Publishes video frames through the attached RtmpClientManager2 by calling localpushdata, using a
 * stream id read from the mFinger map. Pushes are accepted only while a manager is set and
 * stopChannel has not yet raised the shouldStop flag.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

public class LocalVideoPubChannel extends Channel implements PubInterface {
	private static final String TAG = "LocalVideoPubChannel";
	
	public LocalVideoPubChannel(String url, String[] finger) {
		super(url, finger);
	}
	
	@Override
	public boolean isConnected() {
		// With no manager there is nowhere to push, so the channel reports as disconnected
		// whatever the map holds.
		if(manager2 == null) {
			return false;
		}
		// a cid that is set must be numeric
		String scid = mFinger.get("cid");
		if(!TextUtils.isEmpty(scid)) {
			try {
				int id = Integer.parseInt(scid);
			} catch(Exception ex) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void pushdata(byte[] data, int size) {

	}

	@Override
	public void pushdata(byte[] data, int size, long timestamp, boolean iskey) {
		// The stream id falls back to 0 when "sid" is empty or not an integer, so "7" gives 7
		// while "abc" gives 0.
		int sid = 0;
		String ssid = mFinger.get("sid");
		if(!TextUtils.isEmpty(ssid)) {
			try {
				sid = Integer.parseInt(ssid);
			} catch(Exception ex) {

			}
		}
		String scid = mFinger.get("cid");
		if(!TextUtils.isEmpty(scid)) {
			try {
				int id = Integer.parseInt(scid);
			} catch(Exception ex) {

			}
		}
		// Frames are dropped once stopChannel has set shouldStop; the false argument marks them as
		// video for the native side.
		if(manager2 != null && !shouldStop) {
			manager2.localpushdata(sid, false, data, size, timestamp, iskey);
		}
	}
	
	@Override
	public void start() {
		startChannel();
	}
	
	@Override
	public void stop() {
		stopChannel();
	}

	@Override
	public void startChannel() {
	}

	@Override
	public void stopChannel() {

		String ssid = mFinger.get("sid");
		if(!TextUtils.isEmpty(ssid)) {
			try {
				int id = Integer.parseInt(ssid);
			} catch(Exception ex) {

			}
		}
		String scid = mFinger.get("cid");
		if(!TextUtils.isEmpty(scid)) {
			try {
				int id = Integer.parseInt(scid);
			} catch(Exception ex) {

			}
		}
		// Setting this flag is what makes later pushdata calls drop their frames.
		shouldStop = true;
	}
	
	@Override
	public void updateVideoSize(VideoSize last, VideoSize VideoSize, int width, int height) {
		
	}
}
