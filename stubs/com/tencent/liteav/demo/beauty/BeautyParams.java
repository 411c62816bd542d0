package com.tencent.liteav.demo.beauty;

/** Stand-in for the beauty panel module of Tencent LiteAV demo (com.tencent.liteav.demo.beauty): the levels a room starts with (style 0 smooth, levels 0-9). */
public class BeautyParams {
    private static final BeautyParams INSTANCE = new BeautyParams();

    public int mBeautyStyle = 0;
    public int mBeautyLevel = 4;
    public int mWhiteLevel = 1;
    public int mRuddyLevel = 0;

    public static BeautyParams getIns() {
        return INSTANCE;
    }
}
