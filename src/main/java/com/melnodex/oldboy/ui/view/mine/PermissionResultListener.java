/*
 * Receives the storage permission result requested when the play dialog is confirmed. A grant
 * plays the bean from the fragment's completedList at the index captured earlier, a permanent
 * denial opens permission settings through PermissionUtils2, and any other denial shows a toast.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

class PermissionResultListener implements PermissionUtils2.PermissionListener {
    /**
     * Creates a new instance of PermissionResultListener.
     *
     * @param listener the VideoPlayConfirmListener instance
     */
    PermissionResultListener(VideoPlayConfirmListener listener) {
        confirmListener = listener;
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        if (never) {
            // 权限被永久拒绝，需要手动设置
            PermissionUtils2.showPermissionSettings(confirmListener.homeFrg.getAct());
        } else {
            CustomToast.show("该视频需要授权才可以播放");
        }
    }

    @Override
    public void onGranted(List<String> permissions, boolean never) {
        // 权限被授予，可以正常使用
        AppState.isVideoPlayLoad = false;
        PlayerManager.getVideoController().play(confirmListener.bean, confirmListener.homeFrg.completedList, confirmListener.position);
    }

    /**
     * Holds the fragment, bean and completedList index captured when the dialog was set up.
     */
    final VideoPlayConfirmListener confirmListener;
}
