/*
 * Only holds the texture; nothing here restores it on re-attach.
 */
package com.youku.playerservice.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/** Stand-in for the Youku player's TextureView that keeps its SurfaceTexture across re-attach. */
public class CacheTextureView extends TextureView {
    private SurfaceTexture cacheSurfaceTexture;

    public CacheTextureView(Context context) {
        super(context);
    }

    public CacheTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCacheSurfaceTexture(SurfaceTexture surfaceTexture) {
        cacheSurfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getCacheSurfaceTexture() {
        return cacheSurfaceTexture;
    }
}
