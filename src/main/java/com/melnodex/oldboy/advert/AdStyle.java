/*
 * Groups the string constants that name ad layout styles, so callers can compare against one
 * shared set of values.
 */
package com.melnodex.oldboy.advert;

public class AdStyle {
    // 横版广告条广告
    public final static String BANNER = "banner";
    public final static String LEFT_RIGHT_STREAM_PIC = "left_right_stream_pic";
    public final static String LEFT_STREAM_PIC = "left_stream_pic";
    public final static String RIGHT_STREAM_PIC = "right_stream_pic";
    public final static String LOOP_STREAM_PIC = "loop_stream_pic";
}
