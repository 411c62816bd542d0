/*
 * Immutable pair of label and click listener that callers pass to DuoDialogBuilder.show.
 */
package com.melnodex.ui.widget.duodialog;

import android.view.View;

/** One button of a DuoDialog: its text and what a click does (null only closes the dialog). */
public class DialogButton {

    public final String text;
    public final View.OnClickListener listener;

    public DialogButton(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
