/*
 * Methods a presenter calls to drive its page's state. showPageError takes the click listener the
 * error state hands to its view.
 */
package com.melnodex.oldboy.ui.base.presenter;

import android.view.View;

/**
 * The page side of a presenter: loading dialog, toast and the page states (loading, empty,
 * error, content).
 */
public interface PageView {

    void showLoading();

    void hintLoading();

    void toast(String msg);

    void showPageLoading();

    void showPageEmpty();

    void showPageError(View.OnClickListener onErrorListener);

    void showPageContent();
}
