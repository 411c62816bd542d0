package com.melnodex.oldboy.media.data;

/**
 * States a player passes through, including advert display before content.
 */
public enum PlayState {
    ADSHOW, // 正在展示广告
    STOPPED, // 停止
    PAUSED,  // 暂停
    PLAYING, // 播放状态
    BUFFERING,
    PREPAREING,
    PREPARED,
    TRACKEND,
    SEEKING, // 正在快进
    DLOADCOMPELETE, // 下载完成
    ERROR,
    COMPLETED, // 放完了
    VIDEO_TAKE_OFF
}
