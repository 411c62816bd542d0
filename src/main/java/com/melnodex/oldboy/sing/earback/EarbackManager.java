/*
 * Holds one chosen EarBackController and the app-wide on/off state. init tries the candidates in a
 * fixed order, keeps the first that reports support and starts it. The outcome comes back through
 * an EarBackListener, which sets initialized and running and passes the news on to the app's
 * EarbackListener. Headset state comes from setHeadsetPlugged or from the optional
 * EarphoneCallback, and unplugging turns a running ear-back off. release drops the controller, the
 * listeners and the flags, so a later init chooses again.
 */
package com.melnodex.oldboy.sing.earback;

import android.content.Context;

/**
 * Chooses the device's own ear-back (OPPO karaoke service first, then the KTV device interface)
 * once a headset is plugged in, and switches it on and off. Without a headset ear-back is
 * forbidden; without a device ear-back the recorder falls back to its own echo.
 */
public class EarbackManager {

    /**
     * Tells whether a headset is plugged in, for callers that track it themselves.
     */
    public interface EarphoneCallback {
        boolean isEarphonePlugged();
    }

    public interface EarbackListener {
        void onEarbackStarted();

        void onEarbackStopped();
    }

    private static EarbackManager instance;

    private EarBackController controller;
    private EarphoneCallback callback;
    private EarbackListener listener;
    /**
     * Changed only by setHeadsetPlugged; isConnected also asks the callback.
     */
    private boolean headsetPlugged = false;
    private boolean initialized = false;
    private boolean running = false;

    public static synchronized EarbackManager getInstance() {
        if (instance == null) {
            instance = new EarbackManager();
        }
        return instance;
    }

    public void setCallback(EarphoneCallback callback) {
        this.callback = callback;
    }

    public void setListener(EarbackListener listener) {
        this.listener = listener;
    }

    public void attach(Context context) {
        init(context);
    }

    /**
     * Picks the first supported device ear-back and starts it; does nothing when one is already
     * chosen.
     */
    public void init(Context context) {
        // Once a controller is chosen, later calls keep it and do not init it again until release
        // clears it.
        if (controller != null || context == null) {
            return;
        }
        // The array order is the priority: OplusEarBack is asked before SilentEarBack, and the
        // loop stops at the first whose isSupported returns true.
        EarBackController[] candidates = {new OplusEarBack(context), new SilentEarBack(context)};
        for (EarBackController candidate : candidates) {
            if (candidate.isSupported()) {
                controller = candidate;
                break;
            }
        }
        // When no candidate is supported, controller stays null. isSystemEarback is then false,
        // and setEarbackOn and resume return early.
        if (controller == null) {
            return;
        }
        controller.setListener(new EarBackListener() {
            @Override
            public void initSuccess() {
                // initialized is set to true only here, so isSystemEarback turns true only after a
                // successful init result.
                initialized = true;
                running = true;
                if (listener != null) {
                    listener.onEarbackStarted();
                }
            }

            @Override
            public void initFailed(String reason) {
                initialized = false;
                running = false;
                if (listener != null) {
                    listener.onEarbackStopped();
                }
            }
        });
        // The listener is installed before init, so a result reported from inside init still
        // reaches it.
        controller.init();
    }

    public void setHeadsetPlugged(boolean plugged) {
        headsetPlugged = plugged;
        // Unplugging turns a running ear-back off, but plugging a headset in never turns it on by
        // itself.
        if (!plugged && running) {
            setEarbackOn(false);
        }
    }

    public boolean isConnected() {
        // Either source is enough. For example, if headsetPlugged is false but the callback
        // reports true, the headset counts as connected.
        return headsetPlugged || (callback != null && callback.isEarphonePlugged());
    }

    public boolean isForbidden() {
        return !isConnected();
    }

    /**
     * True when a device ear-back has started.
     */
    public boolean isSystemEarback() {
        return controller != null && initialized;
    }

    public boolean isEnabled() {
        return isSystemEarback();
    }

    public boolean isRunning() {
        return running;
    }

    public void setEarbackOn(boolean on) {
        if (controller == null) {
            return;
        }
        // running and the listener follow the requested state at once, without waiting for the
        // controller. The listener is called even when the state does not change.
        controller.setEnabled(on);
        running = on;
        if (listener != null) {
            if (on) {
                listener.onEarbackStarted();
            } else {
                listener.onEarbackStopped();
            }
        }
    }

    public void setMonitorEnabled(boolean enabled) {
        setEarbackOn(enabled);
    }

    public void resume() {
        if (controller != null) {
            controller.onResume();
        }
    }

    public void release() {
        if (controller != null) {
            controller.destroy();
        }
        // Cleared so that the next init chooses a controller again.
        controller = null;
        initialized = false;
        running = false;
        // Listener and callback are dropped too, so a caller must set them again after release.
        listener = null;
        callback = null;
    }
}
