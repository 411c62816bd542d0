package com.youku.oneplayer.api;

import android.view.KeyEvent;

/** Stand-in for the Youku one-player activity lifecycle listener. */
public interface ActivityLifeCycleListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** True if the back press was consumed. */
    boolean onBackPressed();

    /** True if the key was consumed. */
    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    void onMultiWindowModeChanged(boolean isInMultiWindowMode);
}
