/*
 * Connects an IjkVideoView to its render surface. On creation it stores the holder and binds the
 * current player's display to it, on change it records the surface size, and on destruction it
 * drops the holder and clears the display.
 */
package tv.danmaku.ijk.media;

/**
 * 渲染视图的surface创建/变化/销毁：绑定或解除播放器的画面输出.
 */
class RenderCallbackListener implements RenderView.RenderCallback {
    final IjkVideoView view;

    RenderCallbackListener(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceCreated(RenderView.Holder holder, int width, int height) {
        // Kept even when no player exists yet; only an existing player is bound here.
        view.surfaceHolder = holder;
        if (view.mediaPlayer != null) {
            IjkVideoView.bindDisplayOf(view, view.mediaPlayer, holder);
        }
    }

    @Override
    public void onSurfaceChanged(RenderView.Holder holder, int format, int width, int height) {
        view.surfaceWidth = width;
        view.surfaceHeight = height;
    }

    @Override
    public void onSurfaceDestroyed(RenderView.Holder holder) {
        view.surfaceHolder = null;
        view.clearDisplay();
    }
}
