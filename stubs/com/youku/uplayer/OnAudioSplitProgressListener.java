package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's audio-split callback: progress, or an error. */
public interface OnAudioSplitProgressListener {
    void onProgress(int percent);

    void onError(int what);
}
