/*
 * Interface for a headset ear-back implementation: support check, volume, mode, listener, on/off
 * switch and lifecycle calls.
 */
package com.melnodex.oldboy.sing.earback;

/**
 * One way of routing the singer's voice back to the headset (ear-back), as a vendor offers it.
 */
public interface EarBackController {

    /**
     * Tells the caller whether the device supports ear-back through this implementation.
     */
    boolean isSupported();

    /**
     * @param soundVolume 0 to 100
     */
    void setVolume(int soundVolume);

    void setMode(int type);

    void setListener(EarBackListener callback);

    void destroy();

    void setEnabled(boolean enabled);

    void init();

    void onResume();
}
