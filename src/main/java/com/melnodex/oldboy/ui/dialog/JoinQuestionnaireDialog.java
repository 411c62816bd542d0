/*
 * Shows a two-button invitation built from dialog_join_questionnaire, with no arguments or saved
 * state. Each button sends its own analytics event and then closes the dialog. Only the join
 * button also stores the flag and starts a GET to NetworkApi.reportJoinQuestionnaire, and nothing
 * here waits for that request's outcome.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

/**
 * Invites the user to take part in the questionnaire. Joining reports it to the server and
 * remembers it ("is_join_questionnaire"), so the invitation is not shown again.
 */
public class JoinQuestionnaireDialog extends DialogFragment {

    public static JoinQuestionnaireDialog newInstance() {
        return new JoinQuestionnaireDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DDDialog);
        dialog.setContentView(R.layout.dialog_join_questionnaire);
        // Touching outside does not close it, so the user leaves through one of the two buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.questionnaire_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.Ins_Analytics.sendEvent("QUESTIONNAIRE_DIALOG", "click_cancel");
                dismiss();
            }
        });
        dialog.findViewById(R.id.questionnaire_join_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.Ins_Analytics.sendEvent("QUESTIONNAIRE_DIALOG", "click_join");
                // The flag is written before the request is sent, so it stays true even if the
                // report never reaches the server.
                PrefUtils.putBoolean("is_join_questionnaire", true);
                // Fire-and-forget: both callbacks are empty and null is passed as the third
                // argument, so neither a result nor a failure changes anything here.
                DuoHttpRequestFactory.newStringRequest().asyncGet(NetworkApi.reportJoinQuestionnaire(),
                        new NetworkListeners.RemoteListener<String>() {
                            @Override
                            public void onRemoteStart() {
                            }

                            @Override
                            public void onRemoteResult(String data) {
                            }
                        }, null);
                // Dismissed right after the request is queued; the async call does not keep the
                // dialog open.
                dismiss();
            }
        });
        return dialog;
    }
}
