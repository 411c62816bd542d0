/*
 * Native-backed decoder node whose render hands out decoded frames straight from native code, with
 * no Java FIFO. A decode thread from startNode runs ffmpegDecodeFrame until it first returns a
 * negative value. It then keeps polling until stopNode sets mShoudStop, marking Playing through
 * setStatus, which posts to mHandler. On Completed or Error the handler always stops the node,
 * then notifies the DecodeListener. render applies the callback and the volume before passing
 * frames to super.render.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melnodex.oldboy.log.Logger;

import java.io.IOException;
import java.io.OutputStream;

public class FFAudioDecoderPlay extends AudioNode {

    private static final String TAG = "FFAudioDecoderPlay";

    public static final int Idle = 0;
    public static final int Prepared = 1;
    public static final int Playing = 2;
    public static final int Completed = 3;
    public static final int Full = 4;
    public static final int Error = 5;
    public static final int Stopped = 6;

    /**
     * Starts below 1.0, so render scales output until setInputVolume raises it to 1.0 or more.
     */
    private float volume = 0.8f;

    Thread mThread;

    int mStatus = Idle;

    public FFAudioDecoderPlay() {
        setType(AudioNodeType.AudioNodeType_Decoder);
    }

    /**
     * Forwards written bytes to mDBuffer; the three-argument write copies only the requested slice
     * into a new array.
     */
    private class AudioDecoderOutputStream extends OutputStream {

        @Override
        public void close() throws IOException {
            super.close();
        }

        @Override
        public void flush() throws IOException {
            super.flush();
        }

        @Override
        public void write(int oneByte) throws IOException {
            byte[] data = new byte[1];
            data[0] = (byte) oneByte;
            mDBuffer.write(data, -1);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            mDBuffer.write(buffer, -1);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            byte[] data = new byte[count];
            for (int i = 0; i < count; i++) {
                data[i] = buffer[offset + i];
            }
            mDBuffer.write(data, offset);
        }
    }

    public interface DecodeListener {
        public void onStatusChanged(FFAudioDecoderPlay decoder);
    }

    DecodeListener mListener = new DecodeListener() {
        @Override
        public void onStatusChanged(FFAudioDecoderPlay decoder) {
            Logger.log(TAG, "onStatusChanged " + mStatus);
        }
    };

    DBuffer mDBuffer = new DBuffer(0);

    RenderCallback callback;

    /**
     * There is no mode check here, unlike FFAudioDecoder: Completed or Error always stops the
     * node, keeping the native position (stopNode(false)).
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if ((mStatus == Completed || mStatus == Error)) {
                stopNode(false);
            }

            mListener.onStatusChanged(FFAudioDecoderPlay.this);
        }
    };

    /**
     * volatile because stopNode writes it on one thread while the decode thread's second loop
     * reads it.
     */
    private volatile boolean mShoudStop = false;

    public void setStatus(int status) {
        mStatus = status;
        mHandler.sendEmptyMessage(0);
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * A short decode returns at once, skipping the callback, volume and super.render; otherwise
     * the callback's count goes on to super.render.
     */
    public int render(byte[] data, int frameCount) {
        int ret = frameCount;
        ret = getDecodedData(data, frameCount);
        if (ret < frameCount) {
            return ret;
        }
        if (callback != null) {
            ret = callback.renderCallback(0, data, frameCount);
        }
        Log.d(TAG,"decorder render ret = "+ret);
        if (volume < 1.0) {
            filter(data, frameCount, volume);
        }
        return super.render(data, ret);
    }

    @Override
    public void setInputVolume(int inputNumber, float volume) {
        this.volume = volume;
    }

    @Override
    public void setRenderCallback(int i, RenderCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void finalize() throws Throwable {
        ffmpegDecoderRelease();
        super.finalize();
    }

    public void setDataSource(String filePath, StreamDescription sd) {
        if (sd != null) {
            setOutputStreamFormat(sd);
        } else {
            sd = m_streamDescription;
        }
        ffmpegSetDataSource(filePath, sd);
        {
            StreamDescription f = new StreamDescription();
            getCodecFormat(f);
            // Unlike FFAudioDecoder, bits per sample and the channel count come from sd, e.g. 4 *
            // 8 / 2 = 16. Only the input sample rate is taken from the codec format f.
            initResample(2, sd.getSampleSize() * 8 / sd.getChannels(), sd.getChannels(), sd.getSampleRate(), f.getSampleRate());
        }
    }

    @Override
    public void startNode() {
        // Returns early while Playing, so a second decode thread is not started.
        if (mStatus == Playing) {
            return;
        }
        super.startNode();
        // Cleared before the thread starts, so a flag left over from an earlier stopNode cannot
        // end the new polling loop.
        mShoudStop = false;
        ffmpegDecoderReset();
        ffmpegDecoderStart();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "decode thread started");
                while (true) {
                    // Decodes in steps of 4; the first negative return only moves on to the
                    // polling loop and does not end the thread.
                    int ret = ffmpegDecodeFrame(4);
                    if (ret < 0) {
                        break;
                    }
                    if (mStatus != Playing) {
                        setStatus(Playing);
                    }
                }
                // After that the thread polls every 10 ms until stopNode asks it to exit.
                while (!mShoudStop) {
                    int ret = ffmpegDecodeFrame(4);
                    // A negative return just sleeps 10 ms and tries again; every pass, including
                    // those, logs and keeps the status at Playing.
                    if (ret < 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.log(TAG, "decode thread run");
                    if (mStatus != Playing) {
                        setStatus(Playing);
                    }
                }
            }
        });
        mThread.start();
    }

    @Override
    public void stopNode() {
        stopNode(true);
    }

    private void stopNode(boolean needReset) {
        // An already stopped node is neither stopped nor joined again, and onFinished does not
        // fire twice.
        if (mStatus == Stopped) {
            if (needReset) {
                ffmpegDecoderReset();
            }
            return;
        }
        // The flag is set before the native stop and the join, so the polling loop sees it and the
        // thread can end.
        mShoudStop = true;
        ffmpegDecoderStop();
        try {
            if (mThread != null) {
                mThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (needReset) {
            reset();
        }
        setStatus(Stopped);
        onFinished();
    }

    public void prepare() {
        setStatus(Prepared);
    }

    /**
     * Resets only the native decoder and the status, since this class keeps no Java buffer.
     */
    public void reset() {
        ffmpegDecoderReset();
        setStatus(Idle);
    }

    public void release() {
        ffmpegDecoderRelease();
    }

    public DBuffer getDBuffer() {
        return mDBuffer;
    }

    private native void ffmpegDecoderPrepare();

    private native int ffmpegDecodeFrame(int frameCount);

    private native void ffmpegSetDataSource(String filePath, StreamDescription sd);

    private native void ffmpegDecoderStop();

    private native void ffmpegDecoderReset();

    private native void ffmpegDecoderRelease();

    private native byte[] ffmpegDecoderGetData(int length);

    private native double ffmpegDecoderStart();

    private native void ffmpegSetTime(double startTime, double endTime);

    private native void getCodecFormat(StreamDescription sf);

    public native byte[] getDecodedData(int length);

    public native int getDecodedData(byte[] data, int length);

    public native int getBufferUsedSize();

    public native int getBufferRemainSize();

    public native void setRawFile(String filePath);

    public native void seek(double seconds);

    public native double currentPlaybackTime();

    public native double getDuration();
}
