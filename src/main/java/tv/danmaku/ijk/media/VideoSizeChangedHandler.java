/*
 * Handles a player size change by reading width, height and sample ratio back from the player into
 * the view. It then passes them to the render view and asks for a new layout.
 */
package tv.danmaku.ijk.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频尺寸变化：记下尺寸和采样比，交给渲染视图重新测量.
 */
class VideoSizeChangedHandler implements IMediaPlayer.OnVideoSizeChangedListener {
    final IjkVideoView view;

    VideoSizeChangedHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Values come from the player getters, not from the callback's arguments.
        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        view.videoSarNum = mp.getVideoSarNum();
        view.videoSarDen = mp.getVideoSarDen();
        // A zero dimension is not passed on, so the render view keeps its last size.
        if (view.videoWidth != 0 && view.videoHeight != 0 && view.renderView != null) {
            view.renderView.setVideoSize(view.videoWidth, view.videoHeight);
            view.renderView.setVideoSampleAspectRatio(view.videoSarNum, view.videoSarDen);
            view.requestLayout();
        }
    }
}
