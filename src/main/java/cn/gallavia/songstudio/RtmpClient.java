/*
 * Base class for the RTMP publishers; subclasses fill the channel fields in initRtmpClient. As a
 * PutMixData sink it copies each mixed audio chunk to every connected audio channel. Video frames
 * go through an encoder bound to mVideoInput by startVideoNode, and frames are dropped while
 * paused. Size and bitrate settings are stored here for subclasses to use when they build
 * channels.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.garretra.songstudio.RtmpClientVideoEncoder;

public abstract class RtmpClient implements MixDataThread.PutMixData {
	private static String TAG ="RtmpClient";
	protected PubInterface mOnlyAudioInput = null;
	protected PubInterface mAudioInput = null;
	protected PubInterface mVideoInput = null;
	protected int mWidth;
	protected int mHeight;
	protected int mOutWidth;
	protected int mOutHeight;
	private boolean isPause = false;
	protected int mBitRate = -1;
	protected int mQuality = 0;
	private RtmpClientVideoEncoder videoencoder = new RtmpClientVideoEncoder(false);

	public RtmpClient() {

	}

	public abstract void initRtmpClient(boolean startLocal) throws Exception;

	@Override
	public int putMixData(byte[] data, int size) {
		// Channels that are null or not connected are skipped; size is returned even if nothing
		// was sent.
		if (mAudioInput != null && mAudioInput.isConnected() && size > 0) {
			mAudioInput.pushdata(data, size);
		}
		if (mOnlyAudioInput != null && mOnlyAudioInput.isConnected() && size > 0) {
			mOnlyAudioInput.pushdata(data, size);
		}

		return size;
	}

	/**
	 * The pause flag gates only video; audio via putMixData keeps flowing.
	 */
	public void pushVideo(byte[] imgYuv, long time, boolean force) {
		if (videoencoder!=null && !isPause) {
			videoencoder.pushVideo(imgYuv, time, force);
		}
	}
	/**
	 * This does nothing until initRtmpClient has set mVideoInput, so it must come after
	 * initRtmpClient.
	 */
	public void startVideoNode(){
		if (videoencoder!=null && mVideoInput!=null) {
			videoencoder.setPubChannel(mVideoInput);
			videoencoder.startNode();			
		}
	}
	public void stopVideoNode(){
		if (videoencoder!=null) {
			videoencoder.stopNode();
		}
	}

	public void initInOutVideo(int width, int height, int outwidth, int outheight, int bitrate, int quality) {
		mWidth = width;
		mHeight = height;
		mOutWidth = outwidth;
		mOutHeight = outheight;
		mBitRate = bitrate;
		mQuality = quality;
	}

	/**
	 * Unlike initInOutVideo, this also applies the new sizes to an already running video channel.
	 */
	public void updateInOutVideo(int width, int height, int outwidth, int outheight, int bitrate, int quality) {
		mWidth = width;
		mHeight = height;
		mOutWidth = outwidth;
		mOutHeight = outheight;
		mBitRate = bitrate;
		mQuality = quality;
		if (mVideoInput != null) {
			mVideoInput.updateVideoSize(new VideoSize(width, height), new VideoSize(outwidth, outheight), bitrate,
					quality);
		}
	}

	public boolean isSetInOutSize() {
		// All four must be positive. For example, 640x480 in with 0x0 out gives false, so the
		// channel keeps its default size.
		return mWidth > 0 && mHeight > 0 && mOutWidth > 0 && mOutHeight > 0;
	}

	public abstract void stopRtmpClient();
	public void pausePush() {
		isPause = true;
	}
	public void resumePush() {
		isPause = false;
	}
}
