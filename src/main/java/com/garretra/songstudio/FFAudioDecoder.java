/*
 * Decodes a media file to PCM through native calls, and buffers the processed frames in a Java
 * FIFO so that every render call can hand out exactly the requested number of frames. A decode
 * thread started by startNode or startDecoder runs ffmpegDecodeFrame until it returns a negative
 * value. It moves mStatus to Playing through setStatus, which posts to mHandler. The handler runs
 * on the looper of the thread that built the object. In Normal mode it stops the node on Completed
 * or Error, and in every mode it notifies the DecodeListener. render pulls decoded frames, passes
 * them through super.render into mDecodeFifo, then applies the render callback and the volume.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;

import com.melnodex.oldboy.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class FFAudioDecoder extends AudioNode {

    private static final String TAG = "FFAudioDecoder";

    /**
     * Status codes kept in mStatus. The decode thread sets Playing on its first decoded frame, and
     * the handler reacts to Completed and Error.
     */
    public static final int Idle = 0;
    public static final int Prepared = 1;
    public static final int Playing = 2;
    public static final int Completed = 3;
    public static final int Full = 4;
    public static final int Error = 5;
    public static final int Stopped = 6;

    private float mBegin;
    private float mEnd;
    /**
     * The default of 0.8 is below 1.0, so render scales every output block until setInputVolume
     * sets 1.0 or more.
     */
    private float volume = 0.8f;
    /**
     * Holds ffmpegDecoderStart()'s result scaled by 1000 and truncated to a long, refreshed on
     * each startNode or startDecoder.
     */
    private long beginTime = 0;

    Thread mThread;

    public interface OnSongEndListener {
        public void onSongEnd();
    }

    int mStatus = Idle;

    public FFAudioDecoder() {
        setType(AudioNodeType.AudioNodeType_Decoder);
    }

    /**
     * Holds 1024 * 100 = 102400 bytes of processed frames, carrying any surplus from one render
     * call to the next.
     */
    private AudioWrapBuffer mDecodeFifo = new AudioWrapBuffer(1024 * 100);

    /**
     * Forwards written bytes to mDBuffer, wrapping each write in a new array before passing it on.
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

        /**
         * Copies only buffer[offset .. offset+count) into a fresh array, so the array given to
         * mDBuffer always starts at the slice.
         */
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
        public void onStatusChanged(FFAudioDecoder decoder);
    }

    /**
     * A logging default, so the handler has a listener before setDecodeListener is called;
     * setDecodeListener ignores null, so it cannot clear it.
     */
    DecodeListener mListener = new DecodeListener() {
        @Override
        public void onStatusChanged(FFAudioDecoder decoder) {
            Logger.log(TAG, "onStatusChanged " + mStatus);
        }
    };

    DBuffer mDBuffer = new DBuffer(0);

    RenderCallback callback;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // stopNode(false) leaves the native decoder position untouched; only Normal mode stops
            // here, while Perform keeps running.
            switch (mMod) {
                case Perform:
                    break;
                case Normal: {
                    if ((mStatus == Completed || mStatus == Error)) {
                        Logger.log(TAG, "has signal");
                        stopNode(false);
                    }
                }
                break;
                default:
                    break;
            }

            // Runs after the mode switch, so when the handler stops the node, the listener sees
            // Stopped, which stopNode has already posted as a further message.
            mListener.onStatusChanged(FFAudioDecoder.this);
        }
    };

    private OnSongEndListener mSongEndListener = null;
    private boolean mShoudStop = false;

    public void setSongEndListener(OnSongEndListener listener) {
        mSongEndListener = listener;
    }

    /**
     * The bounds are stored and also pushed straight to the native decoder, so they apply to the
     * currently set source.
     */
    public void setStartEndTime(float begin, float end) {
        mBegin = begin;
        mEnd = end;
        ffmpegSetTime(mBegin, mEnd);
    }

    public void setDecodeListener(DecodeListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    private boolean checkStatus() {
        return true;
    }

    /**
     * The message only wakes mHandler; the handler reads mStatus when it runs, so two quick calls
     * can both be seen with the later value.
     */
    public void setStatus(int status) {
        mStatus = status;
        {
            Logger.log(TAG, "setStatus: sendEmptyMessage: " + mStatus);
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Per-source state of the song-end notice, cleared by setDataSource; hasCall makes the
     * listener fire at most once.
     */
    private int mSongEndNum = 0;
    private boolean hasCall = false;

    private void callSongEnd() {
        if (hasCall) {
            return;
        }

        // The counter is only bumped when a listener is set, and the post-increment compares the
        // old value: calls with old values 0 to 20 do nothing, so the listener fires on the 22nd
        // padded render.
        if (mSongEndListener != null && mSongEndNum++ > 20) {
            mSongEndListener.onSongEnd();
            hasCall = true;
        }
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Returns frameCount, or the callback's result, once the FIFO is full enough; in Normal mode
     * it returns a short count when the source runs dry.
     */
    public int render(byte[] data, int frameCount) {
        int ret = frameCount;
        // Example: if getSampleSize() is 4 and frameCount is 256, this loops until the FIFO holds
        // at least 1024 bytes.
        while (mDecodeFifo.contentSize() < getSampleSize() * frameCount) {
            ret = getDecodedData(data, frameCount);
            if (ret < frameCount) {
                switch (mMod) {
                    case Normal:
                        // Returns the short count at once, with no callback, volume or FIFO read,
                        // and leaves whatever the FIFO already holds for the next call.
                        return ret;

                    case Perform:
                        ret = frameCount;
                        // pad with silence once the source runs out
                        Arrays.fill(data, (byte) 0);
                        callSongEnd();
                        break;

                    default:
                        break;
                }
            }
            // Only a positive frame count from super.render is queued, as ret * getSampleSize()
            // bytes.
            ret = super.render(data, ret);
            if (ret > 0) {
                mDecodeFifo.write(data, ret * getSampleSize());
            }
        }
        ret = frameCount;
        // Reads exactly one request's worth of bytes, so any surplus from the last decode pass
        // stays queued.
        mDecodeFifo.read(data, getSampleSize() * frameCount);
        if (callback != null) {
            ret = callback.renderCallback(0, data, frameCount);
        }
        // The volume is applied after the callback, so the callback sees the unscaled samples.
        if (volume < 1.0) {
            filter(data, frameCount, volume);
        }
        return ret;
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
        Logger.log(TAG, "finalize");
        callback = null;
        mListener = null;
        ffmpegDecoderRelease();
        super.finalize();
    }

    public void setDataSource(String filePath, StreamDescription sd) {
        if (sd != null) {
            // A given sd becomes this node's output format; without one, the existing
            // m_streamDescription is used as the target.
            setOutputStreamFormat(sd);
        } else {
            sd = m_streamDescription;
        }
        ffmpegSetDataSource(filePath, sd);
        {
            StreamDescription f = new StreamDescription();
            getCodecFormat(f);
            // The codec format is queried after the source is set; bits per sample come from its
            // size and channels, e.g. 4 bytes * 8 / 2 channels = 16. The output rate comes from sd
            // and the input rate from the codec.
            initResample(2, f.getSampleSize() * 8 / f.getChannels(), f.getChannels(), sd.getSampleRate(), f.getSampleRate());
        }
        // A new source re-arms the song-end notice.
        mSongEndNum = 0;
        hasCall = false;
    }

    @Override
    public void startNode() {
        Logger.log(TAG, "startNode: " + mStatus);

        // Returns early while Playing, so a second call starts no second decode thread.
        if (mStatus == Playing) {
            return;
        }

        super.startNode();

        // Empties the FIFO and resets the native decoder before starting, so no frames from an
        // earlier run reach render.
        mDecodeFifo.clear();
        ffmpegDecoderReset();
        beginTime = (long) (ffmpegDecoderStart() * 1000);

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Decodes in steps of 8 until a negative return ends the thread; stopNode
                    // relies on this exit for its join.
                    int ret = ffmpegDecodeFrame(8);
                    if (ret < 0) {
                        break;
                    }
                    if(mStatus!=Playing) {
                        setStatus(Playing);
                    }
                }
            }
        });
        mThread.start();
    }

    @Override
    public void stopNode() {
        Logger.log(TAG, "call stopNode");
        stopNode(true);
    }

    /**
     * needReset true (public stopNode) also resets the decoder and FIFO and sets Idle; false, from
     * the handler, keeps the position.
     */
    private void stopNode(boolean needReset) {
        Logger.log(TAG, "stopNode needReset: " + needReset + "; mStatus: " + mStatus);

        // An already stopped node is not joined again and onFinished does not fire twice; only the
        // requested native reset runs.
        if (mStatus == Stopped) {
            if (needReset) {
                ffmpegDecoderReset();
            }
            return;
        }

        Logger.log(TAG, "stopNode");
        // Native stop comes before the join, so the decode loop can reach its negative return and
        // the join can finish.
        ffmpegDecoderStop();
        Logger.log(TAG, "stop decoder stop 001");


        try {
            // mThread is null until startNode has run.
            if (mThread != null) {
                mThread.join();
            }
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        if (needReset) {
            reset();
        }

        // The status becomes Stopped before the FIFO is cleared and onFinished runs, so the
        // listener, via the handler, receives Stopped.
        setStatus(Stopped);
        mDecodeFifo.clear();
        onFinished();
        Logger.log(TAG, "stopNode stop end");
    }

    public void prepare() {
        setStatus(Prepared);
    }

    /**
     * With needConsume, it stops the native decoder, clears the FIFO and waits for a live decode
     * thread before resetting; without it, it only resets and sets Idle.
     */
    public void reset(boolean needConsume) {
        if (needConsume) {
            Logger.log(TAG, "reset");
            ffmpegDecoderStop();
            mDecodeFifo.clear();
            Logger.log(TAG, "stop decoder stop 002");
            if (mThread != null && mThread.isAlive()) {
                try {
                    mThread.join();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
        ffmpegDecoderReset();
        setStatus(Idle);
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void release() {
        ffmpegDecoderRelease();
    }

    /**
     * Resets without stopping or joining the decode thread; stopNode calls this only after the
     * thread has been joined.
     */
    public void reset() {
        ffmpegDecoderReset();
        mDecodeFifo.clear();
        setStatus(Idle);
    }

    /**
     * Same start sequence as startNode, but with no Playing check and no super.startNode(); each
     * call creates and starts a new thread.
     */
    public void startDecoder() {
        Logger.log(TAG, "startDecoder");
        ffmpegDecoderReset();
        mDecodeFifo.clear();
        beginTime = (long) (ffmpegDecoderStart() * 1000);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    int ret = ffmpegDecodeFrame(8);
                    if (ret < 0) {
                        break;
                    }
                    if(mStatus!=Playing) {
                        setStatus(Playing);
                    }
                }
            }
        });
        mThread.start();
        Logger.log(TAG, "startDecoder end");
    }

    /**
     * Stops and waits for decoding, but leaves mStatus and onFinished alone, unlike stopNode.
     */
    public void stopDecoder() {
        Logger.log(TAG, "stopDecoder");
        ffmpegDecoderStop();
        mDecodeFifo.clear();
        Logger.log(TAG, "stop decoder stop 002");
        if (mThread != null && mThread.isAlive()) {
            try {
                mThread.join();
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
        Logger.log(TAG, "stopDecoder end");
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

    /**
     * render treats a return below length as the source running short.
     */
    public native int getDecodedData(byte[] data, int length);

    public native int getBufferUsedSize();

    public native int getBufferRemainSize();

    public native void setRawFile(String filePath);

    public native void seek(double seconds);

    public native double currentPlaybackTime();

    public native double getDuration();
}
