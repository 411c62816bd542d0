package com.youku.player2.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/** Stand-in for the Youku player's list divider: the system list divider (1: vertical list). */
public class ListDividerDecoration extends DividerItemDecoration {
    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
