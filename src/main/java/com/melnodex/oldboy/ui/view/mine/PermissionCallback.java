/*
 * Receives the storage permission result requested by DeleteConfirmListener. When permission is
 * granted it starts the remembered item's download at its position through the fragment. When it
 * is denied it opens the app's permission settings if the user chose not to be asked again, and
 * otherwise shows a toast.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

class PermissionCallback implements PermissionUtils2.PermissionListener {
    final DeleteConfirmListener listener;

    PermissionCallback(DeleteConfirmListener deleteConfirmListener) {
        this.listener = deleteConfirmListener;
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean doNotAskAgain) {
        if (doNotAskAgain) {
            PermissionUtils2.openPermissionSettings(listener.fragment.getAct());
        } else {
            CustomToast.show("该文件需要授权才可以继续下载");
        }
    }

    @Override
    public void onGranted(List<String> grantedPermissions, boolean allGranted) {
        listener.fragment.startDownload(listener.bean, listener.position);
    }
}
