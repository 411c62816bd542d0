/*
 * Holds the activity and the bean it was built for, so a later PermissionUtils2 result can act on
 * them; a grant hands bean.mUrl to the activity's youkuPlayer as a local file.
 */
package com.melnodex.oldboy.ui.view;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.utils.PermissionUtils2;

import java.util.List;

/**
 * Storage permission for a finished Youku download outside the app's folder: once granted, the
 * local copy plays; a denial works as in RetryListener.
 */
class YoukuContinueListener implements PermissionUtils2.PermissionListener {
    final VideoPlayV2Activity activity;
    final CommonBean bean;

    YoukuContinueListener(VideoPlayV2Activity activity, CommonBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        activity.youkuPlayer.playLocalVideo(bean.mUrl);
    }

    @Override
    public void onDenied(List<String> permissions, boolean neverAsk) {
        // When neverAsk is set the user is sent to the permission settings; any other denial only
        // shows a toast, and nothing plays.
        if (neverAsk) {
            PermissionUtils2.showPermissionSettings(activity);
        } else {
            CustomToast.show("该视频需要授权才可以播放");
        }
    }
}
