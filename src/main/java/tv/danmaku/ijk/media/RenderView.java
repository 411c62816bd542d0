/*
 * Declares what IjkVideoView needs from a video surface. It exposes the Android View and setters
 * that feed measuring: size, sample ratio, rotation and an aspect mode from the AR_ constants.
 * Surface lifecycle callbacks hand out a Holder, to which a player's output is bound.
 */
package tv.danmaku.ijk.media;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频渲染视图：SurfaceView或TextureView，按视频尺寸、采样比、旋转和显示比例测量自身.
 */
public interface RenderView {
    /** 适应父视图（保持比例，完整显示） */
    int AR_ASPECT_FIT_PARENT = 0;
    /** 填满父视图（保持比例，可能裁剪） */
    int AR_ASPECT_FILL_PARENT = 1;
    /** 视频原始尺寸 */
    int AR_ASPECT_WRAP_CONTENT = 2;
    /** 拉伸到父视图大小 */
    int AR_MATCH_PARENT = 3;
    /** 16:9 */
    int AR_16_9_FIT_PARENT = 4;
    /** 4:3 */
    int AR_4_3_FIT_PARENT = 5;

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    /**
     * In both implementations, a callback added while a surface already exists is told of it at
     * once.
     */
    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    /** 渲染目标：把播放器的画面输出到这里. */
    interface Holder {
        /**
         * Both implementations ignore a null player.
         */
        void bindPlayer(IMediaPlayer mp);
    }

    interface RenderCallback {
        void onSurfaceCreated(Holder holder, int width, int height);

        void onSurfaceChanged(Holder holder, int format, int width, int height);

        void onSurfaceDestroyed(Holder holder);
    }
}
