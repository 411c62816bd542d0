/*
 * Renders video on a TextureView. Like the SurfaceView variant, it measures itself through a
 * RenderMeasure and forwards surface-texture events to registered RenderCallbacks. Here, however,
 * binding wraps the current SurfaceTexture in a new Surface for the player, and rotation turns the
 * view itself. The size from the last available or size-changed event is kept for callbacks that
 * register late.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 用TextureView渲染视频.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final RenderMeasure measure = new RenderMeasure();
    private final CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * As an inner class, it reads this view's current SurfaceTexture at each bind instead of
     * keeping one.
     */
    private final SurfaceHolder surfaceHolder = new SurfaceHolder();
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /** 把播放器画面输出到本视图的SurfaceTexture. */
    final class SurfaceHolder implements Holder {
        @Override
        public void bindPlayer(IMediaPlayer mp) {
            if (mp == null) {
                return;
            }
            SurfaceTexture texture = getSurfaceTexture();
            // With no texture yet, the player gets a null surface; each bind creates a new Surface
            // object.
            mp.setSurface(texture == null ? null : new Surface(texture));
        }
    }

    /**
     * Exposes the same Holder that callbacks receive, for binding outside a callback.
     */
    public Holder getSurfaceHolder() {
        return surfaceHolder;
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
        measure.videoRotation = degree;
        // setRotation turns the drawn view, and the stored degree makes the next measure swap
        // width and height for 90 or 270.
        setRotation(degree);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measure.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measure.measuredWidth, measure.measuredHeight);
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        // A texture that already exists has passed onSurfaceTextureAvailable, so it is announced
        // at once with the size recorded then.
        if (getSurfaceTexture() != null) {
            callback.onSurfaceCreated(surfaceHolder, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(surfaceHolder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : callbacks) {
            // TextureView supplies no pixel format, so 0 is passed.
            callback.onSurfaceChanged(surfaceHolder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(surfaceHolder);
        }
        // Returning true lets TextureView release the SurfaceTexture once the callbacks have
        // detached from it.
        return true;
    }

    /**
     * Frame updates need no action.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
