/*
 * Lists share kinds with numeric codes 0 to 5. parse maps a code back to its constant, and any
 * code outside 1 to 5, including 0, gives Unknown.
 */
package com.melnodex.oldboy.thirdparty.umeng;

public enum ShareType {
    Unknown(0),
    Video(1),
    Post(2),
    PostPic(3),
    PostVideo(4),
    Livebc(5);

    private int mCode = 0;

    private ShareType(int code) {
        mCode = code;
    }

    public int code() {
        return mCode;
    }

    public static ShareType parse(int code) {
        switch (code) {
            case 1:
                return Video;
            case 2:
                return Post;
            case 3:
                return PostPic;
            case 4:
                return PostVideo;
            case 5:
                return Livebc;
            default:
                return Unknown;
        }
    }
}
