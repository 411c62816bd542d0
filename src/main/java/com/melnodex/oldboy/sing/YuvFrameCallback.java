/*
 * Forwards filtered camera frames to the recording page. Frames are passed on only while the page
 * lives, is in video mode and is recording; otherwise they are dropped.
 */
package com.melnodex.oldboy.sing;

import project.android.imageprocessing.output.YUVOutput;

/**
 * Hands each filtered camera frame, already upright and sized to the input video, to the
 * recorder of the recording page.
 */
class YuvFrameCallback implements YUVOutput.YUVCallback {

    private final RecordVideoFragment fragment;

    YuvFrameCallback(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onYuvFrame(byte[] yuv, int width, int height) {
        if (fragment.destroyed || !fragment.isVideoMode || !fragment.isRecording) {
            return;
        }
        // Each frame is stamped with the wall-clock time at which it arrives, and the constant 0
        // and false arguments are the same for every frame.
        fragment.pushVideoFrame(yuv, width, height, 0, System.currentTimeMillis(), false);
    }
}
