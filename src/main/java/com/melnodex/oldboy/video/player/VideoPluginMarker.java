package com.melnodex.oldboy.video.player;

/**
 * 标记接口
 */
public interface VideoPluginMarker {

}
