/*
 * Groups an optional audio channel and an optional video channel under one stream name, with a
 * stream id and an input flag. Stop and manager-update calls are forwarded to whichever channels
 * are non-null.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

import com.melnodex.oldboy.log.Logger;

public class NetStream {
	public RtmpClientManager2 manager2;
	public String name;
	Channel audioChannel = null;
	Channel videoChannel = null;
	public boolean isInput = false;
	public int sid = 0;

	public int getSid(){
		return this.sid;
	};

	public NetStream(String name, Channel audio, Channel video, int sid) {
		this.name = name;
		this.audioChannel = audio;
		this.videoChannel = video;
		this.isInput = false;
		this.sid = sid;
	}

	/**
	 * This constructor and the next one leave sid at 0 until setSid is called.
	 */
	public NetStream(String name, Channel audio, Channel video) {
		this.name = name;
		this.audioChannel = audio;
		this.videoChannel = video;
		this.isInput = false;
	}

	/**
	 * The input flag makes RtmpClientManager2 register this stream with addInputStream or
	 * addstream instead of as an output.
	 */
	public NetStream(String name, Channel audio, Channel video, boolean input) {
		this.name = name;
		this.audioChannel = audio;
		this.videoChannel = video;
		this.isInput = input;
	}
	
	/**
	 * Only names are compared: two streams match when both names are non-empty and identical, so
	 * two unnamed streams never match, and sid and channels are ignored.
	 */
	public boolean equal(NetStream other) {
		if(other == null || TextUtils.isEmpty(other.name)) {
			return false;
		}
		if(TextUtils.isEmpty(name)) {
			return false;
		}
		if(name.equals(other.name)) {
			return true;
		}
		return false;
	}

	public void setSid(int sId){
		this.sid = sId;
	}
	
	public void setChannel(boolean isAudio, Channel channel) {
		if(isAudio) {
			this.audioChannel = channel;
		} else {
			this.videoChannel = channel;
		}
	}
	
	public void stopChannel() {
		Logger.log("luoleixxxxxxxxx", "stopChannel: ");
		if(audioChannel != null) {
			Logger.log("luoleixxxxxxxxx", "stopChannel: audio");
			audioChannel.stopChannel();
		}
		if(videoChannel != null) {
			Logger.log("luoleixxxxxxxxx", "stopChannel: video");
			videoChannel.stopChannel();
		}
	}

	public void stopAudioChannel() {	
		if(audioChannel != null) {
			Logger.log("luoleixxxxxxxxx", "stopChannel: audio");
			audioChannel.stopChannel();
		}
	}

	public void stopVideoChannel() {	
		if(videoChannel != null) {
			Logger.log("luoleixxxxxxxxx", "stopChannel: video");
			videoChannel.stopChannel();
		}
	}
	
	/**
	 * The manager is stored here and also pushed into each present channel, so the stream and its
	 * channels all use the same manager.
	 */
	public void updateManager(RtmpClientManager2 m) {
		this.manager2 = m;
		if(audioChannel != null) {
			audioChannel.updateManager(m);
		}
		if(videoChannel != null) {
			videoChannel.updateManager(m);
		}
	}
}
