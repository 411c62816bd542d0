package com.youku.uplayer;

/** Stand-in for the Youku uplayer kernel's callback of that name. Only the uplayer kernel (not in this build) raises it, so it has no calls here. */
public interface OnHttp302DelayListener {
}
