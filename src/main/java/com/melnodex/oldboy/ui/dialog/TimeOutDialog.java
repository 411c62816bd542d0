/*
 * Shows a horizontally centred dialog offering to collect again or to go back, and forwards each
 * button press to an optional TimeOutListener. The layout is inflated and the window sized in
 * onCreate, so the content exists only once the dialog is first shown. Neither button dismisses
 * the dialog itself.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.idl.face.platform.utils.DensityUtils;
import com.melnodex.oldboy.R;

/**
 * 超时对话框
 */
public class TimeOutDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TimeOutListener listener;

    public TimeOutDialog(@NonNull Context context) {
        super(context, R.style.DefaultDialog);
        this.context = context;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_out, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The width is the screen width in dp minus 40 dp, converted back to pixels, leaving
        // roughly 20 dp on each side. For example, a 1080 px screen at density 3 is 360 dp, giving
        // 320 dp, or about 960 px.
        int dialogWidth = DensityUtils.px2dip(getContext(), DensityUtils.getDisplayWidth(getContext())) - 40;

        lp.width = DensityUtils.dip2px(getContext(), dialogWidth);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        Button btCollect = (Button) view.findViewById(R.id.btn_dialog_recollect);
        Button btReturn = (Button) view.findViewById(R.id.btn_dialog_return);
        btCollect.setOnClickListener(this);
        btReturn.setOnClickListener(this);
    }

    public void setOnTimeOutListener(TimeOutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Neither button dismisses the dialog, so the listener has to. With no listener set, a
        // click does nothing.
        switch (v.getId()) {
            case R.id.btn_dialog_recollect:
                // 重新采集
                if (listener != null) {
                    listener.onRecollect();
                }
                break;
            case R.id.btn_dialog_return:
                // 返回
                if (listener != null) {
                    listener.onReturn();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public interface TimeOutListener {

        void onRecollect();

        void onReturn();
    }
}
