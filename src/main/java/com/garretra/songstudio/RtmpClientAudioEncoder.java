/*
 * Pulls PCM blocks from an upstream AudioNode or a render callback on a max-priority thread and
 * pushes them to up to two RTMP publish channels. A block shorter than bufferFrames ends the
 * stream by posting the current signature to the Handler, which performs a flush stop. While the
 * first channel is disconnected, the loop asks the Handler to start a watchdog thread that polls
 * isConnected every 200 ms and, after 50 tries, posts a timeout that stops the node and reports a
 * network interruption. Once that channel connects, the Handler marks isConnected and joins the
 * watchdog.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.symetix.gallavia.rtmpclient.PubInterface;

import com.melnodex.oldboy.log.Logger;

public class RtmpClientAudioEncoder extends AudioNode {

	private static final String TAG = "FFCmdAudioEncoder";
	private static final int MAX_FRAMES = 8192;
	AudioNode mInputNode;
	Thread mRenderThread;
	boolean shouldStop = false;
	boolean isRunning = false;
	/**
	 * Incremented by each startNode and used as the end-of-stream message code; once positive it
	 * never equals the negative codes below.
	 */
	private int signature = 0;
	PubInterface mPubChannel;
	PubInterface mPubChannel2;
	private int interrupt_timeout = -1;
	private int interrupt_error = -2;
	private int stopThread = -3;
	private int beginThread = -4;
	private boolean mPub = true;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A normal end flushes and calls onFinished; the two interrupt codes stop at once
			// without onFinished and report the interruption kind instead.
			if (msg.what == signature) {
				stop(STOP_FLUSH, true);
			}
			if (msg.what == interrupt_timeout) {
				stop(STOP_RIGHTNOW, false);
				onInterrupted(InterruptAction.NET_Error);
			}
			if (msg.what == interrupt_error) {
				stop(STOP_RIGHTNOW, false);
				onInterrupted(InterruptAction.Error);
			}
			if (msg.what == stopThread) {
				if (mTimeCoutThread != null) {
					// Setting the flag ends the watchdog loop after its current 200 ms sleep, so
					// this join blocks only briefly.
					isConnected = true;
					if (mTimeCoutThread != null) {
						try {
							mTimeCoutThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mTimeCoutThread = null;
				}
			}
			if (msg.what == beginThread) {
				beginTimeOutThread();
			}
		}
	};
	Thread mTimeCoutThread = null;
	private final int MAXTIME = 50;
	private boolean mStoped = false;
	private boolean isConnected = false;

	private void beginTimeOutThread() {
		// Only one watchdog at a time; once a timeout sets mStoped, nothing in this class resets
		// it, so no further watchdog starts.
		if (mTimeCoutThread == null && !mStoped) {
			isConnected = false;
			mTimeCoutThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int times = 0;
					while (!isConnected) {
						// 50 tries of 200 ms give about 10 seconds before the timeout is posted.
						if (times >= MAXTIME) {
							mHandler.sendEmptyMessage(interrupt_timeout);
							mStoped = true;
							break;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						times++;
					}
				}
			});
			mTimeCoutThread.start();
		}
	}

	private void stopTimeOutThread() {
		if (mTimeCoutThread != null) {
			Log.d("devtag","time thread join begin");
			// The join happens on the Handler's thread, keeping the render loop unblocked; the
			// loop may send this repeatedly until the Handler clears mTimeCoutThread.
			mHandler.sendEmptyMessage(stopThread);
		}
	}

	public RtmpClientAudioEncoder() {
		setType(AudioNodeType.AudioNodeType_Encoder);
	}

	RenderCallback callback;

	public void setPubChannel(PubInterface channel) {
		mPubChannel = channel;
	}

	public void setPubChannel2(PubInterface channel) {
		mPubChannel2 = channel;
	}

	@Override
	public void setInputNode(int bus, AudioNode node) {
		mInputNode = node;
	}

	@Override
	public void setRenderCallback(int bus, RenderCallback callback) {
		this.callback = callback;
	}

	@Override
	public int render(byte[] outData, int numberofFrames) {
		// A short count from the input node returns at once, skipping the callback and
		// AudioNode.render, so the caller sees the end of input.
		int inFrames = numberofFrames;
		if (mInputNode != null) {
			inFrames = mInputNode.render(outData, numberofFrames);
		}
		if (inFrames < numberofFrames)
			return inFrames;

		if (callback != null) {
			inFrames = callback.renderCallback(0, outData, numberofFrames);
		}
		inFrames = super.render(outData, inFrames);
		return inFrames;
	}

	StreamDescription sd_24K = new StreamDescription(24000, 2, 1);

	public void setFile(String filename, StreamDescription sd) {
		StreamDescription isd = null;
		if (mInputNode != null) {
			isd = mInputNode.getOutputStreamFormat();
		} else {
			Logger.log(TAG, "must set input stream format");
			isd = sd;
		}

		setOutputStreamFormat(sd);

		// For 24000 Hz stereo with fmt 1, getSampleSize is 4, so bytes = 4 * 8 / 2 = 16, the bits
		// per sample of one channel.
		int bytes = sd.getSampleSize() * 8 / sd.getChannels();

		// With no input node, sd serves as both formats, so both rates passed are sd's own.
		initResample(2, bytes, sd.getChannels(), sd.getSampleRate(), isd.getSampleRate());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public static final int STOP_RIGHTNOW = 0;
	public static final int STOP_FLUSH = 1;

	public void stop(int stopMode) {
		// Channels are dropped after the stop, so a later start needs setPubChannel again to
		// publish.
		stop(stopMode, true);
		mPubChannel = null;
		mPubChannel2 = null;
	}

	private boolean isPause = false;

	public void resume() {
		if (isPause)
			isPause = false;
	}

	public void pause() {
		if (!isRunning)
			return;
		isPause = true;
	}

	public void pausePush() {
		isPausePush = true;
	}

	public void resumePush() {
		isPausePush = false;
	}

	private int bufferFrames = 1024;

	public void setEncoderBufferFrames(int frames) {
		// Larger values are ignored and the previous size stays.
		if (frames <= MAX_FRAMES)
			bufferFrames = frames;
	}

	private boolean isPausePush = false;

	@Override
	public void startNode() {
		Logger.log(TAG, "isRunning = " + isRunning);
		if (isRunning)
			return;
		isPause = false;
		signature++;
		mRenderThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!shouldStop) {
					if (isPause) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					// One block is bufferFrames * sampleSize bytes, for example 1024 frames of 4
					// bytes give 4096.
					byte[] outData = new byte[bufferFrames * sampleSize];
					int n = bufferFrames;
					n = render(outData, n);
					if (mPub) {
						if (mPubChannel != null) {
							if (mPubChannel.isConnected()) {
								stopTimeOutThread();
								if (n > 0) {
									// Sends frames times sampleSize bytes, so a short final block
									// sends only what was rendered.
									mPubChannel.pushdata(outData, n * sampleSize);
								}
							} else {
								mHandler.sendEmptyMessage(beginThread);
							}
						}
						// The second channel has no watchdog; it is skipped while disconnected or
						// while pausePush is set, which never affects the first channel.
						if (mPubChannel2 != null && !isPausePush && mPubChannel2.isConnected()) {
							if (n > 0) {
								mPubChannel2.pushdata(outData, n * sampleSize);
							}
						}
					}
					// A short block while paused is treated as a gap and the loop continues;
					// otherwise it is end of input and the Handler is asked to flush-stop.
					if (n < bufferFrames) {
						if (isPause) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						mHandler.sendEmptyMessage(signature);
						break;
					}
				}
				// Cleared so a stop arriving after the loop ends skips the join.
				mRenderThread = null;
			}
		});
		mRenderThread.setPriority(Thread.MAX_PRIORITY);// 设置线程优先级
		mRenderThread.start();
		isRunning = true;
	}

	public void setCanPub(boolean canpub) {
		this.mPub = canpub;
	}

	@Override
	public void stopNode() {
		stop(STOP_RIGHTNOW, true);
	}

	/**
	 * @param onStopFinished
	 *            if onStopFinished, call after real stop finished
	 */
	public void stop(int stopMode, boolean onStopFinished) {
		// STOP_FLUSH leaves shouldStop false, so the join waits until the render thread reaches a
		// short block by itself; STOP_RIGHTNOW ends the loop at its next check.
		if (!isRunning)
			return;
		stopTimeOutThread();
		mHandler.removeMessages(0);
		try {
			if (stopMode == STOP_RIGHTNOW) {
				shouldStop = true;
			}
			// A paused loop never reaches its end-of-input check, so it must be unpaused before a
			// flush stop can finish.
			resume();
			Thread renderThread = mRenderThread;
			if (renderThread != null)
				renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reset so the loop of the next startNode runs.
		shouldStop = false;
		isRunning = false;
		if (onStopFinished)
			onFinished();

		Logger.log(TAG, "stop bye");
	}

	public void setData(byte[] data, int size) {
		// Ignores its arguments; audio enters only through render.
		return;
	}

}
