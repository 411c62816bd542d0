/*
 * Reports a withdrawal result. Success shows fixed text, and failure shows a reason built from
 * errorMessage. The dialog cannot be cancelled, so the close icon is the only way out, and it
 * works only when a listener was supplied.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;

import java.util.Locale;

public class WithdrawStatusDialog extends Dialog {

    private String errorMessage;
    private Activity activity;
    private CloseListener listener;
    private boolean success;

    public WithdrawStatusDialog(Activity context, boolean success, String errorMessage,
                                CloseListener listener) {
        super(context, R.style.MelnoDexDialog);
        this.activity = context;
        this.listener = listener;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(activity, R.layout.dialog_withdraw_status, null);
        // Despite the variable name, the width is a fixed 270dp converted to pixels, not the
        // device's screen width.
        int screenWidth = DensityUtils2.dp2px(270.0F);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Passing layoutParams here gives the content its 270dp width inside the dialog window.
        setContentView(view, layoutParams);
        TextView mTvStatus = view.findViewById(R.id.status_tv);
        TextView mTvStatusTip = view.findViewById(R.id.status_tip_tv);
        if (success) {
            mTvStatus.setText("提现成功");
            mTvStatusTip.setText("预计24小时内到账，请耐心等待");
        } else {
            mTvStatus.setText("提现失败");
            // String.format prints a null errorMessage as the text "null".
            mTvStatusTip.setText(String.format(Locale.getDefault(), "失败原因： %s\n请稍后再试或者联系客服QQ000000000", errorMessage));
        }
        view.findViewById(R.id.close_iv).setOnClickListener(
                this::onCloseClick);
    }

    private void onCloseClick(View view) {
        // With a null listener the close click does nothing, and the dialog stays on screen.
        if (listener != null) {
            // The dialog is dismissed before close runs, so the listener acts after it has left
            // the screen.
            dismiss();
            listener.close();
        }
    }

    public interface CloseListener {
        void close();
    }
}
