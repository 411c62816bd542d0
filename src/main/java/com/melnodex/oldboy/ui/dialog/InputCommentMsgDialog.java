/*
 * onCreateDialog styles the window and wires the send button. onStart reports the bar as shown,
 * and onDismiss hides the keyboard before reporting it gone, each time calling both of the
 * listener's state callbacks together. The listener must be set before the bar is shown to receive
 * the shown report.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melnodex.oldboy.R;

/**
 * Bottom input bar for writing a comment under a post. Send hands the text to the listener and
 * closes; empty text is not sent.
 */
public class InputCommentMsgDialog extends DialogFragment {

    /**
     * Optional: every use checks for null, so a bar without a listener still opens and closes but
     * sends nothing.
     */
    private CommentSubmitListener listener;
    private EditText inputEdit;

    public void setListener(CommentSubmitListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.common_Dialog);
        dialog.setContentView(R.layout.dialog_input_comment);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent background lets the layout's own background show. Bottom gravity with
            // full width and wrapped height docks the bar along the bottom of the screen.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Opens the keyboard with the dialog and resizes the window around it, so the bar
            // stays above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        inputEdit = (EditText) dialog.findViewById(R.id.input_comment_et);
        dialog.findViewById(R.id.input_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the check, so whitespace-only text counts as empty
                // and the dialog stays open.
                String text = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (listener != null) {
                    // This bar has no anonymous or material option.
                    listener.sendComment(text, false);
                }
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run again, for example when the app returns from the background, so the
        // shown callbacks may repeat without a dismiss in between.
        if (listener != null) {
            listener.onShowStateChanged(true);
            listener.onVisibilityChanged(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard explicitly using the edit text's window token. This step is skipped
        // when the views were never built or the fragment has no activity.
        if (inputEdit != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            }
        }
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onShowStateChanged(false);
            listener.onVisibilityChanged(false);
        }
    }

    /**
     * Gets the comment text. The page callbacks tell when the bar comes and goes; a listener
     * overrides the one it needs.
     */
    public abstract static class CommentSubmitListener {

        public abstract void sendComment(String text, boolean flag);

        public void onShowStateChanged(boolean isShow) {
        }

        public void onVisibilityChanged(boolean visible) {
        }
    }
}
