/*
 * Uses the app's DDDialog style and sets its layout in onCreate after super. It closes through the
 * button, an outside tap, or the back key, since cancelable is left at its default.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.melnodex.oldboy.R;

/**
 * Tells a user who has just logged in for the first time that the login and the profile went
 * through. One button closes it.
 */
public class FirstLoginSuccessDialog extends Dialog {

    public FirstLoginSuccessDialog(Activity activity) {
        super(activity, R.style.DDDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first_login_success);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.first_login_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses dismiss rather than cancel, so a cancel listener does not fire for this
                // button.
                dismiss();
            }
        });
    }
}
