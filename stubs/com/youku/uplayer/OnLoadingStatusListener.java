package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. Buffering starts and ends. */
public interface OnLoadingStatusListener {
    void onStartLoading();

    void onEndLoading();
}
