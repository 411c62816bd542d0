/*
 * Base node of a pull-style audio graph: a caller hands render a buffer, and a node fills or
 * transforms it and returns how many bytes are valid. Subclasses override the wiring setters,
 * which do nothing here, and chain render calls through their inputs before calling this render,
 * which runs the attached native effect last. The output StreamDescription and its cached
 * sampleSize are shared with subclasses. Listeners learn of finish and interruption through
 * onFinished and onInterrupted, and native resampler state is freed in finalize.
 */
package com.garretra.songstudio;

import com.melnodex.oldboy.log.Logger;

public class AudioNode {
    protected LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;

    private AudioEffect mEffect;

    public interface InterruptListener {
        void onInterrupted(AudioNode node, InterruptAction action);
    }

    public interface FinishListener {
        void onFinished(AudioNode node);
    }

    protected InterruptListener mInterruptListener = null;
    protected FinishListener mFinishListener = null;

    public enum InterruptAction {
        NET_Error, //发生网络异常
        Error, //发生未知异常
        No,
    }

    enum AudioNodeType {
        AudioNodeType_Unknown,
        AudioNodeType_Speaker,
        AudioNodeType_Mic,
        AudioNodeType_Silence,
        AudioNodeType_Mixer,
        AudioNodeType_Decoder,
        AudioNodeType_Encoder,
        AudioNodeType_Stub,
        VideoNodeType_Encoder
    }

    private AudioNodeType mType = AudioNodeType.AudioNodeType_Unknown;

    public static final int Quality_Default = 0;
    public static final int Quality_Low = 1;
    public static final int Quality_Medium = 2;
    public static final int Quality_High = 3;

    protected StreamDescription m_streamDescription = new StreamDescription();

    /**
     * Cached from the default description at construction; setOutputStreamFormat recomputes it, so
     * replacing m_streamDescription any other way leaves it stale.
     */
    protected int sampleSize = m_streamDescription.getSampleSize();

    public interface RenderCallback {
        int renderCallback(int inBusNumber, byte[] buffer, int len);
    }

    public void setInputBusNumber(int buses) {

    }

    public void setInputNode(int bus, AudioNode node) {

    }

    public void setInputStreamFormat(int bus, StreamDescription description) {

    }

    public void setInputVolume(int bus, float volume) {

    }

    public void setRenderCallback(int inBusNumber, RenderCallback callback) {

    }

    /**
     * Keeps the description by reference and refreshes sampleSize from it; the subclasses shown
     * call this before rebuilding their own state from the new format.
     */
    public void setOutputStreamFormat(StreamDescription description) {
        m_streamDescription = description;
        sampleSize = m_streamDescription.getSampleSize();
    }

    public StreamDescription getOutputStreamFormat() {
        return m_streamDescription;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    protected native void initResample(int outCC, int outBytes, int outFmt, int inSR, int outSR);

    protected native void resetResample();

    protected native void deallocResample();

    protected native void defaultInit();

    public void setType(AudioNodeType type) {
        mType = type;
    }

    public AudioNodeType getType() {
        return mType;
    }

    /**
     * Keeps the effect reachable from Java and registers it with native code; render decides
     * whether to run the effect from the Java field alone.
     */
    public void attachEffect(AudioEffect ae) {
        mEffect = ae;
        attachOutbusEffect(ae);
    }

    public void setFinishListener(FinishListener listener) {
        mFinishListener = listener;
    }

    public void setInterruptListener(InterruptListener listener) {
        mInterruptListener = listener;
    }

    protected void onFinished() {
        if (mFinishListener != null) {
            mFinishListener.onFinished(this);
        }
    }

    protected void onInterrupted(InterruptAction action) {
        if (mInterruptListener != null) {
            mInterruptListener.onInterrupted(this, action);
        }
    }

    public void startNode() {
    }

    public void stopNode() {

    }

    protected void setMod(LiveSongStudio.SongStudioMod mod) {
        mMod = mod;
    }

    protected static native void filter(byte[] buffer, int len, float newVol);

    /**
     * Last stage of every subclass render. With no effect it returns size and leaves the buffer as
     * it is; otherwise the native doEffect works in place and its return becomes the valid length.
     */
    public int render(byte[] buffer, int size) {
        if (mEffect != null) {
            return doEffect(buffer, size);
        } else {
            return size;
        }
    }

    private native void attachOutbusEffect(AudioEffect effect);

    private native int doEffect(byte[] buffer, int len);

    /**
     * Clears the finish listener and frees the native resampler when the node is collected;
     * subclasses chain here after their own native cleanup.
     */
    @Override
    protected void finalize() throws Throwable {
        Logger.log("AudioNode", "finalize");
        mFinishListener = null;
        deallocResample();
        super.finalize();
    }
}
