/*
 * Runs a background loop that pulls video frames from the channel's data managers and hands them
 * to an attached player view. startChannel starts a thread on run, which reads sid and cid from
 * mFinger and polls for a frame about every 30 ms. Along the way it drives the listener through
 * loading, playing, error and finish callbacks. stopChannel sets the inherited shouldStop flag,
 * which the loop checks at the top of each pass. When an AudioChannel is set, its play time goes
 * with each frame request.
 */
package cn.symetix.gallavia.rtmpclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.gallavia.ksing.utils.ByteFileSaver;
import com.melnodex.oldboy.log.Logger;

import java.io.ByteArrayOutputStream;

public class VideoPlayChannel extends Channel implements Runnable {

	private VideoPlayerInterface mPlayView = null;
	boolean isRunning = false;
	Thread mThread;
	public AudioSubscriber.OnSubscriberListener mListener = null;

	private AudioChannel mAudio = null;
	private BitmapOutput mBitmapout = null;
	
	/**
	 * Sizes seen on the previous updateNewHeight call; with mUpdateHeight they form a cache that
	 * is reused until the view or frame size changes.
	 */
	private int mViewHeight = 0;
	private int mViewWidth = 0;
	private int mHeight = 0;
	private int mWidth = 0;
	private int mUpdateHeight = 0;
	
	public VideoPlayChannel(String url, String[] finger) {
		super(url, finger);
	}
	
	public VideoPlayChannel(String url, String[] finger, int sid, int cid, VideoPlayerInterface playview) {
		super(url, finger);
		setSid(sid);
		setCid(cid);
		attachPlayView(playview);
	}

	/**
	 * Keeps the first newSize luma bytes and half as many bytes from the start of the chroma area.
	 * Example: 640x480 cropped to 640x360 gives newSize 230400 and a 345600-byte buffer; 115200
	 * chroma bytes are copied from offset 307200. Data is returned as is when the sizes match.
	 */
	private byte[] processYuvData(int width, int height, int newwidth, int newheight, byte[] data) {
		// width, height, width, newheight, data
		if (newwidth == width && newheight == height) {
			return data;
		}
		int size_old = width * height;
		int newSize = (newwidth>width?width:newwidth) * (newheight>height?height:newheight);
		byte[] newdata = new byte[(int) (1.5 * newSize)];
		System.arraycopy(data, 0, newdata, 0, newSize);
		System.arraycopy(data, size_old, newdata, newSize, (int) (0.5 * newSize));

		return newdata;
	}
	
	private void drawFrame(int width, int height, byte[] data) {

		if (mPlayView != null) {
			// The height fitted to the view's aspect ratio is clamped so it never exceeds the real
			// frame height.
			int newHeight = updateNewHeight(width, height);
			if(newHeight > height)
				newHeight = height;
			// the cropped result is not used; the view gets the original frame
			processYuvData(width, height, width, newHeight, data);
			Logger.log("luolei drawFrame: ", "nsize: " + width + " x " + newHeight + "; width: " + width + "; height: " + height);
			mPlayView.drawFrame(width, height, data);
		}
	}

	int frameCounter = 0;
	/**
	 * Encodes an NV21 frame as a quality-100 JPEG, decodes that back into a Bitmap and passes it
	 * to mBitmapout when one is set.
	 */
	private void toImage(byte[] data, int fc, int width, int height) {
		ByteArrayOutputStream tempStream;
		Rect rect;
		YuvImage newImg;
		Bitmap bitmap;
		tempStream = new ByteArrayOutputStream();
		rect = new Rect(0, 0, width, height);
		newImg = new YuvImage(data, ImageFormat.NV21, width, height, null);
		newImg.compressToJpeg(rect, 100, tempStream);
		bitmap = BitmapFactory.decodeByteArray(tempStream.toByteArray(), 0, tempStream.size());
		Logger.log("toImage", "data.length: " + data.length + "; " + width + "x" + height);
		if(mBitmapout != null){
			mBitmapout.onBitmapout(width, height, bitmap);
		}
		// Only frames numbered below 20 are also written out raw, one file per frame number.
		if(fc < 20)
			ByteFileSaver.save(data, String.format("/sdcard/kshare/%d.yuv", fc));
	}

	/**
	 * Returns the frame height scaled to the view's aspect ratio, or the height unchanged when no
	 * view is attached or the view reports a zero size.
	 */
	private int updateNewHeight(int width, int height) {

		if(mPlayView != null){
			int vw = mPlayView.getwidth();
			int vh = mPlayView.getheight();
			Logger.log("luolei drawFrame", "v: " + vw + "x" + vh);
			// reuse the cached height while view and frame sizes are unchanged
			if (mUpdateHeight != 0 && mViewHeight == vh
					&& mViewWidth == vw && mHeight == height && mWidth == width) {
				return mUpdateHeight;
			}
			mViewHeight = vh;
			mViewWidth = vw;
			mHeight = height;
			mWidth = width;
			// Example: a 400x300 view gives rate 0.75, so a 640-wide frame gets height 640 * 0.75
			// = 480.
			if(vw>0 && vh>0){
				float rate = ((float)vh)/vw;
				float irate = ((float)height)/height;
				if(rate != irate){
					height = (int) (width * rate);
				}
			}
			mUpdateHeight = height;
			return mUpdateHeight;
		}
		return height;
	}

