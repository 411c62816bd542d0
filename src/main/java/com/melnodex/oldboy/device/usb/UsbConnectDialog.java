/*
 * Shows a centred dialog about a connected USB drive with three ways out: a close icon, a help
 * button and a layout that opens GoodsFrg. The layout is inflated in onCreate, and the click
 * handlers are wired only after that. Every handler dismisses the dialog. The help and GoodsFrg
 * handlers also send an analytics event. The help handler starts WebViewActivity from the stored
 * Activity with the URL from NetworkApi.getUsbCopyUrl(), a fixed title and a zoom flag as extras.
 */
package com.melnodex.oldboy.device.usb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.frg.GoodsFrg;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

public class UsbConnectDialog extends Dialog {
    private static final String TAG = UsbConnectDialog.class.getSimpleName();

    private ImageView closeBtn;
    private Button helpBtn;
    private LinearLayout buyLayout;

    /**
     * Kept so the help Intent can be built and started from a real Activity rather than from the
     * dialog's own themed context.
     */
    private Activity activity;

    public UsbConnectDialog(Activity activity) {
        super(activity, R.style.simple_dialog);
        this.activity = activity;
    }

    /**
     * Must run after setContentView, because findViewById looks in the inflated layout; called
     * earlier it would return null and the setOnClickListener calls would fail.
     */
    private void initViews() {
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        helpBtn = (Button) findViewById(R.id.see_help_btn);
        buyLayout = (LinearLayout) findViewById(R.id.see_buy_upan);
        buyLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation happens first and the dialog closes afterwards, so the new
                        // fragment is not left covered by the dialog.
                        NavigationUtils.showMainFragment(new GoodsFrg(), "GoodsFrg");
                        dismiss();
                        AnalyticsManager.Ins_Analytics.sendEvent("event_buy_upan_click");
                    }
                });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page opens in a separate activity; the dialog is dismissed right after
                // starting it.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getUsbCopyUrl());
                intent.putExtra("title", "\u62f7\u8d1dU\u76d8\u5e2e\u52a9");
                intent.putExtra("isZoom", true);
                activity.startActivity(intent);
                dismiss();
                AnalyticsManager.Ins_Analytics.sendEvent("event_usb_help_click");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_usb_connect_layout);

        Window dialogWindow = getWindow();
        // The window attributes are copied out, changed and written back, because changing gravity
        // has no effect until setAttributes is called.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // Touches outside the dialog are ignored, but the back key still cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initViews();
    }

}
