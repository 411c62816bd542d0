/*
 * Confirm-button handler for the USB copy dialog. It keeps the fragment and the item, then asks
 * for read permission, and CopyPermissionCallback finishes the copy.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;

class CopyConfirm implements ConfirmDialog.OnSureClickListener {
    final DownloadVideoDetailFrg frg;
    final CommonBean bean;

    CopyConfirm(DownloadVideoDetailFrg frg, CommonBean bean) {
        this.frg = frg;
        this.bean = bean;
    }

    @Override
    public void onSureClick() {
        PermissionUtils2.requestReadPermission(new CopyPermissionCallback(this));
    }
}
