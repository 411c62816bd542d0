/*
 * The setters only store values and check neither the name nor the ranges, so the mixer sees
 * exactly what was set. The fields are public and read by the mixer directly, so their names and
 * types are part of its contract.
 */
package com.garretra.songstudio;

/**
 * Settings of one audio effect on the out bus: which effect ("sox", "reverb", "pitch"), its preset
 * parameter and the pitch shift in semitones. AudioNode hands this object to the native mixer,
 * which reads the fields when it renders.
 */
public class AudioEffect {

    public String mEffectName = null;
    public int mEffectParam = 0;
    public int mPitch = 0;

    public void attachEffect(String name) {
        mEffectName = name;
    }

    public void setEffectParam(int param) {
        mEffectParam = param;
    }

    public void setPitch(int pitch) {
        mPitch = pitch;
    }

    /**
     * Back to no preset and no pitch shift; the attached effect stays.
     */
    public void reset() {
        mEffectParam = 0;
        mPitch = 0;
    }
}
