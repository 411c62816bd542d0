/*
 * Wraps a Dialog and records the instance shown last in the static sCurrent. The static show
 * helpers build a new instance on every call. The static dismiss helpers all lead to dismiss, so
 * together they act on one shared dialog. show closes a different current dialog before
 * registering itself, and dismiss clears sCurrent before closing it.
 */
package com.melnodex.oldboy.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;

/**
 * The app's one loading dialog: a spinner with an optional message. Only one is on screen at a
 * time; showing another closes the one before, and the static dismiss calls close whichever is
 * showing.
 */
public class LoadingDialog {

    /**
     * Set only by show and cleared only by dismiss.
     */
    private static LoadingDialog sCurrent;

    private final Dialog dialog;
    private final TextView messageView;

    public LoadingDialog(Context context, boolean cancelable) {
        dialog = new Dialog(context, R.style.common_Dialog);
        dialog.setContentView(R.layout.widget_loading_dialog);
        dialog.setCancelable(cancelable);
        // Even a cancelable dialog closes on back only, not on a touch outside it.
        dialog.setCanceledOnTouchOutside(false);
        messageView = (TextView) dialog.findViewById(R.id.loading_dialog_msg);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // A null or empty message hides the text, leaving the spinner alone.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void show() {
        // A finishing activity cannot take a window.
        Context context = dialog.getContext();
        // The Dialog's context is itself a theme wrapper around the one passed in. Wrappers are
        // unwrapped until an Activity or a non-wrapper is reached, and non-activity contexts skip
        // the finishing check.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Closing the previous dialog first keeps only one on screen. Showing the current instance
        // again skips this step.
        if (sCurrent != null && sCurrent != this) {
            dismiss();
        }
        sCurrent = this;
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static void showLoading(Context context) {
        showLoading(context, true);
    }

    public static void showLoading(Context context, boolean cancelable) {
        show(context, cancelable, null);
    }

    public static void showLoadingWithMessage(Context context, String message) {
        show(context, true, message);
    }

    public static void show(Context context) {
        showLoading(context);
    }

    public static void show(Context context, boolean cancelable) {
        showLoading(context, cancelable);
    }

    public static void show(Context context, String message) {
        showLoadingWithMessage(context, message);
    }

    private static void show(Context context, boolean cancelable, String message) {
        if (context == null) {
            return;
        }
        // Every static show call builds a new dialog, so two calls in a row close the first one
        // and show the second. A null context, checked above, does nothing.
        LoadingDialog loading = new LoadingDialog(context, cancelable);
        loading.setMessage(message);
        loading.show();
    }

    /**
     * Closes the loading dialog that is showing, if any.
     */
    public static void dismiss() {
        LoadingDialog current = sCurrent;
        // Cleared before closing, so a later show or dismiss never touches the old instance, even
        // if closing throws. A dialog already closed by back stays recorded until this call, and
        // the isShowing check skips it.
        sCurrent = null;
        if (current != null && current.dialog.isShowing()) {
            try {
                current.dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window has already gone with its activity.
            }
        }
    }

    public static void dismissLoading() {
        dismiss();
    }

    public static void hideLoading() {
        dismiss();
    }

    public static void hide() {
        dismiss();
    }
}
