package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. Playback made no progress, or should lower its quality. */
public interface OnTimeoutListener {
    void onTimeOut();

    void onNotifyChangeVideoQuality();
}
