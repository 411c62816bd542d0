/*
 * Shows a fixed, non-cancelable permission explanation dialog with rows for phone, storage,
 * camera, voice and notification. Current grant state and caller flags decide which rows show. Its
 * single button dismisses the dialog, then notifies an OnSureClickListener. Views are looked up in
 * initViews, which onCreate calls, so the show* methods and setStorageDesc do nothing before the
 * dialog has been created.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.utils.PermissionUtils2;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public interface OnSureClickListener {
        public void onSureClick();
    }

    private TextView permissionButton;
    private OnSureClickListener listener;
    private View phoneRow;
    private View storageRow;
    private View cameraRow;
    private View voiceRow;
    private View notificationRow;

    private TextView storageDesc;

    /**
     * Whether the caller wants the phone row at all; set only through the constructor.
     */
    private boolean showPhone = false;
    private boolean notificationEnabled = false;
    private TextView appNameText;

    public ConfirmDialog(Context context, boolean showPhone) {
        super(context, R.style.DDDialog);
        this.showPhone = showPhone;
    }

    /**
     * Called from onCreate after the layout is set, so every view field is null until then.
     */
    public void initViews() {
        phoneRow = findViewById(R.id.rl_phone);
        storageRow = findViewById(R.id.rl_storage);
        cameraRow = findViewById(R.id.rl_camera);
        voiceRow = findViewById(R.id.rl_voice);
        notificationRow = findViewById(R.id.rl_notification);
        storageDesc = findViewById(R.id.tv_storage_desc);
        permissionButton = (TextView) findViewById(R.id.tv_permission_btn);
        permissionButton.setOnClickListener(this);

        // The phone row is hidden on Android 10 (API 29) and later, when the caller did not ask
        // for it, or when the phone-state permission is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q  || !showPhone || PermissionUtils2.hasPhoneStatePermission()) {
            phoneRow.setVisibility(View.GONE);
        }
        // Read once in onCreate, so setShowNotificationTip must be called before the dialog is
        // first shown.
        if (notificationEnabled) {
            notificationRow.setVisibility(View.VISIBLE);
        } else {
            notificationRow.setVisibility(View.GONE);
        }

        // The storage row is hidden once storage permission is granted; otherwise it keeps the
        // layout's visibility.
        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            storageRow.setVisibility(View.GONE);
        }

        appNameText = findViewById(R.id.tv_app_name);
        // Appends a fixed two-line prompt after the app name read from resources.
        appNameText.setText(getContext().getResources().getString(R.string.app_name) + "需要以下权\n限才能正常使用");

    }

    public void setShowNotificationTip(boolean enabled) {
        this.notificationEnabled = enabled;
    }

    public void setListener(OnSureClickListener listener) {
        this.listener = listener;
    }

    public void setOnSureClickListener(OnSureClickListener listener) {
        setListener(listener);
    }

    public void setContent(String content) {
        setStorageDesc(content);
    }

    /**
     * Ignored before the dialog is created, since storageDesc is still null.
     */
    public void setStorageDesc(String desc) {
        if (storageDesc != null) {
            storageDesc.setText(desc);
        }
    }

    /**
     * Narrows the list to the camera row. The null check on phoneRow doubles as a check that
     * initViews has run.
     */
    public void showCameraPermission() {
        if (phoneRow == null) {
            return;
        }
        storageRow.setVisibility(View.GONE);
        phoneRow.setVisibility(View.GONE);
        cameraRow.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the camera and voice rows together and hides storage and phone.
     */
    public void showVoicePermission() {
        if (voiceRow == null) {
            return;
        }
        storageRow.setVisibility(View.GONE);
        phoneRow.setVisibility(View.GONE);
        cameraRow.setVisibility(View.VISIBLE);
        voiceRow.setVisibility(View.VISIBLE);
    }

    public void showNotificationPermission() {
        if (phoneRow == null) {
            return;
        }
        storageRow.setVisibility(View.GONE);
        phoneRow.setVisibility(View.GONE);
        cameraRow.setVisibility(View.GONE);
        notificationRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then notifies, so the listener runs with the dialog already closing.
        this.dismiss();
        if (listener != null) {
            listener.onSureClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // Neither back nor outside taps close the dialog, so the button is the only way out.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initViews();


    }

}
