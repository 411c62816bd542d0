/*
 * Sets the recording fragment's shared cameraReady flag on each raw frame; the frame data itself
 * is ignored.
 */
package com.melnodex.oldboy.sing;

import com.gallavia.ksing.camera.render.CameraInput;

/**
 * Watches the camera's raw frames on the recording page. The recorder takes the filtered frames
 * of the render pipeline (YuvFrameCallback); a raw frame only tells that the camera is running.
 */
class CameraYuvListener implements CameraInput.YuvDataListener {

    private final RecordVideoFragment fragment;

    CameraYuvListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onYuvData(byte[] data, int width, int height, int rotation, long timeStamp) {
        // Frames that still arrive after the page is destroyed do not mark the camera ready.
        if (!fragment.destroyed) {
            fragment.cameraReady = true;
        }
    }
}
