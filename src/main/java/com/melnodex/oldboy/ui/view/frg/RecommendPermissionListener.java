/*
 * One object serves both steps: as the dialog's sure listener it starts the permission request,
 * passing itself as the PermissionListener that gets the result.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

/**
 * Runs after the storage notice: asks for the storage permission and, once it is granted, adds the
 * playing item to the downloads.
 */
class RecommendPermissionListener implements ConfirmDialog.OnSureClickListener, PermissionUtils2.PermissionListener {
    final ProtraitRecommendFrg frg;

    RecommendPermissionListener(ProtraitRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onSureClick() {
        PermissionUtils2.requestStoragePermission(this);
    }

    @Override
    public void onGranted(List<String> permissions, boolean isAllGranted) {
        // curBean is read when the grant arrives, not when the dialog was shown, so the item
        // playing at that moment is downloaded; a null curBean downloads nothing.
        if (frg.curBean != null) {
            frg.addDownloadTask(frg.curBean);
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean isCancel) {
        // isCancel true sends the user to the permission settings; otherwise a toast explains the
        // refusal.
        if (isCancel) {
            PermissionUtils2.showPermissionSettings(frg.getAct());
        } else {
            CustomToast.show("需要存储权限才可以下载");
        }
    }
}
