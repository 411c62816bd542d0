/*
 * Permission callback of PermissionUtils2 for the player. A grant calls startMelnodexPlayback; a
 * denial either opens the settings prompt or shows a toast.
 */
package com.melnodex.oldboy.ui.view;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

/**
 * Storage permission for a downloaded video on external storage: once granted, the melnodex
 * playback starts; a denial leaves the screen waiting, with the settings screen offered when the
 * system will not ask again.
 */
class RetryListener implements PermissionUtils2.PermissionListener {
    final VideoPlayV2Activity activity;

    RetryListener(VideoPlayV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // Playback starts regardless of the all flag.
        activity.startMelnodexPlayback();
    }

    @Override
    public void onDenied(List<String> permissions, boolean neverAsk) {
        // neverAsk means the system will not show the request again, so only the settings screen
        // can grant it.
        if (neverAsk) {
            PermissionUtils2.showPermissionSettings(activity);
        } else {
            CustomToast.show("该视频需要授权才可以播放");
        }
    }
}
