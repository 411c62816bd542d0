/*
 * Shows a fixed recruitment message in the shared dialog_uis_message layout, with its title and
 * text from string resources and an OK button that dismisses it; it takes no arguments.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;

/**
 * Opened from the streamer banner of the community page: tells how to become a streamer.
 */
public class StreamerRecruitDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DDDialog);
        // Same layout and view ids as OrderDetailDialog; only the two string resources differ.
        dialog.setContentView(R.layout.dialog_uis_message);
        ((TextView) dialog.findViewById(R.id.uis_msg_title)).setText(R.string.uis_recruit_title);
        ((TextView) dialog.findViewById(R.id.uis_msg_text)).setText(R.string.uis_recruit_msg);
        dialog.findViewById(R.id.uis_msg_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
