package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

/**
 * On grant, resumes the saved bean through the fragment. When permission is always denied, it
 * opens the settings page instead of showing a toast.
 */
class DownloadPermissionCallback implements PermissionUtils2.PermissionListener {

    final DownloadConfirm confirm;

    DownloadPermissionCallback(DownloadConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        confirm.frg.resumeDownload(confirm.bean, confirm.position);
    }

    @Override
    public void onDenied(List<String> permissions, boolean alwaysDenied) {
        if (alwaysDenied) {
            PermissionUtils2.openPermissionSettings(confirm.frg.getAct());
        } else {
            CustomToast.show("该文件需要授权才可以继续下载");
        }
    }
}
