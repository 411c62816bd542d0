/*
 * Callers pass the width first, then the height.
 */
package com.youku.playerservice.player;

/**
 * Surface尺寸变化监听器.
 */
public interface SurfaceSizeListener {
    void onSurfaceSizeChanged(int width, int height);
}
