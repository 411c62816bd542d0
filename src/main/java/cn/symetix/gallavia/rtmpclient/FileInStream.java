/*
 * Decodes frames from a file on a background thread through native methods and queues them for a
 * consumer that polls readVideo. The constructor opens the file and learns the frame size, and
 * startDecode starts the loop. The loop reads frames into a bounded queue until the native reader
 * flags the end, then closes the file. Polling returns null when no frame is ready.
 */
package cn.symetix.gallavia.rtmpclient;

import com.melnodex.oldboy.log.Logger;

import java.util.concurrent.ArrayBlockingQueue;

public class FileInStream implements Runnable {
    public static final String TAG = "FileInStream";

    /**
     * Bounded to ten frames, so the decoder blocks in put while the consumer falls behind.
     */
    ArrayBlockingQueue<VideoFrame> mVideoBuffer = new ArrayBlockingQueue<VideoFrame>(10);

    boolean mRunning = false;

    private Thread mThread = null;
    private String mFile = null;

    private VideoFrameSize mVideoSize = null;

    public FileInStream(String file) {
        mFile = file;
        mVideoSize = initfile(file);
    }

    public VideoFrame readVideo() {
        return mVideoBuffer.poll();
    }

    @Override
    public void run() {
        Logger.log(TAG, "begin readFrame");
        while (mRunning) {

            // Without a size from initfile there is nothing to decode, so the thread waits 100 ms
            // and returns.
            if (mVideoSize == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }

            // Uses 1.5 bytes per pixel; for example, a 640 by 480 frame needs 460800 bytes.
            byte[] data = new byte[mVideoSize.width * mVideoSize.height * 3 / 2];
            VideoFrameSize size = readFrame(data);
            // A null read is retried at once.
            if (size == null) {
                continue;
            }
            Logger.log(TAG, "read frame: " + size.width + "x" + size.height + "; time: " + size.mCurrent);
            VideoFrame frame = new VideoFrame(size, data);
            try {
                mVideoBuffer.put(frame);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The end flag arrives with the final frame, which is queued before the loop exits.
            if (size.isEnd == 1) {
                Logger.log(TAG, "decode end");
                break;
            }
        }

        mRunning = false;

        close();

    }

    public void startDecode() {
        mRunning = true;
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * It blocks until the decoder thread ends. A thread waiting in put on a full queue is
     * interrupted so it sees the flag, and calling this before startDecode fails on a null thread.
     */
    public void stopDecode() {
        mRunning = false;
        mThread.interrupt();
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThread = null;
    }

    private native VideoFrameSize initfile(String file);

    private native VideoFrameSize readFrame(byte[] data);

    private native void close();

    static {

        // Loaded when the class initializes, before any native method here runs.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("rtmp_jni");
    }
}
