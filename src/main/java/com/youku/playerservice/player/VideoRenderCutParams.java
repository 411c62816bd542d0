/*
 * cutX and cutY default to 0 and, like cutMode, can be changed.
 */
package com.youku.playerservice.player;

/**
 * 视频裁剪渲染参数，cutMode为-1表示不裁剪.
 */
class VideoRenderCutParams {
    int cutMode = -1;
    float cutX;
    float cutY;
}
