/*
 * Full-screen dialog that describes one VIP benefit and can be cancelled. The layout's own content
 * serves TYPE_GIFT. TYPE_KEFU swaps in the customer-service icon, title and contact line and hides
 * ll_other. Only the close image is wired, and it dismisses the dialog.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;

public class VipRightsDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private int type;
    public static final int TYPE_GIFT = 10001;
    public static final int TYPE_KEFU = 10002;

    public VipRightsDialog(@NonNull Context context, int type) {
        super(context, R.style.DDDialog);
        // The next assignment overwrites this value, so the type passed in is always the one kept.
        this.type = TYPE_GIFT;
        this.context = context;
        this.type = type;
    }

    private void setupViews() {
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        ImageView imageView = findViewById(R.id.iv_rights_pic);
        TextView mTvRightsTitle = findViewById(R.id.tv_rights_title);
        TextView mTvRightsDes = findViewById(R.id.tv_rights_des);
        View mll = findViewById(R.id.ll_other);
        // Any type other than TYPE_KEFU leaves the layout's content as it is.
        if (type == TYPE_KEFU) {
            imageView.setImageResource(R.drawable.icon_rights_kefu);
            mTvRightsTitle.setText("专属客服");
            mTvRightsDes.setText("专属客服微信：service_example");
            mll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_close_dialog:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_rights);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Back presses and outside taps also dismiss the dialog, and no click handler runs for
        // them.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setupViews();
    }
}
