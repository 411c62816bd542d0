/*
 * Records to a local file instead of a server. It creates local audio and video channels (sid 2,
 * cid 2), binds each to the RtmpClientManager2 singleton and starts them. It then starts the
 * manager and, when asked, begins file recording. startLocalFile clears the pause flag and passes
 * the stored frame sizes with VIDEO_BITRATE to the manager. stopRtmpClient stops both channels,
 * the connection and the file.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.LocalAudioPubChannel;
import cn.symetix.gallavia.rtmpclient.LocalVideoPubChannel;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;

import com.melnodex.oldboy.log.Logger;

public class LocalRtmpClient extends RtmpClient {

	public String mSaveFile = null;
	//视频码率
	public static int VIDEO_BITRATE = 6000000;
	
	public LocalRtmpClient(String savefile) {
		mSaveFile = savefile;
	}

	@Override
	public void initRtmpClient(boolean startLocal) throws Exception {
		LocalAudioPubChannel aChannel = new LocalAudioPubChannel("local", null);
		aChannel.setSid(2);
		aChannel.setCid(2);
		LocalVideoPubChannel vChannel = new LocalVideoPubChannel("local", null);
		// These are the same values as the base class defaults for mBitRate and mQuality.
		vChannel.setOutQuality(-1, 0);
		vChannel.setSid(2);
		vChannel.setCid(2);

		RtmpClientManager2 manager = RtmpClientManager2.getInstance();

		Logger.log("luolei", "audiochannel sid: " + aChannel.getSid() + "; cid: " + aChannel.getCid());
		if (mAudioInput != null) {
			mAudioInput.stop();
			mAudioInput = null;
		}
		// The channel is bound to the manager directly here, since no Client or NetStream is
		// registered.
		aChannel.updateManager(manager);
		mAudioInput = aChannel;
		aChannel.startChannel();

		Logger.log("luolei", "videochannel sid: " + vChannel.getSid() + "; cid: " + vChannel.getCid());
		if (mVideoInput != null) {
			mVideoInput.stop();
			mVideoInput = null;
		}
		vChannel.updateManager(manager);
		mVideoInput = vChannel;
		vChannel.startChannel();

		manager.startManager();

		// With false, channels run but nothing is written until startLocalFile is called.
		if (startLocal) {
			startLocalFile();
		}
	}
	
	public void startLocalFile() {
		RtmpClientManager2 manager = RtmpClientManager2.getInstance();
		// Without this, pushVideo would keep dropping frames after an earlier pausePush.
		resumePush();
		Logger.log("RtmpClientVideoEncoder", "startLocalFile: " + mSaveFile);
		// Sizes come from initInOutVideo or updateInOutVideo and stay 0 if neither was called.
		manager.startLocalFile(mSaveFile,mWidth,mHeight,mOutWidth,mOutHeight,0,0, VIDEO_BITRATE);
	}

	@Override
	public void stopRtmpClient() {
		if (mAudioInput != null) {
			mAudioInput.stop();
			mAudioInput = null;
		}
		if (mVideoInput != null) {
			mVideoInput.stop();
			mVideoInput = null;
		}
		RtmpClientManager2.getInstance().stopConnect(-1);
		// 停止视频文件录制
		RtmpClientManager2.getInstance().stopLocalFile();
		Logger.log("luolei", "stopRtmpClient");
	}
}
