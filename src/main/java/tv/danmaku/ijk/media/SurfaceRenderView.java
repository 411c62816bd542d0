/*
 * Renders video on a SurfaceView. The setters store video geometry in a RenderMeasure and request
 * layout, and onMeasure sizes the view from it. SurfaceHolder events are forwarded to every
 * registered RenderCallback with one Holder, which binds a player to this view's surface. A
 * created flag and the last surface size are kept, so late callbacks still learn of a live
 * surface.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 用SurfaceView渲染视频（SurfaceView不能旋转，旋转只用于测量）.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private final RenderMeasure measure = new RenderMeasure();
    /**
     * Copy-on-write lets callbacks add or remove themselves while the list is being walked,
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * One Holder instance goes to every callback; binding hands this view's SurfaceHolder to the
     * player.
     */
    private final Holder holder = new Holder() {
        @Override
        public void bindPlayer(IMediaPlayer mp) {
            if (mp != null) {
                mp.setDisplay(getHolder());
            }
        }
    };
    /**
     * True between surfaceCreated and surfaceDestroyed; addRenderCallback checks it.
     */
    private boolean surfaceCreated;
    private int surfaceWidth;
    private int surfaceHeight;

    public SurfaceRenderView(Context context) {
        super(context);
        // Registers this view for its own surface lifecycle events.
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, so measuring keeps the last known size.
        if (videoWidth > 0 && videoHeight > 0) {
            measure.videoWidth = videoWidth;
            measure.videoHeight = videoHeight;
            // Fixes the surface buffer at the video's pixel size; the view's on-screen size still
            // comes from onMeasure.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            measure.videoSarNum = videoSarNum;
            measure.videoSarDen = videoSarDen;
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // Any degree is stored, but only 90 and 270 change the measured ratio.
        measure.videoRotation = degree;
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measure.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measure.measure(widthMeasureSpec, heightMeasureSpec);
        // The view's size is the one RenderMeasure computed, in place of SurfaceView's own
        // measuring.
        setMeasuredDimension(measure.measuredWidth, measure.measuredHeight);
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        if (surfaceCreated) {
            // An existing surface is reported at once, with the size last seen in surfaceChanged,
            // or 0x0 if none has come yet.
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceCreated = true;
        // Android calls surfaceChanged after surfaceCreated, so the size passed here is the one
        // recorded for the previous surface.
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared before notifying, so a callback added during teardown is not told of a surface
        // that is going away.
        surfaceCreated = false;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(holder);
        }
    }
}
