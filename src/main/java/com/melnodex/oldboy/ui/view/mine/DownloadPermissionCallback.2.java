package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

/**
 * 权限请求回调
 */
class DownloadPermissionCallback implements PermissionUtils2.PermissionListener {
    final DownloadConfirmListener listener;

    DownloadPermissionCallback(DownloadConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        listener.fragment.startDownload(listener.bean, listener.position);
    }

    @Override
    public void onDenied(List<String> permissions, boolean neverAsk) {
        // Once the user chose never to ask again, only the settings screen can grant it; otherwise
        // a toast explains why.
        if(neverAsk){
            PermissionUtils2.showPermissionSettings(listener.fragment.getAct());
        }else{
            CustomToast.show("该文件需要授权才可以继续下载");
        }
    }
}
