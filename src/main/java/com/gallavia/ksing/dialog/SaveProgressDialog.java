/*
 * Progress dialog whose content view comes from a layout, with a settable message line.
 */
package com.gallavia.ksing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.gallavia.ksing.R;

/**
 * Progress dialog shown while a recording is mixed and saved: a round progress bar, a status icon,
 * a message and a cancel button. Its views exist as soon as it is constructed.
 */
public class SaveProgressDialog extends Dialog {

    private final TextView messageView;

    public SaveProgressDialog(Context context) {
        super(context);
        // The title feature has to be removed before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_progress);
        // The view is found once here, so setMessage works even before the dialog is shown.
        messageView = (TextView) findViewById(R.id.tv_save_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
