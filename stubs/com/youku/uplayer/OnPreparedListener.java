package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. The kernel calls it when the source is prepared. */
public interface OnPreparedListener {
    void onPrepared(MediaPlayerProxy player);
}
