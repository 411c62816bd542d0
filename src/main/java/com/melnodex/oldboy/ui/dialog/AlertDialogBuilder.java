/*
 * Collects dialog settings in fields through chained setters and turns them into a platform
 * AlertDialog in create; show is create followed by show. Each button click is wrapped so the
 * listener receives this builder, and the builder keeps the last dialog it created for dismiss.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Builds a plain two-button alert: a title, a message, a left (negative) and a right (positive)
 * button. The builder keeps the dialog it made, so a button's listener can close it through
 * dismiss().
 */
public class AlertDialogBuilder {

    /**
     * Receives the builder, not the platform DialogInterface, so handlers close the dialog through
     * dismiss.
     */
    public interface OnClickListener {
        void onClick(AlertDialogBuilder dialog);
    }

    /** The same builder under the name some screens use. */
    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    /**
     * Both default to true, so the back key and an outside tap close the dialog unless they are
     * turned off.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private int buttonTextColor;
    private String leftText;
    private OnClickListener leftListener;
    private String rightText;
    private OnClickListener rightListener;
    /**
     * Overwritten by every create call, so after several calls dismiss reaches only the latest
     * dialog.
     */
    private Dialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceled) {
        this.canceledOnTouchOutside = canceled;
        return this;
    }

    /** Colour of both buttons' text; 0 keeps the theme's. */
    public AlertDialogBuilder setButtonTextColor(int color) {
        this.buttonTextColor = color;
        return this;
    }

    public AlertDialogBuilder setLeftButton(String text, OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
        return this;
    }

    public AlertDialogBuilder setRightButton(String text, OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
        return this;
    }

    /** The positive button is the right one. */
    public AlertDialogBuilder setPositiveButton(String text, OnClickListener listener) {
        return setRightButton(text, listener);
    }

    /** The negative button is the left one. */
    public AlertDialogBuilder setNegativeButton(String text, OnClickListener listener) {
        return setLeftButton(text, listener);
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // A null text leaves that button off. A button with text but a null listener still
        // appears, and clicking it closes the dialog without calling anything.
        if (leftText != null) {
            builder.setNegativeButton(leftText, clickOf(leftListener));
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText, clickOf(rightListener));
        }
        final AlertDialog alert = builder.create();
        // Applied to the built dialog because AlertDialog.Builder has no setter for it.
        alert.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (buttonTextColor != 0) {
            // Buttons exist only once the dialog is shown, so colouring waits for the show
            // callback. getButton returns null for a button that was never added, and colorButton
            // skips it.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    colorButton(alert.getButton(DialogInterface.BUTTON_NEGATIVE));
                    colorButton(alert.getButton(DialogInterface.BUTTON_POSITIVE));
                }
            });
        }
        dialog = alert;
        return alert;
    }

    private void colorButton(Button button) {
        if (button != null) {
            button.setTextColor(buttonTextColor);
        }
    }

    private DialogInterface.OnClickListener clickOf(final OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // Passes the builder itself, so a handler's dismiss call reaches the dialog
                    // held in the dialog field.
                    listener.onClick(AlertDialogBuilder.this);
                }
            }
        };
    }

    public Dialog show() {
        Dialog d = create();
        d.show();
        return d;
    }

    /** Closes the dialog this builder made, if it is showing. */
    public void dismiss() {
        // Does nothing before create has run or after the dialog has closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
