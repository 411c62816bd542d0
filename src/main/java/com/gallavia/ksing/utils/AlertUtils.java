/*
 * Shows one-button alert dialogs built from a string resource.
 */
package com.gallavia.ksing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Simple alerts of the recorder.
 */
public class AlertUtils {

    /**
     * Shows the text in a dialog with one button; nothing when the activity is gone.
     */
    public static void showTip(Context context, int messageRes) {
        // Only an Activity is checked for finishing, since a dialog on a finishing activity's
        // window cannot be shown; other contexts go straight through.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
