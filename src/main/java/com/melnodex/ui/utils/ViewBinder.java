/*
 * Finds a TextView by id under a parent, sets its text and optionally a click listener, and
 * returns it; it returns null when the parent or the view is missing.
 */
package com.melnodex.ui.utils;

import android.view.View;
import android.widget.TextView;

/** Puts texts and click listeners on the text views of a layout, by id. */
public final class ViewBinder {

    private ViewBinder() {
    }

    public static TextView setText(View parent, int id, CharSequence text) {
        return setTextAndClick(parent, id, text, null);
    }

    public static TextView setTextAndClick(View parent, int id, CharSequence text, View.OnClickListener listener) {
        if (parent == null) {
            return null;
        }
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        TextView view = (TextView) parent.findViewById(id);
        if (view == null) {
            return null;
        }
        view.setText(text);
        // A null listener leaves any existing click listener in place.
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }
}
