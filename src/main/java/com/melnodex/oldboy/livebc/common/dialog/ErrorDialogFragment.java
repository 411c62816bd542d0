/*
 * Builds the alert for a failed live room from the fragment's arguments. Pressing its only button
 * closes the dialog and then finishes the activity that hosts it.
 */
package com.melnodex.oldboy.livebc.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The dialog a live page shows when the room fails: it shows the "errorMsg" argument, and its button
 * closes the page.
 */
public class ErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, or without the key, the message is null and the alert shows only its
        // button.
        String errorMsg = args != null ? args.getString("errorMsg") : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(errorMsg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // getActivity is null once the fragment is detached, so the page is
                        // finished only while the fragment is still attached.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        // Only outside touches are blocked here; setCancelable is not called, so the back key can
        // still cancel the dialog and leave the page open.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
