/*
 * MainViewCallback with every method left empty: create, start, resume, stop, destroy and finish
 * calls, back and clear actions, and loading, visibility and refresh-state updates are all
 * ignored, so a subclass overrides just the hooks it uses.
 */
package com.melnodex.oldboy.callback;

public class EmptyMainViewCallback implements MainViewCallback {

    @Override
    public void onResume() {

    }

    @Override
    public void onRefreshState(boolean showPopView, boolean needLoading) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onClear() {

    }
}
