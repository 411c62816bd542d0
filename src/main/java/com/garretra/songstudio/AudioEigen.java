package com.garretra.songstudio;

/**
 * Thin wrapper over a native analyzer; every call except the empty constructor goes to native
 * code, so the libraries below must load before any method runs.
 */
public class AudioEigen {
    static {
        // Load order matters: the ffmpeg libraries come before the JNI bridge that links against
        // them, and a missing library fails class loading with UnsatisfiedLinkError.
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * Leaves the native side uninitialized; only transfer is used from an instance built this way.
     */
    public AudioEigen() {

    }

    /**
     * This constructor is used to create Audio Analytic instance for file.
     * @param path The local path to the audio file.
     */
    public AudioEigen(String path) {
        init(path);
    }

    /**
     * This constructor is used to create Audio Analytic instance for memory.
     * @param description The description of audio format.
     */
    public AudioEigen(StreamDescription description) {
        init(description);
    }

    private native void init(String path);
    private native void init(StreamDescription description);

    /**
     * This method is used to feed data in real time when using Audio Analytic instance for memory.
     *
     * @param buffer The raw buffer according to format you set up when you create analytic instance.
     * @param len The length of this buffer.
     */
    public native void addSamples(byte[] buffer, int len);

    /**
     * This method is used to get the result of current cached data in the Audio Analytic instance.
     *
     * @return The result value
     */

    public native int get();
    /**
     * The three queries below read results for a time position in the analyzed audio, given in
     * milliseconds.
     */
    public native int getAt(long millisecond);
    public native boolean hasTone(long start, long dur, long millisecond);

    public native int transfer(String in, StreamDescription description, String out);
}
