/*
 * MessageObserver for a main view's create, start, resume, stop, destroy and finish calls, its
 * back and clear actions, and its loading, visibility and refresh-state flags.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;

public interface MainViewCallback extends MessageObserver {

    void onCreate();

    void onResume();

    void onStart();

    void onStop();

    void onClear();

    void onDestroy();

    void onBack();

    void setLoading(boolean loading);

    void setVisible(boolean visible);

    void onRefreshState(boolean needLoad, boolean displayItemCount);

    void onFinish();
}
