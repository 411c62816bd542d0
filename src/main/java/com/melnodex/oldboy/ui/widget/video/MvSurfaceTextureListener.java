/*
 * Ties the texture view's lifecycle to DuoMvPlayer.surface: each available texture gets a new
 * Surface and a startPlayback call, and the field is cleared when the texture goes away.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Gives DuoMvPlayer the surface of its texture view; playback starts once both the surface and
 * the address are there.
 */
class MvSurfaceTextureListener implements TextureView.SurfaceTextureListener {

    private final DuoMvPlayer player;

    MvSurfaceTextureListener(DuoMvPlayer player) {
        this.player = player;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // surface is set before startPlayback, which needs both it and the address.
        player.surface = new Surface(texture);
        player.startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        player.surface = null;
        // Returning true lets the texture view release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
