// Stand-in for the Youku cloud player SDK (not in the repo, not served): the player's
// callbacks; each does nothing until overridden.
package com.youku.cloud.player;

import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;

public abstract class PlayerListener {
    public void onPrepared() {
    }

    public void onLoading() {
    }

    public void onLoaded() {
    }

    public void onStartRenderVideo() {
    }

    public void onRealVideoStart() {
    }

    public void OnCurrentPositionChanged(int position) {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onSeekComplete() {
    }

    public void onComplete() {
    }

    public void onTimeout() {
    }

    public void onError(int what, PlayerErrorInfo info) {
    }

    public void onVideoInfoGetted(boolean success, VideoInfo info) {
    }

    public void onCustomInfoGetted(CustomInfo customInfo) {
    }

    public void onVideoNeedPassword(int what) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onVideoDefinitionChanged() {
    }

    public void onAdBegin(int index) {
    }

    public void onAdCountUpdate(int count) {
    }

    public void onAdEnd(int index) {
    }
}
