/*
 * Mixes up to two input buses into one output buffer. On each render every bus with a source node
 * or render callback is pulled into its own scratch buffer and optionally post-processed by its
 * callback, then the native doMix combines them with per-bus volumes before the base effect runs.
 * Per-bus settings live in two-element arrays indexed by bus number, and the native mixer is
 * rebuilt whenever the output format is set.
 */
package com.garretra.songstudio;

public class AudioNodeMixer extends AudioNode {

    private static final String TAG = "AudioNodeMixer";

    /**
     * Every per-bus array has length 2, so bus indices must be 0 or 1 and setInputBusNumber must
     * not go above 2.
     */
    AudioNode.RenderCallback [] callbacks = new AudioNode.RenderCallback[2];

    private native void initMix(StreamDescription description);
    private native void destroyMix();
    private native void doMix(byte[] out, int outbytes, byte[][] ins, int offset, StreamDescription description, float [] volumes);

    AudioNode[] mInputNodes = new AudioNode[2];
    
    int buses = 2;

    float [] volumes = new float[]{1.0f,1.0f};
    boolean [] disabled = new boolean[]{false,false};

    public AudioNodeMixer(StreamDescription description) {
        setType(AudioNodeType.AudioNodeType_Mixer);
        setOutputStreamFormat(description);
        initMix(description);
    }

    public AudioNodeMixer() {
        setType(AudioNodeType.AudioNodeType_Mixer);
        initMix(m_streamDescription);
    }

    @Override
    protected void finalize() throws Throwable {
        destroyMix();
        super.finalize();
    }

    public void disableBus(int bus, boolean disable) {
        disabled[bus] = disable;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name = "";

    @Override
    public void setInputBusNumber(int buses) {
        this.buses = buses;
    }

    @Override
    public void setInputNode(int bus, AudioNode node) {
        mInputNodes[bus] = node;
    }

    @Override
    public void setInputVolume(int bus, float volume) {
        volumes[bus] = volume;
    }

    @Override
    public void setOutputStreamFormat(StreamDescription description) {
        super.setOutputStreamFormat(description);
        initMix(description);
    }

    @Override
    public void setRenderCallback(int inBusNumber, AudioNode.RenderCallback callback) {
        callbacks[inBusNumber] = callback;
    }

    /**
     * Scratch input buffers reused on every render, 32768 bytes each; each rendered block must fit
     * in them, and concurrent renders would share them.
     */
    byte inputDatas[][] = new byte[2][32768];

    @Override
    public int render(byte[] buffer, int size) {
        // fbus ends as the count of enabled buses that have a source, which tells doMix how many
        // inputs to combine.
        float vs[] = new float[buses];
        int fbus = buses;

        byte bytes[][] = inputDatas;

        //contract busses
        for (int i = 0;i < buses;i++) {
            if (disabled[i]) {
                --fbus;
                continue;
            }
            if (mInputNodes[i] == null && callbacks[i] == null) {
                --fbus;
                continue;
            }
        }

        //gather input nodes
        int b = 0;
        int outLen = size;
        for (int i = 0;i < buses;i++) {
            if (mInputNodes[i] == null && callbacks[i] == null) {
                continue;
            }

            // A bus with only a callback starts from the previous bus's output length, or from the
            // full size for the first one.
            int len = outLen;

            if (mInputNodes[i] != null) {
                len = mInputNodes[i].render(bytes[b], size);
            }

            if (callbacks[i] != null) {  //further process if need
                outLen = callbacks[i].renderCallback(i, bytes[b], len);
            } else {
                outLen = len;
            }

            //A AudioUnit should provide source, or provide by an AudioUnit further, any of them failed, unit failed too.
            if (outLen < size) {
                break;
            }

            // A disabled bus is still pulled, but b does not advance, so the next bus renders over
            // its slot. Example: two sourced buses with bus 1 disabled give fbus 1 and slot 0
            // mixed at volumes[0].
            if (disabled[i]) {
                continue;
            }

            vs[b] = volumes[i];
            ++b;
        }

        // outLen is the last valid length, shorter than size if the loop stopped early, and is
        // what the effect and caller receive.
        doMix(buffer,fbus,bytes,outLen,m_streamDescription,vs);    //completely merge them together

        return super.render(buffer, outLen);
    }
}
