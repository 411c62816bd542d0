/*
 * Untitled dialog whose content comes from a single layout resource.
 */
package com.melnodex.oldboy.sing;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.melnodex.oldboy.R;

/**
 * Progress dialog shown while the recorded video is composed; its round progress view exists as
 * soon as it is constructed.
 */
public class ComposeProgressDialog extends Dialog {

    public ComposeProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_compose_progress);
    }
}
