package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. The feature itself (not an ad) played to its end. */
public interface OnRealVideoCompletionListener {
    void onRealVideoCompletion();
}
