/*
 * Global, mutable lyric display settings kept as static fields: text alignment, a literal-mode
 * flag and font sizes, shared by every reader in the process.
 */
package com.melnodex.oldboy.sing.lyric;

public class Config {
    /**
     * Codes stored in manual_lyric_align_type.
     */
    public static final int ALIGN_TYPE_LEFT = 0;
    public static final int ALIGN_TYPE_MID = 1;
    public static final int ALIGN_TYPE_RIGHT = 2;
    public static boolean manual_lyrics_literal_mode = true;
    /**
     * 表示歌词对齐的方式
     * 0:居左对齐
     * 1:居中对齐
     * 2:居右对齐
     */
    public static int manual_lyric_align_type = ALIGN_TYPE_MID;
    /**
     * 表示歌词显示的字体的大小
     */
    public static int manual_lyrics_font_size = 20;
    public static int record_manual_lyrics_font_size = 20;

}
