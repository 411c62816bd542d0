package com.melnodex.oldboy.sing.lyric;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 歌词渲染接口。
 *
 */

public interface LyricRender {
    /**
     * 默认的开始滚动时间。
     */
    long Default_BeginScroll = 0;
    /**
     * 默认的每个切片长度。
     */
    long Default_Slice = 3000;

    /**
     * 渲染歌词。
     *
     * @param data 待渲染的歌词数据。
     */
    void rend(final LyricData data);

    /**
     * 设置歌词行更改的监听器。
     *
     * @param listener 更改监听器。
     */
    void setOnLyricLineChangeListener(LyricLineChangeListener listener);

    /**
     * 获取基本语句。
     *
     * @return 获取基本语句。
     */
    List<LyricHelper.LyricSentence> getAllRealSentences();

    /**
     * 绑定配图。
     *
     * @param drawable 配图。
     */
    void attachChrusDrawableMe(Bitmap drawable);

    /**
     * 绑定配图。
     *
     * @param drawable 配图。
     */
    void attachChrusDrawableOther(Bitmap drawable);

    /**
     * 歌词行更改监听器。
     *
     */
    interface LyricLineChangeListener {
        /**
         * 歌词行更改回调方法。
         * @param offset 歌词移动的位置
         */
        void onLyricLineChange(int offset);
    }

    /**
     * Callback used to ask the player to jump to a position, given in milliseconds.
     */
    interface SeekToCallback {
        /**
         * seek到time这个时间
         * @param time time为毫秒.
         */
        void seekTo(long time);
    }
}
