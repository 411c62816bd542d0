/*
 * Handles the read-permission result for a USB copy. On grant it calls the fragment's
 * copyToUsbDevice with the saved item. A permanent denial opens the permission settings page, and
 * any other denial shows a toast.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

class CopyPermissionCallback implements PermissionUtils2.PermissionListener {
    final CopyConfirm confirm;

    CopyPermissionCallback(CopyConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        confirm.frg.copyToUsbDevice(confirm.bean);
    }

    @Override
    public void onDenied(List<String> permissions, boolean alwaysDenied) {
        if (alwaysDenied) {
            PermissionUtils2.openPermissionSettings(confirm.frg.getAct());
        } else {
            CustomToast.show("该文件需要授权才可以拷贝");
        }
    }
}
