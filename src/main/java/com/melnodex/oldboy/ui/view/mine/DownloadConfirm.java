/*
 * Confirm-button handler for resuming a download. It keeps the fragment, the item and the
 * position, then requests write permission. DownloadPermissionCallback calls resumeDownload once
 * permission is granted.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;

class DownloadConfirm implements ConfirmDialog.OnSureClickListener {
    final DownloadVideoDetailFrg frg;
    final CommonBean bean;
    final int position;

    DownloadConfirm(DownloadVideoDetailFrg frg, CommonBean bean, int position) {
        this.frg = frg;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        PermissionUtils2.requestWritePermission(new DownloadPermissionCallback(this));
    }
}
