package com.youku.oneplayer.api;

/** Stand-in for the Youku one-player window focus listener. */
public interface WindowFocusChangeListener {
    void onWindowFocusChanged(boolean hasFocus);
}
