package com.youku.uplayer;

/**
 * Stand-in for the Youku/Ali native media player's audio splitter. The native kernel is not in
 * this build: a split cannot run, so beginning one reports an error to the listener.
 */
public class AliMediaPlayer {
    public static final int ERROR_NO_KERNEL = -1;
    private OnAudioSplitProgressListener listener;

    public void setmOnAudioSplitProgressListener(OnAudioSplitProgressListener listener) {
        this.listener = listener;
    }

    public void mediaSplitBegin(String inputPath, String outputPath, int bFramehead) {
        if (listener != null) {
            listener.onError(ERROR_NO_KERNEL);
        }
    }

    public void mediaSplitEnd() {
    }

    public void release() {
        listener = null;
    }
}
