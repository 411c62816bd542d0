package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. Buffering starts and ends (not tracked). */
public interface OnLoadingStatusListenerNoTrack {
    void onStartLoading();

    void onEndLoading();
}
