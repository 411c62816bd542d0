/*
 * Keeps the footer's status and the single view it last inflated. createView inflates the
 * subclass's layout and applies the current status. setStatus stores a new status and reapplies it
 * to that view if one exists, so a status set before the view exists is shown once the view is
 * created.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row at the end of a list that loads page by page. Its status says what it shows:
 * 1 more can be loaded, 2 loading, 3 the last load failed (a tap retries), 4 nothing more.
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    /**
     * setStatus stores any int without checking it against the four constants.
     */
    private int status = STATUS_DEFAULT;
    private View view;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        if (view != null) {
            showStatus(view, status);
        }
    }

    public View createView(Context context, ViewGroup parent) {
        // Each call inflates a new row and replaces the stored one, so only the latest row follows
        // later status changes.
        view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        showStatus(view, status);
        return view;
    }

    public abstract int getLayoutId();

    /**
     * Shows the part of the row for this status.
     */
    protected abstract void showStatus(View view, int status);
}
