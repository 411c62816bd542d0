/*
 * Handles the confirm button of the dialog that DownloadingDetailFrg.startOrPrompt shows. It
 * stores the fragment, the item and its list position. On confirm it requests storage permissions
 * through PermissionCallback, which then starts that download.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;

class DeleteConfirmListener implements ConfirmDialog.OnSureClickListener{
    final DownloadingDetailFrg fragment;
    final CommonBean bean;
    final int position;

    DeleteConfirmListener(DownloadingDetailFrg downloadingDetailFrg, CommonBean commonBean, int index) {
        this.fragment = downloadingDetailFrg;
        this.bean = commonBean;
        this.position = index;
    }

    @Override
    public void onSureClick() {
        PermissionUtils2.requestStoragePermissions(new PermissionCallback(this));
    }
}
