package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. Kernel info events. */
public interface OnInfoListener {
    void onInfo(int what, int extra, int arg, Object obj);
}
