/*
 * Confirm-button handler for playing a completed video. It keeps the fragment, the item and its
 * index in the fragment's completedList, then requests read permission through
 * VideoPlayPermissionCallback.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;

class VideoPlayConfirm implements ConfirmDialog.OnSureClickListener {
    final DownloadVideoDetailFrg frg;
    final CommonBean bean;
    final int position;

    VideoPlayConfirm(DownloadVideoDetailFrg frg, CommonBean bean, int position) {
        this.frg = frg;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onSureClick() {
        PermissionUtils2.requestReadPermission(new VideoPlayPermissionCallback(this));
    }
}
