/*
 * Builds a two-button dialog that tells the user a runtime permission was denied and offers to
 * open the app's permission settings. The nested builder collects a permission type, message and
 * listeners. Its create() then pushes them into the CommonDialog.Builder base and adds the
 * buttons, so every setter must be called before create(). The right button opens the settings
 * screen through AndPermission with REQUEST_CODE_SETTING, dismisses the dialog and then notifies
 * the confirm listener.
 */
package com.melnodex.common.permission;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnodex.common.ui.view.CommonDialog;
import com.yanzhenjie.permission.AndPermission;

public class PermissionDialog extends CommonDialog {

    /**
     * Permission type codes for setPermissionType; each one selects a default message and makes
     * the settings button open the system permission settings.
     */
    public static final int PERMISSTION_STORAGE = 1;
    public static final int PERMISSTION_CAMERA = 2;
    public static final int PERMISSTION_CAMERA_AUDIO = 3;
    public static final int PERMISSTION_AUDIO = 4;
    /**
     * Request code handed to AndPermission's settings launch, so the caller can tell the return
     * from that screen apart from other requests.
     */
    public static final int REQUEST_CODE_SETTING = 1001;
    private static final String MSG_STORAGE_DENIED = "当前状态无法访问存储，请在设置应用权限中允许使用存储权限";
    private static final String MSG_CAMERA_DENIED = "当前状态无法打开相机，请在设置应用权限中允许使用相机权限";
    private static final String MSG_CAMERA_AUDIO_DENIED = "当前状态无法打开相机/录音，请在设置应用权限中允许使用相机权限和录音权限";
    private static final String MSG_AUDIO_DENIED = "当前状态无法录制声音，请在设置应用权限中允许使用录音权限";

    protected PermissionDialog(Context context, int themeResId, PermissionDialogBuilder builder) {
        super(context, themeResId, builder);
    }

    public static class PermissionDialogBuilder extends CommonDialog.Builder {

        private Context context;
        private int permissionType;
        private CommonDialog.DialogClickListener cancelListener;
        private CommonDialog.DialogClickListener confirmListener;
        private CharSequence message;
        /**
         * When true the left cancel button is added even with no cancel listener; create() reads
         * it together with cancelListener.
         */
        private boolean alwaysShowOtherOptions = true;

        public PermissionDialogBuilder(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Runs on the right button. For one of the four known types it opens the settings page via
         * AndPermission. For an unknown or unset type (0) it opens nothing but still dismisses and
         * still calls the confirm listener, which always runs last, after dismissal.
         */
        private void onSettingsClick(CommonDialog dialog) {
            if (permissionType == PERMISSTION_STORAGE
                    || permissionType == PERMISSTION_CAMERA
                    || permissionType == PERMISSTION_CAMERA_AUDIO
                    || permissionType == PERMISSTION_AUDIO) {
                AndPermission.with(context).runtime().setting().start(REQUEST_CODE_SETTING);
            }
            dialog.dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(dialog);
            }
        }

        public PermissionDialogBuilder setPermissionType(int permissionType){
            this.permissionType = permissionType;
            // Only fills an empty message, so an earlier message is kept: setMessage(x) followed
            // by setPermissionType(PERMISSTION_CAMERA) keeps x, while the reverse order replaces
            // the camera text with x. An unknown type leaves the message null.
            if (message == null) {
                if(permissionType == PERMISSTION_STORAGE)
                    message = MSG_STORAGE_DENIED;
                else if(permissionType == PERMISSTION_CAMERA)
                    message = MSG_CAMERA_DENIED;
                else  if(permissionType == PERMISSTION_CAMERA_AUDIO)
                    message = MSG_CAMERA_AUDIO_DENIED;
                else  if(permissionType == PERMISSTION_AUDIO)
                    message = MSG_AUDIO_DENIED;
            }
            return this;
        }

        @Override
        public PermissionDialogBuilder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public PermissionDialogBuilder setCanceledOnTouchOutside(boolean cancelable) {
            super.setCanceledOnTouchOutside(cancelable);
            return this;
        }

        @Override
        public PermissionDialogBuilder setMessage(int messageResId) {
            // Resolves the string resource immediately, so an invalid id fails here rather than in
            // create().
            this.message = context.getText(messageResId);
            return this;
        }

        @Override
        public PermissionDialogBuilder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        public PermissionDialogBuilder setButtonStyle(int style) {
            setStyle(style);
            return this;
        }

        /** Also told when the user goes on to the settings. */
        public PermissionDialogBuilder setOnConfirmClickListener(DialogClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * With true (the default) the cancel button is always shown; with false only when a
         * cancel listener is set.
         */
        public PermissionDialogBuilder alwaysShowOtherOptions(boolean always) {
            this.alwaysShowOtherOptions = always;
            return this;
        }

        /**
         * Alias of setMessage(CharSequence), returning the same builder for chaining.
         */
        public PermissionDialogBuilder message(@Nullable CharSequence message) {
            return setMessage(message);
        }

        public PermissionDialogBuilder setCancelListener(CommonDialog.CancelListener listener) {
            // Adapts the cancel callback into a click listener. A null listener stays null, so the
            // left button then appears only while alwaysShowOtherOptions is true.
            this.cancelListener = listener == null ? null : dialog -> listener.onCancel(dialog);
            return this;
        }

        public PermissionDialogBuilder setCancelListener(DialogClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        @Override
        public CommonDialog create() {
            // The message reaches the base builder only here, because the overridden setMessage
            // methods store it locally and never forward it.
            super.setMessage(this.message);
            setRightTextColor(Color.rgb(83, 158, 255));
            setLeftTextColor(Color.rgb(112, 121, 127));
            // The right button is always present and always routed through onSettingsClick, so the
            // confirm listener is called from there rather than set on the button directly.
            setRightButton("设置权限", (d) -> {onSettingsClick(d);});
            // With alwaysShowOtherOptions false and no cancel listener, the dialog has only the
            // settings button.
            if (alwaysShowOtherOptions || cancelListener != null) {
                setLeftButton("取消", cancelListener);
            }
            return super.create();
        }
    }

}
