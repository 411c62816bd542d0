/*
 * with looks up the DuoDialogUtils for a dialog id in the context's activity and wraps it. show
 * and showMessage both pass title, content and buttons to its showDefault, and create is the same
 * as with.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.content.Context;

/**
 * Shows the DuoDialog that an activity's layout holds under an id, at the default size, through
 * the shared DuoDialogUtils.
 */
public class DuoDialogBuilder {

    private final DuoDialogUtils dialog;

    private DuoDialogBuilder(DuoDialogUtils dialog) {
        this.dialog = dialog;
    }

    public static DuoDialogBuilder with(Context context, int dialogId) {
        // A context that is not an Activity, such as the application, is passed on as null; what
        // obtain does with null is left to DuoDialogUtils.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        return new DuoDialogBuilder(DuoDialogUtils.obtain(activity, dialogId));
    }

    public static DuoDialogBuilder create(Context context, int dialogId) {
        return with(context, dialogId);
    }

    public void show(String title, String content, DialogButton... buttons) {
        dialog.showDefault(title, content, buttons);
    }

    public void showMessage(String title, String content, DialogButton... buttons) {
        show(title, content, buttons);
    }
}
