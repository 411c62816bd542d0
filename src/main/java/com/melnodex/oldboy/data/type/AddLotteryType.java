/*
 * Maps lottery entry kinds between enum constants, their stored wire strings and the integer codes
 * 0 to 2. Both parse methods fall back to unknown for anything unmatched.
 */
package com.melnodex.oldboy.data.type;

public enum AddLotteryType {
    unknown("unknown"), gift("gift"), comment("text"), watchlbc("watch_time");

    private String mType = "";

    AddLotteryType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * Matches on the wire strings, not on the constant names: "text" gives comment, while
     * "comment" gives unknown. A null argument throws NullPointerException from the string switch.
     */
    public static AddLotteryType parse(String type) {
        switch (type) {
            case "watch_time":
                return watchlbc;
            case "gift":
                return gift;
            case "text":
                return comment;
            default:
                return unknown;
        }
    }

    public static AddLotteryType parse(int code) {
        switch (code) {
            case 0:
                return gift;
            case 1:
                return comment;
            case 2:
                return watchlbc;
        }
        return unknown;
    }
}
