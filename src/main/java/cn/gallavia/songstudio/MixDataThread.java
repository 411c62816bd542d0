/*
 * Runs a worker thread that repeatedly pulls up to 4096 bytes from a GetMixData source and hands
 * each non-empty chunk to a PutMixData sink, such as RtmpClient. start launches the thread once;
 * stop sets the flag and waits for the loop to finish.
 */
package cn.gallavia.songstudio;

import com.melnodex.oldboy.log.Logger;

public class MixDataThread implements Runnable {
	private static String TAG = "MixDataThread";
	GetMixData mGetMixData = null;
	PutMixData mPutMixData = null;
	/**
	 * stop sets this and the worker checks it once per loop pass, so exit can lag by one read plus
	 * sleeps.
	 */
	boolean isStoped = false;
	int mSleepTime = 0;
	private Thread mThread = null;
	
	public interface GetMixData {
    	public int getMixData(byte[] data,int maxsize);
    }
	public interface PutMixData {
    	public int putMixData(byte[] data,int datasize);
    }
	public MixDataThread(GetMixData getdata,PutMixData putdata,int sleeptime) {
		mGetMixData = getdata;
		mPutMixData = putdata;
		mSleepTime = sleeptime;
		// The thread is created once here, and a Java Thread can start only once, so start cannot
		// follow stop on the same object.
		mThread = new Thread(this);
	}

	@Override
	public void run() {
		byte[] tmp = new byte[4096];
		int tmpsize = 0;
		
		Logger.log(TAG, "start begin run");
		
		while (!isStoped) {
			if (mGetMixData != null) {
				// The same buffer is reused on each pass, so the sink must finish with it before
				// the next read.
				tmpsize = mGetMixData.getMixData(tmp, 4096);
				if (tmpsize > 0 && mPutMixData != null) {
					mPutMixData.putMixData(tmp, tmpsize);
				}
			} else {
				// With no source, the loop idles 200 ms per pass instead of spinning.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mSleepTime > 0) {
				try {
					Thread.sleep(mSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		Logger.log(TAG, "run exit");
	}
	
	public void start() {
		isStoped = false;
		Logger.log(TAG, "call start");
		mThread.start();
	}
	
	public void stop() {
		isStoped = true;
		Logger.log(TAG, "call stop");
		try {
			// join blocks until the loop exits; if start was never called it returns at once.
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.log(TAG, "stop end");
	}
	
	

}
