/*
 * Bottom sheet asking for notification permission. onCreate sets its layout and binds two buttons.
 * Clicks are routed by view id: the go button calls onSureClick and the how-to button calls
 * onHowClick, on a listener set through setListener.
 */
package com.melnodex.oldboy.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;

public class NotiPermissionDialog extends BottomSheetDialog implements View.OnClickListener {

    private TextView hintText;
    private View howButton;
    private TextView goButton;

    private NotiPermissionListener listener;


    public void onDismissed() {

    }

    public interface NotiPermissionListener {
        void onSureClick();

        void onHowClick();

        void onCancel();
    }

    public NotiPermissionDialog(Context context) {
        super(context, R.style.BottomSheetDialogStyle);
    }

    private void initViews() {
        goButton = (TextView) findViewById(R.id.tv_permission_go);
        howButton = findViewById(R.id.tv_permission_how);
        howButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }


    public void setListener(NotiPermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks are dropped when no listener is set, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_permission_go:
                if (listener != null) {
                    listener.onSureClick();
                }
                break;
            case R.id.tv_permission_how:
                if (listener != null) {
                    listener.onHowClick();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons are looked up only here, so those views exist only after the sheet is
        // created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_noti_permission);
        initViews();
    }

}
