/*
 * Treats dismissing the type dialog as cancelling it. The fragment and the picked radio id are
 * kept so the shared revert logic can run.
 */
package com.melnodex.oldboy.sing;

import android.content.DialogInterface;

/**
 * The switch-record-type dialog was dismissed: as "cancel", the type choice goes back and the
 * paused recording goes on.
 */
class SwitchTypeDialogCancelListener implements DialogInterface.OnCancelListener {

    private final RecordVideoFragment fragment;
    private final int checkedId;

    SwitchTypeDialogCancelListener(RecordVideoFragment fragment, int checkedId) {
        this.fragment = fragment;
        this.checkedId = checkedId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The same revert as the cancel button: the other radio is checked again and recording
        // resumes.
        SwitchTypeCancelListener.revert(fragment, checkedId);
    }
}
