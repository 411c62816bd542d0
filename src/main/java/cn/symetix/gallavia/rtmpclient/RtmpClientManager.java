/*
 * Loads the native codec and RTMP libraries, holds a list of clients, and runs a worker thread
 * that calls native init and then sleeps until mStop is set. Messages from the native side reach a
 * Handler that maps their string key to a MessageType.
 */
package cn.symetix.gallavia.rtmpclient;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RtmpClientManager implements Runnable {
	static {
		// The three libraries are loaded in this order once, when the class is initialized.
		System.loadLibrary("openh264");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("rtmp_jni");
	}

	List<Client> mClients = new ArrayList<Client>();
	Thread mThread = null;

	/**
	 * A null client is ignored; duplicates are not checked. Each client gets this manager before
	 * it is added to the list.
	 */
	public void addClient(Client c) {
		if (c != null) {
			c.updateManager(this);
			mClients.add(c);
		}
	}

	public native byte[] getdata(int sid);

	public void initManager() {

		init("");
	}

	public native int pulldata(int sid, byte[] data, int maxLength);

	 public void startManager() {
		 mStop = false;
		 mThread = new Thread(this);
		 mThread.start();
	 }

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the manager, so that
	 * thread must have a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Payloads that are not RtmpClientMessage objects are ignored.
			if (msg.obj != null
					&& msg.obj instanceof RtmpClientMessage) {
				RtmpClientMessage clientMessage = (RtmpClientMessage) msg.obj;
				MessageType mt = MessageType
						.getMessageType(clientMessage.msg);
				switch (mt) {
				case OnStreamCreate:
					for(int index = 0; index < mClients.size(); ++index) {
					}
					break;
				case NoSurpport:
				default:
					break;
				}
			}
		}
	};

	private class RtmpClientMessage {
		public String msg;
		public HashMap<String, String> extendObj;
	}

	public enum MessageType {
		OnStreamCreate("stream_create"), NoSurpport("_____no_surpport");

		private String key = "";

		MessageType(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		/**
		 * Matching ignores case, so "STREAM_CREATE" gives OnStreamCreate; a null, empty or unknown
		 * key gives NoSurpport.
		 */
		public static MessageType getMessageType(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (MessageType mt : MessageType.values()) {
					if (key.equalsIgnoreCase(mt.getKey())) {
						return mt;
					}
				}
			}
			return NoSurpport;
		}

	}

	private native void init(String fileName);

	private native void start(String fileName);

	private native void getmessage();

	private boolean mStop = false;

	@Override
	public void run() {
		Log.d("luolei", "run start");
		init("");
		Log.d("luolei", "init end");
		// The loop polls mStop every 50 ms; an interrupt only prints a stack trace and the loop
		// goes on.
		while (!mStop) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
