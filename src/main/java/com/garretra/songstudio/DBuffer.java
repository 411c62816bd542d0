/*
 * Wraps a natively allocated buffer identified by an integer tag. The constructor gets the tag
 * from dbufferAlloc, and each read, write and seek passes it to the matching native call. finalize
 * frees it. The three native libraries load when the class initializes, before any of these calls
 * can run.
 */
package com.garretra.songstudio;

public class DBuffer {
    static {
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * Tag from dbufferAlloc; every native call after construction passes it.
     */
    private int tag;

    public DBuffer(int size) {
        tag = dbufferAlloc(size);
    }

    @Override
    protected void finalize() throws Throwable {
        dbufferFree(tag);
        super.finalize();
    }

    public int read(byte[] buffer, int maxLen) {
        return dbufferRead(tag, buffer, maxLen);
    }

    public int write(byte[] buffer, int bufferLen) {
        return dbufferWrite(tag, buffer, bufferLen);
    }

    public int seekTo(int pos) {
        return dbufferSeekTo(tag, pos);
    }

    private native int dbufferAlloc(int size);

    private native void dbufferFree(int tag);

    private native int dbufferRead(int tag, byte[] buffer, int maxLen);

    private native int dbufferWrite(int tag, byte[] buffer, int bufferLen);

    private native int dbufferSeekTo(int tag, int pos);
}
