/*
 * Subclass of DialogButton that adds nothing, so it can be passed wherever a DialogButton is
 * expected.
 */
package com.melnodex.ui.widget.duodialog;

import android.view.View;

/** A DialogButton under the name the video screens use. */
public class DuoDialogButton extends DialogButton {

    public DuoDialogButton(String text, View.OnClickListener listener) {
        super(text, listener);
    }
}
