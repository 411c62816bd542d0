package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. The kernel reports the play position. */
public interface OnCurrentPositionUpdateListener {
    void onCurrentPositionUpdate(int position, int type);
}
