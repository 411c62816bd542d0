/*
 * Works out a render view's measured size from the video's pixel size, sample aspect ratio,
 * rotation and chosen aspect mode. Both render views set these fields, call measure from onMeasure
 * and then read measuredWidth and measuredHeight.
 */
package tv.danmaku.ijk.media;

import android.view.View;

/**
 * 渲染视图的测量：按视频尺寸、采样比、旋转和显示比例算出视图大小.
 */
final class RenderMeasure {
    int videoWidth;
    int videoHeight;
    int videoSarNum;
    int videoSarDen;
    int videoRotation;
    int aspectRatio = RenderView.AR_ASPECT_FIT_PARENT;
    int measuredWidth;
    int measuredHeight;

    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        measuredWidth = width;
        measuredHeight = height;
        // With no known video size, or in stretch mode, the view keeps the default size taken from
        // the measure specs.
        if (videoWidth <= 0 || videoHeight <= 0 || aspectRatio == RenderView.AR_MATCH_PARENT) {
            return;
        }
        boolean rotated = videoRotation == 90 || videoRotation == 270;
        float videoRatio;
        if (aspectRatio == RenderView.AR_16_9_FIT_PARENT) {
            videoRatio = 16f / 9f;
        } else if (aspectRatio == RenderView.AR_4_3_FIT_PARENT) {
            videoRatio = 4f / 3f;
        } else {
            videoRatio = (float) videoWidth / videoHeight;
            if (videoSarNum > 0 && videoSarDen > 0) {
                // The sample ratio turns pixel shape into display shape: 720x576 with SAR 16:15
                // gives 1.25 * 16 / 15, about 1.333.
                videoRatio = videoRatio * videoSarNum / videoSarDen;
            }
        }
        if (rotated) {
            // At 90 or 270 degrees the picture's width and height swap, so the ratio is inverted.
            videoRatio = 1f / videoRatio;
        }
        if (aspectRatio == RenderView.AR_ASPECT_WRAP_CONTENT) {
            int w = rotated ? videoHeight : videoWidth;
            int h = rotated ? videoWidth : videoHeight;
            // Scale is capped at 1, so the video is shrunk to fit but never enlarged: 1920x1080 in
            // a 960x960 space gives scale 0.5 and 960x540.
            float scale = Math.min(1f, Math.min((float) width / w, (float) height / h));
            measuredWidth = (int) (w * scale);
            measuredHeight = (int) (h * scale);
            return;
        }
        // Example: a 16:9 video (1.78) in a 1000x1000 view is wider than the view's 1.0, so fit
        // gives 1000x562 and fill gives 1777x1000.
        float viewRatio = (float) width / height;
        boolean wider = videoRatio > viewRatio;
        // 适应：较宽的视频以宽为准；填满：较宽的视频以高为准
        if (aspectRatio == RenderView.AR_ASPECT_FILL_PARENT ? !wider : wider) {
            measuredWidth = width;
            measuredHeight = (int) (width / videoRatio);
        } else {
            measuredHeight = height;
            measuredWidth = (int) (height * videoRatio);
        }
    }
}
