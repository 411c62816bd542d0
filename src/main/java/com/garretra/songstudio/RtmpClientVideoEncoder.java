/*
 * Queues encoded video frames with timestamps and key flags and sends them in order to one RTMP
 * publish channel from a background thread. In blocking mode an ArrayBlockingQueue of 20 makes
 * pushVideo wait for room; otherwise a LinkedList holds up to 20 and further frames, or frames
 * arriving with no channel set, are dropped and logged. The push thread polls under the queue's
 * lock, sleeps 50 ms when the queue is empty, and keeps the last frame sent for getPauseHolder.
 * pause stops both queuing and sending, while pausePush keeps draining the queue but discards
 * frames instead of sending them.
 */
package com.garretra.songstudio;

import cn.symetix.gallavia.rtmpclient.PubInterface;

import com.melnodex.oldboy.log.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class RtmpClientVideoEncoder {

	PubInterface mPubChannel;
    Queue<DataHolder> mQueueBuffer = null;
    Thread mPushThread;
    boolean shouldStop = false;
    boolean isRunning = false;
    private final static int MAX_BUFFER = 20;
    private long minDelayTime = 0;
    private class DataHolder{
        public byte[] data;
        public long timestamp = 0;
        public boolean convert = false;
        public DataHolder(byte[] data, long time, boolean convert){
            this.data = data;
            timestamp = time;
            this.convert = convert;
        }
    }
    public void setPubChannel(PubInterface channel) {
    	mPubChannel = channel;
    }

    /**
     * True at 16 or more queued frames, above MAX_BUFFER - 5 = 15, and always while paused, so
     * producers can back off before the limit of 20.
     */
    public boolean isWillFull() {
        if (isPause) return true;
        synchronized (mQueueBuffer) {
            return mQueueBuffer.size() > MAX_BUFFER - 5 ? true : false;
        }
    }

    /**
     * Returns 0 in every case.
     */
    public long getMinDealyTime() {
        if (minDelayTime > 0) {

        }
        return 0;
    }

    public RtmpClientVideoEncoder(boolean isBlock) {
        mIsBlock = isBlock;
        if (mIsBlock) {
            mQueueBuffer = new ArrayBlockingQueue<DataHolder>(MAX_BUFFER);
        } else {
            mQueueBuffer = new LinkedList<DataHolder>();
        }

    }
    public void cleanBuffer(){
        synchronized (mQueueBuffer) {
            mQueueBuffer.clear();
        }
    }
    /**
     * In blocking mode the channel is not checked, and the put waits on the queue's own lock
     * rather than this object's synchronized block; an interrupt drops the frame after printing.
     */
    public void pushVideo(byte[] buffer, long time ,boolean key){
        if (isPause) return;
        if (mIsBlock) {
            try {
                ((ArrayBlockingQueue<DataHolder>)mQueueBuffer).put(new DataHolder(buffer, time, key));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            synchronized (mQueueBuffer) {
            	if (mPubChannel != null && mQueueBuffer.size() < MAX_BUFFER) {
            		mQueueBuffer.offer(new DataHolder(buffer, time,key));
            	} else {
            		Logger.log("devtagpushvideodata", "pubchannel == null || queue.size > 10");
            	}
            }
            
        }
    }

    DataHolder mPauseHolder = null;
    boolean mIsBlock = false;
	/**
	 * Does nothing while running; the thread ends after stopNode sets shouldStop, within one 30 or
	 * 50 ms sleep.
	 */
	public void startNode() {
		if (isRunning) return;
        isPause = false;
        mPushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(!shouldStop){
                    if (isPause) {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    DataHolder holder = null;
                    try{
                        synchronized (mQueueBuffer) {
                            // poll returns null on an empty queue for both queue types, so the
                            // thread never blocks here.
                            holder = mQueueBuffer.poll();
                        }
                    }catch(Exception e){
                    	Logger.log("devtagpushvideodata","holder: " + holder + "Exception: " , e);
                    }
                    
                    //if no push data sleep
                    if (holder == null) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mPubChannel != null && holder != null && !isPausePush) {
                    	// Kept after each send so getPauseHolder returns the latest frame's bytes.
                    	mPauseHolder = holder;	
                        mPubChannel.pushdata(holder.data, holder.data.length, holder.timestamp, holder.convert);
                    }
                }
            }
        });
        mPushThread.start();
        isRunning = true;
	}
	
	public byte[] getPauseHolder() {
		if (mPauseHolder != null)
			return mPauseHolder.data;
		else 
			return null;
	}

    private boolean isPause = false;
    public void resume(){
        if (isPause) isPause = false;
    }
    public void pause(){
        if (!isRunning) return;
        isPause = true;
    }
    private boolean isPausePush = false;
    public void pausePush() {
        isPausePush = true;
    }
    public void resumePush() {
        isPausePush = false;
    }

	public void stopNode() {
		// The push thread is joined before the queue is cleared, so no poll overlaps the clear;
		// frames still queued are discarded, not sent.
		if (!isRunning) return;
		try {
			shouldStop = true;
			if (mPushThread != null)
			mPushThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mQueueBuffer.clear();
		shouldStop = false;
		isRunning = false;
	}
}
