/*
 * Inflates the layout a subclass names with the application context, lets the subclass bind its
 * child views in init, and then tags the root view with the holder.
 */
package com.melnodex.oldboy.ui.base;

import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.oldboy.App;

public abstract class InflatedViewHolder {

    private View layoutView;

    public InflatedViewHolder() {
        layoutView = LayoutInflater.from(App.getContext()).inflate(getLayoutId(), null);
        if (layoutView != null) {
            init();
            layoutView.setTag(this);
        }
    }

    public View getView() {
        return layoutView;
    }

    protected abstract int getLayoutId();

    protected abstract void init();

}
