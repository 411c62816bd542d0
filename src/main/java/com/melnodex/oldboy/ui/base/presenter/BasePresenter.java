/*
 * Keeps a weak reference to its page. getView returns null before attachView, after detachView, or
 * once the page has been collected, and isViewDetached is that null test.
 */
package com.melnodex.oldboy.ui.base.presenter;

import java.lang.ref.WeakReference;

/**
 * Holds the page it works for between attachView and detachView. The page is held weakly, so a
 * result that comes back after the page has gone finds isViewDetached() true.
 */
public abstract class BasePresenter<V extends PageView> {

    private WeakReference<V> viewRef;

    @SuppressWarnings("unchecked")
    public void attachView(PageView view) {
        // The cast is unchecked, so a page of the wrong type fails only where getView's result is
        // used.
        viewRef = new WeakReference<>((V) view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewDetached() {
        return getView() == null;
    }
}
