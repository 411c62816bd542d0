/*
 * The outer listener always hears about an event first; only rotation changes are handled here as
 * well, and every info code returns true.
 */
package tv.danmaku.ijk.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放信息：转给外部监听器；视频旋转角度变化时交给渲染视图.
 */
class InfoHandler implements IMediaPlayer.OnInfoListener {
    /** 视频旋转角度变化，extra为角度 */
    static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;
    final IjkVideoView view;

    InfoHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (view.infoListener != null) {
            view.infoListener.onInfo(mp, what, extra);
        }
        if (what == MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
            // The angle is stored on the view even when no render view exists yet.
            view.videoRotation = extra;
            if (view.renderView != null) {
                view.renderView.setVideoRotation(extra);
            }
        }
        return true;
    }
}
