package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. A seek is asked for. */
public interface OnSeekListener {
    void onSeek();
}
