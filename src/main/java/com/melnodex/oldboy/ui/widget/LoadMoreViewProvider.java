/*
 * Maps each status to the visibility of three child views found by id. At most one of them is
 * shown, and none for STATUS_DEFAULT.
 */
package com.melnodex.oldboy.ui.widget;

import android.view.View;

import com.melnodex.oldboy.R;

/**
 * The usual load-more row (common_load_more_view): a spinner while loading, a retry text after a
 * failure, an end text when there is nothing more, and nothing otherwise. A layout given by
 * getLayoutId needs the same three ids.
 */
public class LoadMoreViewProvider extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.common_load_more_view;
    }

    @Override
    protected void showStatus(View view, int status) {
        // Every call sets all three views, so the row never keeps a part from a previous status.
        setVisible(view, R.id.load_more_loading, status == STATUS_LOADING);
        setVisible(view, R.id.load_more_fail, status == STATUS_FAIL);
        setVisible(view, R.id.load_more_end, status == STATUS_END);
    }

    private static void setVisible(View root, int id, boolean visible) {
        // A layout missing one of the ids just skips that part. GONE, rather than INVISIBLE, lets
        // hidden parts take no space.
        View v = root.findViewById(id);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
