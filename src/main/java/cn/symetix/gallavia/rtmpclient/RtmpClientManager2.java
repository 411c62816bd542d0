/*
 * A process-wide single manager keeps the clients, each with its streams, and mirrors them into
 * the native RTMP layer. Clients added before startManager are only listed, then initManager
 * registers their connections and streams natively in one pass. After startManager, the worker
 * thread calls startconnect(-1) and then idles, and addClient registers and starts each new client
 * at once. The stop calls halt the Java channels before they tell the native side to drop the
 * connection or stream.
 */
package cn.symetix.gallavia.rtmpclient;

import com.melnodex.oldboy.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class RtmpClientManager2 implements Runnable {
	public static final int STREAM_0 = 0;
	public static final int STREAM_1 = 1;
	public static final int STREAM_2 = 2;
	public static final int STREAM_3 = 3;
	public static final int C_OUTPUT_0 = 0;
	public static final int C_OUTPUT_1 = 1;
	public static final int C_OUTPUT_2 = 2;
	public static final int C_OUTPUT_3 = 3;
	/**
	 * The input ids reuse the values 2 and 3, the same as C_OUTPUT_2 and C_OUTPUT_3.
	 */
	public static final int C_INPUT_0 = 2;
	public static final int C_INPUT_1 = 3;
	
	static {
		System.loadLibrary("openh264");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("rtmp_jni");
	}
	
	public static enum RTMP_TYPE { 
		ONE_STREAM,
		ONE_CLIENT,
		TWO_CLIENT,
		ERROR
	}
	
	private static RtmpClientManager2 mInstanceManager = null;
	List<Client> mClients = new ArrayList<Client>();
	Thread mThread = null;
	private boolean mStop = false;
	private boolean isInit = false;
	private boolean isRunning = false;
	
	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * Only the first two entries of each array are compared. For example, {"a","b"} against
	 * {"A","B"} gives ONE_STREAM because case is ignored, and {"a","b"} against {"a","c"} gives
	 * ONE_CLIENT. The ONE_CLIENT test is case-sensitive, so {"a","b"} against {"A","c"} gives
	 * TWO_CLIENT, and an array shorter than two gives ERROR.
	 */
	public static RTMP_TYPE processURLS(String[] petURLS, String[] cloudURLS) {
		if(petURLS == null || petURLS.length < 2) {
			return RTMP_TYPE.ERROR;
		}
		if(cloudURLS == null || cloudURLS.length < 2) {
			return RTMP_TYPE.ERROR;
		}
		if(petURLS[0].equalsIgnoreCase(cloudURLS[0]) && petURLS[1].equalsIgnoreCase(cloudURLS[1])) {
			return RTMP_TYPE.ONE_STREAM;
		} else if(petURLS[0].equals(cloudURLS[0]) && !petURLS[1].equals(cloudURLS[1])) {
			return RTMP_TYPE.ONE_CLIENT;
		}
		return RTMP_TYPE.TWO_CLIENT;
	}

	/**
	 * The instance is created lazily on the first call and reused after that.
	 */
	public static RtmpClientManager2 getInstance() {
		if(mInstanceManager == null) {
			mInstanceManager = new RtmpClientManager2();
		}
		return mInstanceManager;
	}
	
	public void removeClient(Client c) {
		if(c != null) { 
			if(mClients != null) {
				mClients.remove(c);
			}
		}
	}

	/**
	 * A client whose cid is already listed is ignored. Before the manager runs, the client is only
	 * listed and initManager registers it later. Once running, it is connected, its streams are
	 * registered, and then it is started.
	 */
	public void addClient(Client c) {
		if (c != null) {
			if(findClient(c.cid) != null) {
				return;
			}
			c.updateManager(this);
			mClients.add(c);
			
			if(isRunning) {
				addconnect(c.cid, c.mUrl);
				if(c.mStreams != null) {
					for(int index = 0; index < c.mStreams.size(); ++index) {
						NetStream s = c.mStreams.get(index);
						AddStream(c.cid, s);
					}
				}
				startconnect(c.cid);
			}
		}
	}

	/**
	 * Picks the native registration. An input stream whose video channel has in and out sizes set
	 * goes to addInputStream with those sizes, bitrate and quality. An output stream with audio
	 * goes to addstream with the audio buffer time. Any other stream goes to addstream with a
	 * buffer time of -1.
	 */
	private void AddStream(int cid, NetStream s) {
		if(s == null) {
			return;
		}
		if(s.isInput && s.videoChannel != null && s.videoChannel.isSetInOutSize()) {
			addInputStream(cid, s.getSid(), s.name,  
					s.videoChannel.width, s.videoChannel.height, s.videoChannel.owidth, s.videoChannel.oheight, s.videoChannel.bitrate,s.videoChannel.quality);
		} else {
			if(!s.isInput && s.audioChannel != null) {
				addstream(cid, s.getSid(), s.name, s.isInput, s.audioChannel != null ? s.audioChannel.mBufferTime : 0);
			} else {
				addstream(cid, s.getSid(), s.name, s.isInput, -1);
			}
		}
	}

	/**
	 * Skips a sid already present under cid and does nothing for an unknown cid. Otherwise it
	 * registers natively at once, whether or not the manager has started.
	 */
	public void addStream(int cid, NetStream s) {
		if(s != null) {
			if(findStream(cid, s.sid) != null) {
				return;
			}
			Client c = findClient(cid);
			if(c != null) {
				c.addStream(s);
				s.updateManager(this);
				AddStream(cid, s);
			}
		}
	}
	
	public Client findClient(int cid) {
		for(int index = 0; index < mClients.size(); ++index) {
			Client c = mClients.get(index);
			if(c != null) {
				if(c.cid == cid) {
					return c;
				}
			}
		}
		return null;
	}
	
	/**
	 * The first client with a matching cid decides the result, even if that client lacks the
	 * stream.
	 */
	public NetStream findStream(int cid, int sid) {
		for(int index = 0; index < mClients.size(); ++index) {
			Client c = mClients.get(index);
			if(c != null) {
				if(c.cid == cid) {
					return c.findStream(sid);
				}
			}
		}
		return null;
	}
	
	/**
	 * Every listed client's connection and streams are registered natively here, but none is
	 * started; run does that with startconnect(-1).
	 */
	public void initManager() {
		isInit  = true;
		init();
		for(int index = 0; index < mClients.size(); ++index) {
			Client c = mClients.get(index);
			if(c != null) {
				Logger.log("luolei", "addclient : " + c.cid + "; url: " + c.mUrl);
				addconnect(c.cid, c.mUrl);
				if(c.mStreams != null) {
					for(int i = 0; i < c.mStreams.size(); ++i) {
						NetStream s = c.mStreams.get(i);
						AddStream(c.cid, s);	
					}
				}
			}
		}
	}

	public native void startLocalFile(String filePath, int inId, int outId, int fps, int width, int height, int bitrate, int sampleRate);
    public native void stopLocalFile();

	private native void init();
	private native String getmessage();
	private native void addconnect(int cid, String url);
	private native void startconnect(int cid);
	private native void stopconnect(int cid);
	private native void addstream(int cid, int sid, String name, boolean isInput, int buffertime);
	private native void addInputStream(int cid, int sid, String name, int width, int height, int owidth, int oheight, int bitrate, int quality);
	private native void stopstream(int cid, int sid);
	public native void pushdata(int cid, int sid, boolean isAudio, byte[] data, int size, long timestamp, boolean ke);
	public native void localpushdata(int sid, boolean isAudio, byte[] data, int size, long timestamp, boolean ke);
	public native int pulldata(int cid, int sid, byte[] data, int maxLength, boolean isAudio);
	public native DataSizeTime pulldatatime(int cid, int sid, byte[] data, int maxLength, boolean isAudio);
	public native void setBuffer(int cid, int sid, boolean isAudio, int bufferTime);
	public native byte[] yuv444toI420(byte[] yuv444, int width, int height);
	public native byte[] yuv444toNV21(byte[] yuv444, int width, int height);
	public native void changeInputConfig(int cid, int fps, boolean bAudio, int width, int height, int owidth, int oheight, int bitrate, int quality);

	 /**
	  * Repeated calls do nothing while running, and init runs only once. isRunning is set after
	  * the thread starts, so clients added after this returns are registered right away.
	  */
	 public void startManager() {
		 if(isRunning) {
			 return ;
		 }
		 if(!isInit) {
			 initManager();
		 }
		 mStop = false;
		 mThread = new Thread(this);
		 
		 mThread.start();
		 isRunning = true;
	 }

	 public native void rungetdata(int cid, int sid, boolean isAudio);
	 
	 /**
	  * A negative cid stops every client, disconnects each natively and clears the list. Otherwise
	  * only the matching client is stopped, disconnected and removed, and an unknown cid is
	  * ignored.
	  */
	 public void stopConnect(int cid) {
		 Logger.log("luoleixxxxxxxxx", "stop connect cid: " + cid);
		 if(cid < 0) {
			 Logger.log("luoleixxxxxxxxx", "mClients: " + mClients.size());
			 for(int index = 0; index < mClients.size(); ++index) {
				 Client c = mClients.get(index);
				 if(c != null) {
					 Logger.log("luoleixxxxxxxxx", "stop connect client cid: " + c.cid + "; url: " + c.mUrl);
					 c.stop();
					 stopconnect(c.cid);
				 }
			 }
			 mClients.clear();
		 } else {
			 Client c = findClient(cid);
			 Logger.log("luolei stopconnect", "cid: " + cid + "; client: " + c);
			 if(c != null) {
				 c.stop();
				 stopconnect(cid);
				 removeClient(c);
			 }
		 }
	 }
	 
	 /**
	  * The stream's channels are stopped before it is removed and released natively. A missing
	  * stream still gets removeStream and stopstream, but an unknown cid does nothing.
	  */
	 public void stopStream(int cid, int sid) {
		 Client c = findClient(cid);
		 if(c != null) {
			 NetStream s = c.findStream(sid);
			 if(s != null) {
				 s.stopChannel();
			 }
			 c.removeStream(sid);
			 stopstream(cid, sid);
		 }
	 }
	 
	 public boolean isConnected(int cid) {
		 return isConnected(cid, false);
	 }
	 
	 public native boolean isConnected(int cid, boolean isPet); 

	 public native byte[] getdata(int cid, int sid, boolean isAudio, long timestamp, VideoSize val);

	/**
	 * The native startconnect(-1) runs on this worker thread, after which the loop only polls
	 * mStop every 50 ms.
	 */
	@Override
	public void run() {
		Logger.log("luolei", "manager start run");
		startconnect(-1);
	    while (!mStop) {
		    try {
		    	Thread.sleep(50);
		    } catch (InterruptedException e) {
		    	e.printStackTrace();
		    }
	    }
	}
}
