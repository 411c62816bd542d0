package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Stand-in for the Yunos TV-helper layer layout: shows one of its children (layers) at a time. */
public class LayerLayout extends FrameLayout {
    public LayerLayout(Context context) {
        super(context);
    }

    public LayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showOneLayer(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}
