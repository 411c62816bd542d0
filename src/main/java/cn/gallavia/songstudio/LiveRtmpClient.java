/*
 * Publishes live audio, and optionally video, over RTMP by building Client, NetStream and
 * publish-channel objects from two URLs, each split into two parts. Part 0 goes to the Client and
 * channel constructors; part 1 goes to NetStream. An audio-only client with cid 3 is always built
 * from the audio URL. When video pushing is on, RtmpClientManager2.processURLS picks how audio and
 * video streams are laid out over clients. initRtmpClient registers the clients with the singleton
 * manager, replaces and starts the inherited channel fields, then starts the manager;
 * stopRtmpClient undoes this for connections 2 and 3.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.AudioPubChannel;
import cn.symetix.gallavia.rtmpclient.Client;
import cn.symetix.gallavia.rtmpclient.NetStream;
import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;
import cn.symetix.gallavia.rtmpclient.VideoPubChannel;

import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.URLUtils;

public class LiveRtmpClient extends RtmpClient {

	public String mAudioUrl = null;
	public String mVideoUrl = null;
	private boolean mPushVideo = false;
	
	public LiveRtmpClient(String audiourl, String videourl, boolean pushvideo) {
		mAudioUrl = audiourl;
		mVideoUrl = videourl;
		mPushVideo = pushvideo;
	}

	@Override
	public void initRtmpClient(boolean startLocal) throws Exception {
		boolean pushvideo = mPushVideo;
		Client caudioclient = null;
		Client cvideoclient = null;
		AudioPubChannel aChannel = null;
		VideoPubChannel vChannel = null;

		String[] monlyaudiourls = URLUtils.splitPath(mAudioUrl);
		String[] mvideourls = URLUtils.splitPath(mVideoUrl);
		// This holds the same parts as mvideourls, but as a separate array, because processURLS
		// receives both arrays.
		String[] myonlyvideourls = URLUtils.splitPath(mVideoUrl);

		Logger.log("luolei", "audiourl: " + mAudioUrl + "; videourl: " + mVideoUrl);
		Logger.log("luolei", "onlyaudiourls: " + monlyaudiourls + "; monlyaudiourls.length: " + monlyaudiourls.length);
		// Fewer than two parts throws before any client is built or any existing channel is
		// stopped.
		if (monlyaudiourls == null || monlyaudiourls.length < 2) {
			throw new Exception();
		}
	
		AudioPubChannel onlyaChannel = new AudioPubChannel(monlyaudiourls[0], null);
		onlyaChannel.setSid(2);
		onlyaChannel.setCid(3);
		NetStream oaudiostream = new NetStream(monlyaudiourls[1], onlyaChannel, null, true);
		oaudiostream.setSid(2);
		Client ponlyaudioclient = new Client(monlyaudiourls[0], null);
		ponlyaudioclient.setCid(3);
		ponlyaudioclient.addStream(oaudiostream);
		
		Logger.log("luolei", "initRtmpClient processURLS type: " + RtmpClientManager2.processURLS(mvideourls, myonlyvideourls));
		if (pushvideo) {
			// processURLS is called again here, and this result is the one the switch uses.
			RtmpClientManager2.RTMP_TYPE rtmp_type = RtmpClientManager2.processURLS(mvideourls, myonlyvideourls);
			Logger.log("luolei", "initRtmpClient processURLS type: " + rtmp_type);
			// The mixed-audio channel goes to the video URL's client (cid 2), not the audio URL's.
			aChannel = new AudioPubChannel(mvideourls[0], null);
			aChannel.setSid(2);
			aChannel.setCid(2);
			NetStream vstream = null;
			switch (rtmp_type) {
			// One NetStream (sid 2) carries both the audio and video channels on a single client
			// with cid 2.
			case ONE_STREAM:
				if (mPushVideo) {
					vChannel = new VideoPubChannel(myonlyvideourls[1], null);
					vChannel.setSid(2);
					vChannel.setCid(2);
					vChannel.setOutQuality(mBitRate, mQuality);
					if (isSetInOutSize()) {
						vChannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
					}
				}
				vstream = new NetStream(mvideourls[1], aChannel, vChannel, true);
				vstream.setSid(2);
				caudioclient = new Client(mvideourls[0], null);
				caudioclient.setCid(2);
				caudioclient.addStream(vstream);
				break;
			// One client with cid 2 holds two streams: audio on sid 2 under the video URL's stream
			// part, and video on sid 3.
			case ONE_CLIENT:
				if (mPushVideo) {
				    vChannel = new VideoPubChannel(myonlyvideourls[1], null);
				vChannel.setSid(3);
				vChannel.setCid(2);
				vChannel.setOutQuality(mBitRate, mQuality);
				if (isSetInOutSize()) {
					vChannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
				}
				vstream = new NetStream(myonlyvideourls[1], null, vChannel, true);
				vstream.setSid(3);
				}
				NetStream astream = new NetStream(mvideourls[1], aChannel, null, true);
				caudioclient = new Client(mvideourls[0], null);
				astream.setSid(2);
				caudioclient.setCid(2);
				caudioclient.addStream(astream);
				caudioclient.addStream(vstream);
				break;
			// Video gets its own client with cid 3 at the video URL's host part; audio stays alone
			// on cid 2.
			case TWO_CLIENT:
				if (mPushVideo) {
					vChannel = new VideoPubChannel(myonlyvideourls[1], null);
					vChannel.setSid(2);
					vChannel.setCid(3);
					vChannel.setOutQuality(mBitRate, mQuality);
					if (isSetInOutSize()) {
					    vChannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
					}
					NetStream ovstream = new NetStream(myonlyvideourls[1], null, vChannel, true);
					cvideoclient = new Client(myonlyvideourls[0], null);
					ovstream.setSid(2);
					cvideoclient.setCid(3);
					cvideoclient.addStream(ovstream);
				}
				vstream = new NetStream(mvideourls[1], aChannel, null, true);
				caudioclient = new Client(mvideourls[0], null);
				vstream.setSid(2);
				caudioclient.setCid(2);
				caudioclient.addStream(vstream);
				break;
			// Only audio is published to the video URL, and vChannel stays null, so mVideoInput
			// keeps its previous channel.
			case ERROR:
				vstream = new NetStream(mvideourls[1], aChannel, null, true);
				vstream.setSid(2);
				caudioclient = new Client(mvideourls[0], null);
				caudioclient.setCid(2);
				caudioclient.addStream(vstream);
				break;
			// No client is built here, so the null checks below skip the video-URL registration.
			default:
				break;
			}
		}

		RtmpClientManager2 manager = RtmpClientManager2.getInstance();

		// Clients are added to the manager before any channel starts, and startManager runs last.
		if (caudioclient != null) {
			Logger.log("luolei", "audio client cid: " + caudioclient.cid);
			Logger.log("luolei", "audio url 0: " + mvideourls[0]);
			Logger.log("luolei", "audio url 1: " + mvideourls[1]);
			manager.addClient(caudioclient);
		}
		if (cvideoclient != null) {
			Logger.log("luolei", "video client cid: " + cvideoclient.cid);
			Logger.log("luolei", "video url 0: " + myonlyvideourls[0]);
			Logger.log("luolei", "video url 1: " + myonlyvideourls[1]);
			manager.addClient(cvideoclient);
		}

		Logger.log("luolei", "audio client cid: " + ponlyaudioclient.cid);
		Logger.log("luolei", "audio url 0: " + monlyaudiourls[0]);
		Logger.log("luolei", "audio url 1: " + monlyaudiourls[1]);
		manager.addClient(ponlyaudioclient);
		

		// The previous channel is stopped before it is replaced, so each field has at most one
		// running channel. For example, a second initRtmpClient stops the first call's channels
		// here.
		if (aChannel != null) {
			Logger.log("luolei", "audiochannel sid: " + aChannel.getSid() + "; cid: " + aChannel.getCid());
			if (mAudioInput != null) {
				mAudioInput.stop();
				mAudioInput = null;
			}
			mAudioInput = aChannel;
			aChannel.startChannel();
		}
		if (vChannel != null) {
			Logger.log("luolei", "videochannel sid: " + vChannel.getSid() + "; cid: " + vChannel.getCid());
			if (mVideoInput != null) {
				mVideoInput.stop();
				mVideoInput = null;
			}
			mVideoInput = vChannel;
			vChannel.startChannel();
		}

		Logger.log("luolei", "onlyaudiochannel sid: " + onlyaChannel.getSid() + "; cid: " + onlyaChannel.getCid());
		if (mOnlyAudioInput != null) {
			mOnlyAudioInput.stop();
			mOnlyAudioInput = null;
		}
		mOnlyAudioInput = onlyaChannel;
		onlyaChannel.startChannel();

		manager.startManager();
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
		if (mOnlyAudioInput != null) {
			mOnlyAudioInput.stop();
			mOnlyAudioInput = null;
		}
		RtmpClientManager2.getInstance().stopConnect(2);
		RtmpClientManager2.getInstance().stopConnect(3);
		Logger.log("luolei", "stopRtmpClient");
	}
}
