/*
 * A RecyclerView that always reports zero strength for its bottom fading edge, so only the top
 * edge can fade. The fading edge must still be turned on for the view, for example in the layout,
 * before anything is drawn.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose vertical fading edge shows only at the top, so older chat messages fade
 * out while the newest ones at the bottom stay sharp.
 */
public class TopFadeRecyclerView extends RecyclerView {

    public TopFadeRecyclerView(Context context) {
        super(context);
    }

    public TopFadeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TopFadeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The top edge keeps the strength RecyclerView computes from its scroll position.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }
}
