/*
 * Wraps the vendor karaoke helper in a lazily created singleton that probes support once, at
 * construction, and keeps the result. After that, open, release and each parameter setter go to
 * the helper only when the probe succeeded. A caller opens the device, sets feedback, volume and
 * modes, and releases it at the end.
 */
package com.melnodex.oldboy.sing.earback;

import android.content.Context;

import com.vivo.mediatune.KaraokeMediaHelper;

/**
 * The device's own ear-back interface, through the vendor karaoke service (vivo KTV parameters).
 * Every call is dropped on devices without it.
 */
public class EarBackDevice {

    /**
     * Built on the first getInstance call; the Context passed to any later call is ignored.
     */
    private static EarBackDevice instance;

    private final KaraokeMediaHelper helper;
    private final boolean supported;

    private EarBackDevice(Context context) {
        // The application context is used, so the singleton does not hold on to the Activity that
        // first asked for it.
        helper = new KaraokeMediaHelper(context.getApplicationContext());
        boolean ok;
        // If the support probe throws a RuntimeException, the device counts as unsupported. The
        // object is still built, and every call on it then returns without touching the helper.
        try {
            ok = helper.isDeviceSupportKaraoke();
        } catch (RuntimeException e) {
            ok = false;
        }
        supported = ok;
    }

    /**
     * Synchronized so that two threads calling at the same time cannot build two helpers.
     */
    public static synchronized EarBackDevice getInstance(Context context) {
        if (instance == null) {
            instance = new EarBackDevice(context);
        }
        return instance;
    }

    public boolean isDeviceSupported() {
        return supported;
    }

    public void open() {
        if (supported) {
            helper.openKTVDevice();
        }
    }

    public void release() {
        if (supported) {
            helper.closeKTVDevice();
        }
    }

    /**
     * 1 plays the voice back, 0 stops it.
     */
    public void setFeedback(int feedback) {
        if (supported) {
            helper.setPlayFeedbackParam(feedback);
        }
    }

    /**
     * @param volume 0 to 15
     */
    public void setVolume(int volume) {
        if (supported) {
            // The value goes to the helper as it is; the 0 to 15 range in the doc is not clamped
            // here.
            helper.setMicVolParam(volume);
        }
    }

    public void setMode(int mode) {
        if (supported) {
            helper.setPreModeParam(mode);
        }
    }

    public void setInputMode(int mode) {
        if (supported) {
            helper.setMicTypeParam(mode);
        }
    }

    public void setOutputMode(int mode) {
        if (supported) {
            helper.setVoiceOutParam(mode);
        }
    }
}
