/*
 * Wraps a native AAC decoder that keeps an integer handle for the open file, with -1 meaning
 * closed. open stores the handle, read and seek calls pass it to native methods, and release or a
 * zero-sample float read closes the file and resets the handle. Float reads go through a reused
 * direct buffer that native code fills before the samples are copied into the caller's array.
 */
package com.melnodex.media.decoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 解码AAC使用的方法
 */
public class NativeAACDecoder implements AudioDecoder {
    private final static String TAG = "NativeAACDecoder";

    /**
     * -1 means no open file; isClosed and most getters check for it.
     */
    private int handle = -1;

    private FloatBuffer floatBuffer;

    private native int openFile(String filename);

    private native void closeFile(int handle);

    private static native int native_get_valid_frame_position(String filename);


    private native int seekTo(int handle, int seekTime);

    /**
     * Static, so it works without opening a file or holding a handle.
     */
    public static int getValidFramePosition(String filename) {
        return native_get_valid_frame_position(filename);
    }

    @Override
    public int open(String filename) {
        // Whatever the native open returns is stored, so a return of -1 leaves the decoder closed.
        handle = openFile(filename);
        return handle;
    }

    @Override
    public boolean isEndOfStream() {

        if (isClosed()) {
            return true;
        }

        // The native side reports completion by returning 1.
        if (isReadFinished(handle) == 1) {
            return true;
        }

        // The position is divided by 1000 before comparing, so it is on a scale 1000 times finer
        // than the duration. For example, 5999 truncates to 5 and matches a duration of 5.
        int playTime = getCurrentPosition() / 1000;
        int duration = getDuration();
        return playTime == duration;
    }

    private native int isReadFinished(int handle);

    @Override
    public int readFloatSamples(float[] buffer) {
        // Reallocated only when the caller's array length changes. The size is 32 * size / 8 = 4
        // bytes per float, so 1024 floats take 4096 bytes, in native byte order.
        if (floatBuffer == null || floatBuffer.capacity() != buffer.length) {
            int size = buffer.length;
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32 * size / 8);
            byteBuffer.order(ByteOrder.nativeOrder());
            floatBuffer = byteBuffer.asFloatBuffer();
        }

        int read = readSamples(handle, floatBuffer, buffer.length);
        // A zero read closes the file, so isClosed and isEndOfStream then report true.
        if (read == 0) {
            closeFile(handle);
            handle = -1;
            return 0;
        }

        ((Buffer) floatBuffer).position(0);
        // get advances the position, so the reset above is needed; without it the next call would
        // start copying at the previous read count.
        floatBuffer.get(buffer, 0, read);

        return read;
    }

    public native int readSamples(int handle, FloatBuffer samples, int maxSamples);


    @Override
    public int readShortSamples(short[] buffer) {
        // Returns 0 when closed. Unlike the float path, a zero read here leaves the handle open.
        int read = 0;
        if (handle != -1) {
            read = readSamples(handle, buffer, buffer.length);
        }
        return read;
    }

    public native int readSamples(int handle, short[] samples, int length);

    public native int readSamples(int handle, ShortBuffer samples, int length);

    @Override
    public boolean isClosed() {
        return handle == -1;
    }

    @Override
    public int getSampleRate() {
        return getSamplerate(handle);
    }

    @Override
    public int getSamplesPerFrame() {
        return getSamplePerFrame(handle);
    }

    @Override
    public int getBitrate() {
        return getBitrate(handle);
    }

    @Override
    public int getCurrentPosition() {
        int currentTime = 0;
        if (handle != -1) {
            currentTime = getCurrentPosition(handle);
        }
        return currentTime;
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if (handle != -1) {
            duration = getDuration(handle);
        }
        return duration;
    }

    @Override
    public int getChannelCount() {
        int channelNum = 0;
        if (handle != -1) {
            channelNum = getChannelNum(handle);
        }
        return channelNum;
    }

    @Override
    public String[] getSupportedExtensions() {
        return supportedExtensions;
    }


    /**
     * The sample-rate, samples-per-frame and bitrate getters pass the handle without checking for
     * -1, unlike the position, duration and channel getters, which return 0 when closed.
     */
    private native int getSamplerate(int handle);


    private native int getSamplePerFrame(int handle);

    private native int getChannelNum(int handle);

    private native int getBitrate(int handle);

    private native int getCurrentPosition(int handle);

    private native int getDuration(int handle);

    private native int downsampling(int handle, String path);

    /**
     * Returns 0 without calling native code when no file is open.
     */
    public int downsample(String path) {
        int result = 0;
        if (handle != -1) {
            result =  downsampling(handle, path);
        }
        return result;
    }

    static {
        // Runs at class initialization, before any native method of this class can be called.
        System.loadLibrary("opencore_aac");
    }

    static String[] supportedExtensions = new String[]{
            "aac", "m4a", "m4b", "mp4"
    };

    public int getHandle() {
        return handle;
    }

    /**
     * Closes once and resets the handle, so later calls do nothing.
     */
    @Override
    public void release() {
        if (handle != -1) {
            closeFile(handle);
            handle = -1;
        }
    }

    /**
     * Delegates to the private native overload only when a file is open.
     */
    @Override
    public void seekTo(int seekTime) {
        if (handle != -1) {
            this.seekTo(handle, seekTime);
        }
    }
}