	public void beginShow() {
	}
	/**
	 * Later calls are ignored once a view is attached; passing null leaves the slot open.
	 */
	public void attachPlayView(VideoPlayerInterface view) {
		if (mPlayView == null)
			mPlayView = view;
	}

	@Override
	public void run() {
		isRunning = true;
		// Counts consecutive empty reads; it is reset to 0 by every frame that arrives.
		int errorCount = -1;
		boolean bPlayReady = false;
		boolean bError = false;
		int playheight = 0, playwidth = 0;
		int sid = 0, cid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {

			}
		}
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				cid = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {

			}
		}
		byte[] frame = null;
		int times = 0;
		VideoSize size = new VideoSize();
		AudioChannel.Status status = AudioChannel.Status.NORMAL;
		// status starts as NORMAL, so OnLoading always fires once before the first frame is read.
		if (mListener != null && status != AudioChannel.Status.Load) {
			mListener.OnLoading(null);
		}
		status = AudioChannel.Status.Load;
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}

		while (!shouldStop) {
			
			long startTime = System.currentTimeMillis(); 
			if (times == 0) {
				Logger.log("luolei", "video channel run data null " + shouldStop + "; cid = " + cid + "; sid: " + sid);
			}
			if (manager != null) {
				frame = manager.getdata(sid);
			} else {
				frame = null;
			}
			size = new VideoSize();
			// When manager2 is present, its result replaces any frame read from manager, and it
			// fills in size.
			if (manager2 != null) {
				long playTime = 0;
				if (mAudio != null) {
					playTime = mAudio.getPlayTime();
				}
				frame = manager2.getdata(cid, sid, false, playTime, size);
			}
			if (times == 0) {
				if (frame == null) {
					Logger.log("luolei", "video channel run data null");
				} else {
					Logger.log("luolei", "video channel run datasize: " + frame.length);
				}
			}
			times++;
			// times runs from 0 to 121 and then wraps, so the size logs appear once every 122
			// passes.
			if(times > 121){
				times = 0;
			}

			if (frame == null || frame.length <= 0) {
				errorCount++;
				// Loading is reported only after more than five empty reads in a row, and only on
				// a change into Load.
				if (errorCount > 5 || errorCount == -1) {
					if (mListener != null && status != AudioChannel.Status.Load) {
						mListener.OnLoading(null);
					}
					status = AudioChannel.Status.Load;
				}
				
				// With a 5 ms sleep per empty read, this takes over 5 seconds of no data. OnError
				// then fires at most once, and only if no frame has ever played.
				if(errorCount>1000)
				{
					if(!bPlayReady && !bError)
					{
						if (mListener != null)
						{
							mListener.OnError(null, 0);
							bError = true;
						}
					}
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			} else {
				if (mListener != null && status != AudioChannel.Status.PLAY) {
					mListener.OnPlaying(null);
				}
				
			}
			
			errorCount = 0;
			status = AudioChannel.Status.PLAY;
			bError = false;
			bPlayReady = true;
			if (times == 0) {
				Logger.log("luolei",
						"video channel run datasize: " + frame.length
								+ "; " + size.getWidth() + " x " + size.getHeight() + "; cid: " + cid + "; sid: " + sid);
			}
			if (size.getWidth() > 0 && size.getHeight() > 0) {
				playwidth = size.getWidth();
				playheight = size.getHeight();
			} else {
				// Without a size from manager2, the frame is treated as 320x240.
				playwidth = 320;
				playheight = 240;
			}
			drawFrame(playwidth, playheight, frame);
			long velt = System.currentTimeMillis() - startTime;
			// Sleeps what is left of a 30 ms slot, which caps output at about 33 frames per
			// second; slow passes do not sleep.
			long slp = 30 - velt;
			if (slp > 0) {
				try {
					Thread.sleep(slp);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// stop Play
	
		if (mListener != null) {
			mListener.OnFinish(null);
		}
		isRunning = false;
	}



	public void setBitmapout(BitmapOutput out){
		mBitmapout = out;
	}
	public void setListener(AudioSubscriber.OnSubscriberListener listener) {
		mListener = listener;
	}
	
	public void setAudioChannel(AudioChannel a){
		mAudio = a;
	}
	@Override
	public void startChannel() {
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	public void stopChannel() {
		Logger.log("luolei", "stop channel: " + shouldStop);
		// The thread is not joined; OnFinish fires later, when the loop next checks the flag.
		shouldStop = true;
	}

	public interface BitmapOutput{
		public void onBitmapout(int width, int height, Bitmap bitmap);
	}
}
