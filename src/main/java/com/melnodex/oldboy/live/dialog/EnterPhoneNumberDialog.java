/*
 * Collects the phone number for a mobile-fee exchange and passes it on. On yes the input is
 * validated. A valid number opens ConfirmPhoneNumberDialog in the current FragmentActivity and
 * this dialog then closes, so only one of the two is showing at a time. The pending order is read
 * from UserManager when the view is created.
 */
package com.melnodex.oldboy.live.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.MobileFeeOrder;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.utils.CommonUtils;

import com.melnodex.common.util.StringUtils;

public class EnterPhoneNumberDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    private View rootView;
    private EditText phoneInput;
    private TextView errorTips;
    private int amount;

    /**
     * No arguments are needed, because the order comes from UserManager and the number from the
     * input field.
     */
    public static EnterPhoneNumberDialog newInstance() {
        return new EnterPhoneNumberDialog();
    }

    private void initView() {
        phoneInput = rootView.findViewById(R.id.et_phone_number);
        errorTips = rootView.findViewById(R.id.tv_error_tips);
        TextView okButton = rootView.findViewById(R.id.tv_yes);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_yes:
                String phoneNumber = phoneInput.getText().toString();
                // An empty number, or one that CommonUtils.matchesAdRegex rejects, shows the
                // error text and keeps this dialog open for correction.
                if (StringUtils.isEmpty(phoneNumber)
                        || !CommonUtils.matchesAdRegex(phoneNumber)) {
                    errorTips.setVisibility(View.VISIBLE);
                } else {
                    // The error hint is hidden again only on a valid submission, so a previous
                    // error stays visible while the user edits.
                    errorTips.setVisibility(View.INVISIBLE);
                    App app = App.getApp();
                    Activity activity = app.getCurrentActivity();
                    // The confirm step is shown only when the current activity is a
                    // FragmentActivity; otherwise this dialog still closes and nothing follows.
                    if (activity instanceof FragmentActivity) {
                        ConfirmPhoneNumberDialog.newInstance(phoneNumber)
                                .show(((FragmentActivity) activity).getSupportFragmentManager(), "ConfirmPhoneNumberDialog");
                    }

                    // Closes after the confirm dialog has been requested, so the confirm dialog
                    // replaces this one on screen.
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, to take effect.
        setStyle(STYLE_NORMAL, R.style.DDDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_enter_phone, container);
        UserManager userManager = UserManager.getInstance();
        // The order is dereferenced immediately, so a mobile-fee order must be stored in
        // UserManager before this dialog is shown.
        MobileFeeOrder order = userManager.getMobileFeeOrder();
        amount = order.ammount;
        initView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so its layout is set here: it wraps its content, is
        // centred and can be cancelled.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
    }
}
