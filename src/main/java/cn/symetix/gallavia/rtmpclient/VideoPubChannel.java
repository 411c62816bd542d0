/*
 * Publishes video through manager2: pushed frames and size changes are sent with the cid and sid
 * parsed from mFinger, which default to 0 when missing or unparsable. Once stopChannel sets
 * shouldStop, both forwarding methods drop their calls. isConnected reports false when there is no
 * manager2.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

public class VideoPubChannel extends Channel implements PubInterface {
	
	public VideoPubChannel(String url, String[] finger) {
		super(url, finger);
	}

	@Override
	public boolean isConnected() {
		if (manager2 != null) {
			int cid = 0;
			if (!TextUtils.isEmpty(mFinger.get("cid"))) {
				try {
					cid = Integer.parseInt(mFinger.get("cid"));
				} catch (Exception e) {
					// Unlike the other methods, an unparsable cid is reported as not connected
					// rather than falling back to 0.
					return false;
				}
			}
			return manager2.isConnected(cid);
		} else {
			return false;
		}
	}
	@Override
	public void startChannel() {
	}
	
	@Override
	public void stopChannel() {
		int sid = 0, cid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {

			}
		}
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				cid = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {

			}
		}
		// Setting the flag makes later pushdata and updateVideoSize calls return without
		// forwarding.
		shouldStop = true;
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
	public void updateVideoSize(VideoSize insize, VideoSize outsize,
			int bitrate, int fps) {
		int sid = 0, cid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {

			}
		}
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				cid = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {

			}
		}
		// Sizes are read from insize and outsize directly, so both must be non-null when manager2
		// is set and the channel is running.
		if(manager2 != null && !shouldStop) {
			manager2.changeInputConfig(cid, sid, false, insize.width, insize.height, 
					outsize.width, outsize.height, bitrate, fps);
		}
	}

	@Override
	public void pushdata(byte[] data, int size) {
	}

	@Override
	public void pushdata(byte[] data, int size, long timer, boolean key) {
		int sid = 0, cid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {

			}
		}
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				cid = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {

			}
		}
		if(manager2 != null && !shouldStop) {
			// The timestamp and key-frame flag pass through unchanged.
			manager2.pushdata(cid, sid, false, data, size, timer, key);
		}
	}
}
