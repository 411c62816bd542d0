package com.melnodex.oldboy.sing.lyric;

/**
 * 监听歌词变化。
 *
 */
public interface OnLyricChangeListener {
    /**
     * 歌词变化。
     */
    void onLyricChangge(Lyric lyric);
}
