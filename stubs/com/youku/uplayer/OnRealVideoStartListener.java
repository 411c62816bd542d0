package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. The first video frame is shown. */
public interface OnRealVideoStartListener {
    void onRealVideoStart();
}
