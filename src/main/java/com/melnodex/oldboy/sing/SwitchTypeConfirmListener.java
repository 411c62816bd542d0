/*
 * Carries out a confirmed switch of the record type, in a fixed order of calls on the page. The
 * recording stops first, then the mode and checked type are updated, then the views switch, the
 * lyrics reload, and recording starts over.
 */
package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Switch" in the switch-record-type dialog: the recording stops, the page turns to the chosen
 * type (audio or video) and the recording starts over.
 */
class SwitchTypeConfirmListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoFragment fragment;
    private final int checkedId;

    SwitchTypeConfirmListener(RecordVideoFragment fragment, int checkedId) {
        this.fragment = fragment;
        this.checkedId = checkedId;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        fragment.stopRecording();
        // Only the video radio id makes video mode; any other id means audio.
        fragment.isVideoMode = checkedId == R.id.rb_record_video;
        // checkedType is updated before switchRecordType, so the page sees the new type as already
        // chosen while it switches.
        fragment.checkedType = checkedId;
        fragment.switchRecordType();
        fragment.loadLyric();
        fragment.startRecordFlow();
    }
}
