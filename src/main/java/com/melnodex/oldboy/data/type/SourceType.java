/*
 * Converts a content source between its lowercase string code and the enum; toString returns that
 * code, so parse(s.toString()) gives back s for both constants.
 */
package com.melnodex.oldboy.data.type;

public enum SourceType {
    Melnodex("melnodex"), Youku("youku");

    private String mCode = "melnodex";

    SourceType(String code) {
        mCode = code;
    }

    /**
     * Anything but exactly "youku", null included, parses to Melnodex.
     */
    public static SourceType parse(String code) {
        if ("youku".equals(code)) {
            return Youku;
        } else {
            return Melnodex;
        }
    }

    @Override
    public String toString() {
        return mCode;
    }
}
