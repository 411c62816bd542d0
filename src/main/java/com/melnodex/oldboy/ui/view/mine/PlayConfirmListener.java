/*
 * Confirm-button callback for the storage-permission dialog that playVideo shows. It carries the
 * fragment, bean and finished-list index into a PlayPermissionCallback, which
 * PermissionUtils2.requestPlayPermission invokes with the user's answer.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;

/**
 * 确认播放回调
 */
 class PlayConfirmListener implements ConfirmDialog.OnSureClickListener {
    final DownloadVideoDetailFrgV2 fragment;
    final CommonBean bean;
    final int position;

    PlayConfirmListener(DownloadVideoDetailFrgV2 fragment, CommonBean bean, int position) {
        this.fragment = fragment;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        PermissionUtils2.requestPlayPermission(new PlayPermissionCallback(this));
    }
}
