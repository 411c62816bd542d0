/*
 * Full-screen notice that a VIP membership is about to expire, and it can be cancelled. Its show
 * and click events are logged under VIP_WILL_EXPIRED_DIALOG. The close image dismisses the dialog.
 * The renew button dismisses it and opens a VipRenewDialog on the activity that App reports as
 * current.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

public class VipWillExpiredDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public VipWillExpiredDialog(@NonNull Context context) {
        super(context, R.style.DDDialog);
    }

    private void setupListeners() {
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        findViewById(R.id.tv_go_xufei).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_close_dialog:
                AnalyticsManager.Ins_Analytics.sendEvent("VIP_WILL_EXPIRED_DIALOG", "click_close");
                dismiss();
                break;
            case R.id.tv_go_xufei:
                dismiss();
                // The renew dialog attaches to the app's current activity. If there is none,
                // nothing opens, but the click event is still sent.
                Activity currentActivity = App.getApp().getCurrentActivity();
                if (currentActivity != null) {
                    new VipRenewDialog(currentActivity).show();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("VIP_WILL_EXPIRED_DIALOG", "click_xufei");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_will_expired);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Cancelling by back press or outside tap sends no event; only the close image logs
        // click_close.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setupListeners();
        AnalyticsManager.Ins_Analytics.sendEvent("VIP_WILL_EXPIRED_DIALOG", "show");
    }
}
