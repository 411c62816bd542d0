package com.melnodex.oldboy.media.data;

/**
 * 播放失败的原因
 * 
 */
public enum PlayError {
    /**
     * Reasons a playback attempt failed, covering file, player, network and storage problems.
     */
    File_NotFound, // 音频文件未找到
    FileType_NotSupported, // 格式不支持
    RETRY_FAILED,
    MediaPlayer_Error,
    Network_Error,
    SD_Error, // SD卡错误
    Not_Enough_Space, // 剩余空间不足
}
