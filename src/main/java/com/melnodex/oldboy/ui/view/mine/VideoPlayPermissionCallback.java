/*
 * Finishes playback once read permission is granted: it clears AppState.isVideoPlayLoad and plays
 * the saved item from the fragment's completedList at the saved index, as playVideo does directly.
 * A permanent denial opens the permission settings page, and other denials show a toast.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

class VideoPlayPermissionCallback implements PermissionUtils2.PermissionListener {

    final VideoPlayConfirm confirm;

    VideoPlayPermissionCallback(VideoPlayConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        AppState.isVideoPlayLoad = false;
        PlayerManager.getVideoPlayer().play(confirm.bean, confirm.frg.completedList, confirm.position);
    }

    @Override
    public void onDenied(List<String> permissions, boolean alwaysDenied) {
        if (alwaysDenied) {
            PermissionUtils2.openPermissionSettings(confirm.frg.getAct());
        } else {
            CustomToast.show("该视频需要授权才可以播放");
        }
    }
}
