/*
 * A plain holder of two public view references with no logic, so whoever builds a row must assign
 * both.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The views of a SelectableAdapter row: the tick image and the container that holds the row's
 * own content. Subclasses add the content's views; each needs a no-argument constructor.
 */
public class ItemViews {
    public ImageView image;
    public FrameLayout container;
}
