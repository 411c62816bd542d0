/*
 * Receives the storage permission result for a play the user confirmed in the dialog. On grant it
 * plays the list at the position held by the confirm listener. On denial it opens the permission
 * settings page when the denial is permanent, and otherwise shows a toast.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

class PlayPermissionListener implements PermissionUtils2.PermissionListener {
    final PlayConfirmListener confirmListener;

    PlayPermissionListener(PlayConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    @Override
    public void onDenied(List<String> permissions, boolean alwaysDenied) {
        if (alwaysDenied) {
            PermissionUtils2.showPermissionSettings(confirmListener.frg.getAct());
        } else {
            CustomToast.show("该音频需要授权才可以播放");
        }
    }

    @Override
    public void onGranted(List<String> permissions, boolean alwaysGranted) {
        PlayerManager.getAudioPlayer().play(null,
                confirmListener.list,
                confirmListener.position);
    }
}
