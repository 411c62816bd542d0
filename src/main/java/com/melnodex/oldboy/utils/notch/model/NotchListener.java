/*
 * Callback for NotchUtils.requestNotchInfo, invoked once on the main thread with the result.
 */
package com.melnodex.oldboy.utils.notch.model;

/**
 * Receives the screen's notch (display cutout) once the window is attached.
 */
public interface NotchListener {
    void onResult(NotchResult result);
}
