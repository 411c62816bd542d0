/*
 * Stand-in for com.umeng.umverify.view.UMAbstractPnsViewDelegate (umeng one-tap sign-in, not
 * served): told when the custom sign-in layout has been inflated.
 */
package com.umeng.umverify.view;

import android.view.View;

public abstract class UMAbstractPnsViewDelegate {

    /**
     * Never set in this stub, so getRootView and findViewById always give null; umeng sets it when
     * it inflates the custom layout.
     */
    private View rootView;

    public abstract void onViewCreated(View view);

    public View getRootView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
