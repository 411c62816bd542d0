/*
 * Turns raw sensor angles into four orientation buckets and reports bucket changes through the
 * callback. onOrientationChanged compares each reading's bucket with the stored orientation, fires
 * the matching callback on a change, then stores the new bucket. Angles in the gaps between
 * buckets, such as 45, and the -1 reported when no angle is known, change nothing, so small tilts
 * near a boundary don't toggle. skipNextChange suppresses the next portrait or landscape callback,
 * and setOrientation resets the stored state.
 */
package com.youku.player2.plugin.orientation;

import android.app.Activity;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public class DeviceOrientationHelper extends OrientationEventListener {
    private OrientationCallback listener;
    private DeviceOrientation orientation = DeviceOrientation.UNKONWN;
    public boolean skipNext = false;
    private boolean resumePending = false;
    private boolean firstChange = true;

    public DeviceOrientationHelper(Activity context, OrientationCallback callback) {
        // Readings arrive at the normal sensor rate, and only after the inherited enable() is
        // called.
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        listener = callback;
    }

    public void skipNextChange() {
        skipNext = true;
    }

    public void setOrientation(DeviceOrientation d) {
        orientation = d;
    }

    /**
     * Seeds the stored bucket without firing callbacks; an angle in a gap leaves the state as it
     * was.
     */
    private void updateOrientation(int newOrientation) {
        if (newOrientation >= 0 && newOrientation <= 30 || newOrientation >= 330
                && newOrientation <= 360) {
            orientation = DeviceOrientation.ORIENTATION_PORTRAIT;
        } else if (newOrientation >= 60 && newOrientation <= 120) {
            orientation = DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE;
        } else if (newOrientation >= 150 && newOrientation <= 210) {
            orientation = DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT;
        } else if (newOrientation >= 240 && newOrientation <= 300) {
            orientation = DeviceOrientation.ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // On the first usable reading the state is seeded, so the branch below sees no change and
        // fires nothing; e.g. a first reading of 10 seeds portrait and onPortrait is not called.
        if (orientation == DeviceOrientation.UNKONWN) {
            updateOrientation(newOrientation);
        }
        if (newOrientation >= 0 && newOrientation <= 30 || newOrientation >= 330
                && newOrientation <= 360) {
            // A pending skip is consumed even when the bucket did not change; otherwise a pending
            // resume is reported as onResume instead of onPortrait.
            if (skipNext || orientation == DeviceOrientation.ORIENTATION_PORTRAIT || resumePending) {
                if (skipNext) {
                    skipNext = false;
                } else if (resumePending) {
                    if (listener != null) {
                        listener.onResume();
                        resumePending = false;
                    }
                }
            } else {
                if (listener != null) listener.onPortrait();
            }
            orientation = DeviceOrientation.ORIENTATION_PORTRAIT;
        } else if (newOrientation >= 60 && newOrientation <= 120) {
            if (orientation != DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE) {
                if (listener != null) listener.onReverseLandscape();
            }
            orientation = DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE;
        } else if (newOrientation >= 150 && newOrientation <= 210) {
            if (orientation != DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT) {
                if (listener != null) listener.onReversePortrait();
            }
            orientation = DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT;
        } else if (newOrientation >= 240 && newOrientation <= 300) {
            // Only the portrait and landscape branches clear skipNext; the reverse branches ignore
            // it. Example: with portrait stored, a reading of 270 calls onLandscape, and a later
            // 280 calls nothing.
            if (skipNext || orientation == DeviceOrientation.ORIENTATION_LANDSCAPE) {
                if (skipNext) {
                    skipNext = false;
                }
            } else {
                if (listener != null) listener.onLandscape();
            }
            orientation = DeviceOrientation.ORIENTATION_LANDSCAPE;
        }
    }
}
