/*
 * Result handler for the play-permission request started by PlayConfirmListener. When permission
 * is granted it plays the stored bean at the saved index, with the fragment's finishedList as the
 * queue, as playVideo does directly. When it is denied it opens permission settings if the user
 * chose never to be asked again, and otherwise shows a toast.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

/**
 * 权限请求回调
 */
class PlayPermissionCallback implements PermissionUtils2.PermissionListener {
    final PlayConfirmListener listener;

    PlayPermissionCallback(PlayConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        AppState.isVideoPlayLoad = false;
        PlayerManager.getVideoPlayer().play(listener.bean, listener.fragment.finishedList, listener.position);
    }

    @Override
    public void onDenied(List<String> permissions, boolean neverAsk) {
        if(neverAsk){
            PermissionUtils2.showPermissionSettings(listener.fragment.getAct());
        }else{
            CustomToast.show("该视频需要授权才可以播放");
        }
    }
}
