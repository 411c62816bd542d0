/*
 * Implements AudioDecoder over native calls that all take the int handle openFile returns. open
 * stores that handle, the readers and getters pass it on, and release closes it and sets it back
 * to -1. While the handle is -1, every getter and read returns 0 and the stream counts as ended.
 */
package com.melnodex.media.decoder;

import android.util.Log;

/**
 * 解码MP3使用的方法: the same native handle model as NativeAACDecoder. The JNI library is not in
 * the project; while it is missing, open returns -1 and the decoder stays closed.
 */
public class NativeMP3Decoder implements AudioDecoder {
    private final static String TAG = "NativeMP3Decoder";

    /**
     * Set only when the static block loads the library; open refuses to run without it.
     */
    private static boolean libraryLoaded;

    /**
     * -1 means no open file; every handle-taking call below is guarded by it.
     */
    private int handle = -1;

    static String[] supportedExtensions = new String[]{"mp3"};

    static {
        try {
            // A load failure is logged rather than thrown, so the class still loads and open
            // reports -1.
            System.loadLibrary("mp3_decoder");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "mp3_decoder not loaded: " + e.getMessage());
        }
    }

    /**
     * Its return value becomes the handle that every other native call takes.
     */
    private native int openFile(String filename);

    private native void closeFile(int handle);

    private native int isReadFinished(int handle);

    private native int readSamples(int handle, short[] samples, int length);

    private native int readFloatSamples(int handle, float[] samples, int length);

    private native int seekTo(int handle, int seekTime);

    private native int getSamplerate(int handle);

    private native int getSamplePerFrame(int handle);

    private native int getChannelNum(int handle);

    private native int getBitrate(int handle);

    private native int getCurrentPosition(int handle);

    private native int getDuration(int handle);

    @Override
    public int open(String path) {
        if (!libraryLoaded) {
            // Returns -1 without touching handle, so a decoder that never opened stays closed.
            return -1;
        }
        handle = openFile(path);
        return handle;
    }

    @Override
    public boolean isEndOfStream() {
        if (isClosed()) {
            return true;
        }
        // A value of 1 from the native check ends the stream at once; otherwise the position
        // decides, so a position of 183400 gives 183 and ends the stream when the duration is 183.
        if (isReadFinished(handle) == 1) {
            return true;
        }
        // Same rule as NativeAACDecoder: the position in whole seconds has reached the duration.
        return getCurrentPosition() / 1000 == getDuration();
    }

    @Override
    public int readFloatSamples(float[] samples) {
        if (isClosed()) {
            return 0;
        }
        // Asks the native reader for the full array length.
        return readFloatSamples(handle, samples, samples.length);
    }

    @Override
    public int readShortSamples(short[] samples) {
        if (isClosed()) {
            return 0;
        }
        return readSamples(handle, samples, samples.length);
    }

    @Override
    public boolean isClosed() {
        return handle == -1;
    }

    @Override
    public int getSampleRate() {
        return isClosed() ? 0 : getSamplerate(handle);
    }

    @Override
    public int getSamplesPerFrame() {
        return isClosed() ? 0 : getSamplePerFrame(handle);
    }

    @Override
    public int getBitrate() {
        return isClosed() ? 0 : getBitrate(handle);
    }

    @Override
    public int getCurrentPosition() {
        return isClosed() ? 0 : getCurrentPosition(handle);
    }

    @Override
    public int getDuration() {
        return isClosed() ? 0 : getDuration(handle);
    }

    @Override
    public int getChannelCount() {
        return isClosed() ? 0 : getChannelNum(handle);
    }

    @Override
    public String[] getSupportedExtensions() {
        return supportedExtensions;
    }

    @Override
    public void release() {
        // Guarded so a second release does nothing; resetting to -1 makes every later call behave
        // as closed.
        if (handle != -1) {
            closeFile(handle);
            handle = -1;
        }
    }

    @Override
    public void seekTo(int seekTime) {
        // A seek on a closed decoder is ignored.
        if (handle != -1) {
            seekTo(handle, seekTime);
        }
    }
}
