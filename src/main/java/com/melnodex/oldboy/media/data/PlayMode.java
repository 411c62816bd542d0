package com.melnodex.oldboy.media.data;

/**
 * Playback order modes: sequential, looped, or SINGLE.
 */
public enum PlayMode {
	ORDER, // 顺序播放
	CIRCLE, // 循环播放
	SINGLE,
}
