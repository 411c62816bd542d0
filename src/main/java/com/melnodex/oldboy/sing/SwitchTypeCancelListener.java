/*
 * Handles the cancel button of the type dialog. revert is static and shared with
 * SwitchTypeDialogCancelListener, so a cancel button and a dismissed dialog undo the radio change
 * the same way.
 */
package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Cancel" in the switch-record-type dialog: the type choice goes back and the paused recording
 * goes on.
 */
class SwitchTypeCancelListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoFragment fragment;
    private final int checkedId;

    SwitchTypeCancelListener(RecordVideoFragment fragment, int checkedId) {
        this.fragment = fragment;
        this.checkedId = checkedId;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        revert(fragment, checkedId);
    }

    /**
     * The radio of the type still in use is checked again; its id equals checkedType, so the
     * page does not take it as a new change.
     */
    static void revert(RecordVideoFragment fragment, int checkedId) {
        // checkedId is the radio the user just picked. Picking audio checks video again, and any
        // other id checks audio, so only two radio ids are expected here.
        if (checkedId == R.id.rb_record_audio) {
            fragment.videoRadio.setChecked(true);
        } else {
            fragment.audioRadio.setChecked(true);
        }
        // The recording resumes only after the radio has been put back.
        fragment.resumeRecord();
    }
}
