package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

/**
 * On grant, resumes the saved bean through the fragment. When permission is always denied, it
 * opens the settings page instead of showing a toast.
 * 权限请求回调
 */
class DownloadPermissionCallback implements PermissionUtils2.PermissionListener {

    final DownloadConfirm confirm;
    final DownloadConfirmListener listener;

    DownloadPermissionCallback(DownloadConfirm confirm) {
        this.confirm = confirm;
        this.listener = null;
    }

    DownloadPermissionCallback(DownloadConfirmListener listener) {
        this.confirm = null;
        this.listener = listener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        if (listener != null) {
            listener.fragment.startDownload(listener.bean, listener.position);
        } else {
            confirm.frg.resumeDownload(confirm.bean, confirm.position);
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean alwaysDenied) {
        // Once the user chose never to ask again, only the settings screen can grant it; otherwise
        // a toast explains why.
        if (alwaysDenied) {
            PermissionUtils2.showPermissionSettings(listener != null ? listener.fragment.getAct() : confirm.frg.getAct());
        } else {
            CustomToast.show("该文件需要授权才可以继续下载");
        }
    }
}
