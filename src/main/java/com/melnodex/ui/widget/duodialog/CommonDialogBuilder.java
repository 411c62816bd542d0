/*
 * Static entry point that forwards to DuoDialogBuilder.with, so both names give the same builder
 * for a dialog id.
 */
package com.melnodex.ui.widget.duodialog;

import android.content.Context;

/** The DuoDialogBuilder under the name the download screens use. */
public final class CommonDialogBuilder {

    private CommonDialogBuilder() {
    }

    public static DuoDialogBuilder with(Context context, int dialogId) {
        return DuoDialogBuilder.with(context, dialogId);
    }
}
