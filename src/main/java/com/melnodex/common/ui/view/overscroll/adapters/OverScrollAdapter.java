/*
 * The effect calls the two end checks only when a drag may start. It calls getView in its
 * constructor, on every move and in detach.
 */
package com.melnodex.common.ui.view.overscroll.adapters;

import android.view.View;

/** Tells an over-scroll effect which view it moves and whether that view is at either end. */
public interface OverScrollAdapter {

    View getView();

    /** The view's content cannot scroll further back (top or left). */
    boolean isInAbsoluteStart();

    /** The view's content cannot scroll further on (bottom or right). */
    boolean isInAbsoluteEnd();
}
