/*
 * Maps list categories to integer codes and back, and parse(c.code()) returns c for every
 * constant.
 */
package com.melnodex.oldboy.data.type;

public enum ListType {
    Unknown(0), Dance(1), Health(2), Music(3), Search(4), Hotkey(5), YkFeed(6), UPLOAD(9), TAIJI(21);

    private int mCode = 0;

    ListType(int code) {
        mCode = code;
    }

    /**
     * The codes are sparse: 7, 8, 10 to 20, negatives, anything above 21 and 0 itself all give
     * Unknown.
     */
    public static ListType parse(int code) {
        switch (code) {
            case 1:
                return Dance;
            case 2:
                return Health;
            case 3:
                return Music;
            case 4:
                return Search;
            case 5:
                return Hotkey;
            case 6:
                return YkFeed;
            case 9:
                return UPLOAD;
            case 21:
                return TAIJI;
            case 0:
            default:
                return Unknown;
        }
    }

    public int code() {
        return mCode;
    }
}
