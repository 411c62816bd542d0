/*
 * Encodes PCM pulled from an input node to a file through native calls. startNode starts two
 * threads. The render thread calls render in 512-frame blocks and passes each full block to
 * ffmpegEncoderSetData. The encode thread runs ffmpegEncodeFrame until it returns a negative
 * value. When the input comes up short and the encoder is not paused, the render thread posts the
 * current signature, and the handler then calls stop(STOP_FLUSH). stop joins the render thread,
 * stops the native encoder, then joins the encode thread.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;

import com.melnodex.oldboy.log.Logger;

public class FFAudioEncoder extends AudioNode {

	private static final String TAG = "FFAudioEncoder";

	/**
	 * Passed to stop and to ffmpegEncoderStop; STOP_RIGHTNOW also sets shouldStop, so the render
	 * loop ends before its next pass.
	 */
	public static final int STOP_RIGHTNOW = 0;
	public static final int STOP_FLUSH = 1;

	AudioNode mInputNode;

	RenderCallback callback;

	boolean shouldStop = false;
	boolean isRunning = false;

	Thread mThread;
	Thread mRenderThread;
	/**
	 * Bumped on every startNode; the handler only stops for a message carrying the current value,
	 * so an end notice left from an earlier run is ignored.
	 */
	private int signature = 0;

	public FFAudioEncoder() {
		setType(AudioNodeType.AudioNodeType_Encoder);
	}

	@Override
	protected void finalize() throws Throwable {
		ffmpegEncoderRelease();
		super.finalize();
	}

	@Override
	public void setRenderCallback(int i, RenderCallback callback) {
		this.callback = callback;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log(TAG, "handle Mesasge signature: " + msg.what);
			if (msg.what == signature) {
				stop(STOP_FLUSH);
			}
		}
	};

	private boolean isPause = false;

	/**
	 * Has effect only while running; the render thread then sleeps in 100 ms steps without reading
	 * input.
	 */
	public void pause() {
		if (!isRunning) {
			return;
		}
		isPause = true;
	}

	public void resume() {
		if (isPause) {
			isPause = false;
		}
	}

	/**
	 * With no input node, data passes through unread, so the render thread sends its zero-filled
	 * block.
	 */
	public int render(byte[] data, int frameCount) {
		int ret = frameCount;
		if (mInputNode != null) {
			ret = mInputNode.render(data, frameCount);
		}
		// A short count from the input node or the callback is returned as is, without calling
		// super.render.
		if (ret < frameCount) {
			return ret;
		}
		ret = frameCount;
		if (callback != null) {
			ret = callback.renderCallback(0, data, frameCount);
		}
		if (ret < frameCount) {
			return ret;
		}
		return super.render(data, ret);
	}

	@Override
	public void setInputNode(int i, AudioNode node) {
		mInputNode = node;
	}

	public void setFile(String pathFile, StreamDescription osd) {
		StreamDescription isd = null;
		if (mInputNode != null) {
			isd = mInputNode.getOutputStreamFormat();
		} else {
			Logger.log(TAG, "must set input stream format: ");
			// With no input node, the output format osd is used as the input format too.
			isd = osd;
		}

		setOutputStreamFormat(osd);

		Logger.log(TAG, "isd: " + isd + "; osd: " + osd);

		ffmpegEncoderSetFile(pathFile, isd, osd);
		// Example: an osd of 4-byte samples and 2 channels gives 4 * 8 / 2 = 16 bits per sample;
		// the input rate comes from isd.
		initResample(2, osd.getSampleSize() * 8 / osd.getChannels(), osd.getChannels(), osd.getSampleRate(), isd.getSampleRate());
	}

	@Override
	public void startNode() {
		Logger.log(TAG, "isRunning = " + isRunning);

		if (isRunning) {
			return;
		}
		// Paused state is cleared before the threads start, so a pause left over from an earlier
		// run cannot hold up the new render thread.
		isPause = false;
		signature++;
		final int sampleCount = 512;

		ffmpegEncoderStart();

		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.log(TAG, "encode thread started");
				while (true) {
					int ret = ffmpegEncodeFrame(4);
					if (ret < 0) {
						break;
					}
				}
				Logger.log(TAG, "encode thread finished");
				mThread = null;
			}
		});
		mThread.start();

		mRenderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.log(TAG, "encode render thread started");

				while (!shouldStop) {

					if (isPause) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					// A fresh block of sampleSize * 512 bytes each pass, so no sample from the
					// previous block carries over.
					byte[] data = new byte[sampleSize * sampleCount];

					int ret = render(data, sampleCount);

					// A short block is not encoded; if paused, the loop retries later, otherwise
					// it posts the end notice and leaves.
					if (ret < sampleCount) {
						if (isPause) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						} else {
							mHandler.sendEmptyMessage(signature);
							break;
						}
					}
					ffmpegEncoderSetData(data, ret);
				}
				Logger.log(TAG, "encode render thread finished");
				synchronized (this) {
					mRenderThread = null;
				}
			}
		});
		mRenderThread.start();

		isRunning = true;
	}

	/**
	 * Does nothing unless running; isRunning and shouldStop are reset at the end, so startNode can
	 * run again.
	 */
	public void stop(int action) {
		if (!isRunning) {
			return;
		}
		mHandler.removeMessages(0);
		try {
			Logger.log(TAG, "action = " + action);

			if (action == STOP_RIGHTNOW) {
				shouldStop = true;
				Logger.log(TAG, "shouldStop = " + shouldStop);
			}

			// Clears any pause, so a paused render thread goes back to reading input; with
			// STOP_RIGHTNOW it exits on shouldStop instead.
			resume();

			synchronized (FFAudioEncoder.this) {
				Thread renderThread = mRenderThread;
				if (renderThread != null) {
					renderThread.join();
				}
			}

			Logger.log(TAG, "Render Thread stopped");

			// The native stop comes only after the render thread has ended, so no
			// ffmpegEncoderSetData call follows it; the encode thread is joined afterwards.
			ffmpegEncoderStop(action);

			Logger.log(TAG, "stop after ffmpegEncoderStop action flag:" + action);

			Thread encodeThread = mThread;
			if (encodeThread != null) {
				encodeThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		shouldStop = false;
		isRunning = false;
		onFinished();
		Logger.log(TAG, "stop bye");
	}

	@Override
	public void stopNode() {
		stop(STOP_RIGHTNOW);
	}

	private native void ffmpegEncoderStart();

	private native int ffmpegEncodeFrame(int frameCount);

	private native void ffmpegEncoderSetFile(String pathFile, StreamDescription isd, StreamDescription osd);

	private native void ffmpegEncoderStop(int action);

	private native void ffmpegEncoderSetData(byte[] data, int length);

	private native void ffmpegEncoderRelease();

	public native void setRawFile(String path);

	public native int getBufferUsedSize();

	public native int getBufferRemainSize();
}
